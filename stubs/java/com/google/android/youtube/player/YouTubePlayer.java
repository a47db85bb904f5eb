/*
 * loadVideo, play, pause and the posted end runnable move one clip through loaded, playing, paused
 * and ended states, sharing videoId, playing and playedMillis.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the YouTube Android Player API's player (no registry serves it). It shows no video
 * and fetches nothing: a loaded video is a silent clip of CLIP_MILLIS that plays on the main
 * thread's clock. It reports loading, start, playing, paused and the end to the listeners set on
 * it, as loadVideo, play and pause are called.
 */
public final class YouTubePlayer {

    /** Length of every stand-in clip. */
    public static final long CLIP_MILLIS = 10000;

    public interface Provider {
    }

    public enum ErrorReason {
        NOT_PLAYABLE
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            videoId = null;
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    };
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;
    private boolean fullscreen;
    private String videoId;
    private boolean playing;
    private long playedMillis;
    private long startedAt;

    YouTubePlayer() {
    }

    /**
     * The flag is only stored here; the real player switches its view into and out of fullscreen.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void loadVideo(String videoId) {
        handler.removeCallbacks(end);
        playing = false;
        playedMillis = 0;
        this.videoId = null;
        if (stateListener != null) {
            stateListener.onLoading();
        }
        if (videoId == null || videoId.trim().isEmpty()) {
            if (stateListener != null) {
                stateListener.onError(ErrorReason.NOT_PLAYABLE);
            }
            return;
        }
        // Unlike the real player, whose loadVideo also starts playback, the clip here waits for
        // play().
        this.videoId = videoId;
        if (stateListener != null) {
            stateListener.onLoaded(videoId);
        }
    }

    public void play() {
        if (videoId == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (playedMillis == 0 && stateListener != null) {
            stateListener.onVideoStarted();
        }
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
        handler.postDelayed(end, CLIP_MILLIS - playedMillis);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        handler.removeCallbacks(end);
        playing = false;
        playedMillis += SystemClock.uptimeMillis() - startedAt;
        if (playbackListener != null) {
            playbackListener.onPaused();
        }
    }

    public void release() {
        handler.removeCallbacks(end);
        playing = false;
        videoId = null;
        playbackListener = null;
        stateListener = null;
    }
}
