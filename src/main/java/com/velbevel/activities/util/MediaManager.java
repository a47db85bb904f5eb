/*
 * Plays audio files through two separate sets of players. The keyed playAudio creates a
 * self-releasing MediaPlayer on a background thread and records it weakly by key so that stopAll
 * can release it. activePlayers holds a strong reference until that player completes or errors.
 * The path-based methods delegate to an Mp3Loader that keeps one prepared player per file path,
 * while playAudioInLoop and playAudioWithoutLoop return players the caller holds. stopAll affects
 * only the keyed players; clearAll, pauseAll and resumeAll affect only the Mp3Loader ones.
 */
package com.velbevel.activities.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MediaManager {

    /**
     * The map holds players weakly; players still playing are also kept in activePlayers until
     * they complete. An entry whose player has been collected stays in the map.
     */
    final HashMap<String, WeakReference<MediaPlayer>> weakHashMap = new HashMap<>();
    /**
     * Guarded by the weakHashMap lock, which both the worker thread and the completion callback
     * take.
     */
    private final Set<MediaPlayer> activePlayers = new HashSet<>();
    final Context mContext;
    final Mp3Loader mp3Loader;

    public MediaManager(Context context) {
        this.mContext = context;
        mp3Loader = new Mp3Loader(context);
    }

    /**
     * Applies only to a player already added to the Mp3Loader under this key; otherwise nothing
     * happens.
     */
    public void setOnCompletionListener(final String key, MediaPlayer.OnCompletionListener onCompletionListener) {
        mp3Loader.setOnCompletionLister(key, onCompletionListener);
    }

    /**
     * Returns at once because creation and start happen on a new thread, so a stopAll called right
     * after may run before the player exists. A second call with the same key replaces the map
     * entry without stopping the earlier player.
     */
    public void playAudio(final String key, final String audioPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (weakHashMap) {
                    MediaPlayer mediaPlayer = playAudioInQueue(audioPath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            synchronized (weakHashMap) {
                                activePlayers.remove(mp);
                            }
                        }
                    });
                    // If creation failed, a reference to null is still stored under the key;
                    // stopAll skips it and leaves it in the map.
                    if (mediaPlayer != null) activePlayers.add(mediaPlayer);
                    weakHashMap.put(key, new WeakReference<>(mediaPlayer));
                }
            }
        }).start();
    }

    public void stopAll() {
        synchronized (weakHashMap) {
            Iterator<Map.Entry<String, WeakReference<MediaPlayer>>> iterator = weakHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                WeakReference<MediaPlayer> ref = iterator.next().getValue();
                if (ref != null && ref.get() != null) {
                    activePlayers.remove(ref.get());
                    // release ends playback without calling the completion listener, so the player
                    // is removed from activePlayers just before.
                    ref.get().release();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Plays through the Mp3Loader, preparing a player for the path the first time; a null or empty
     * path is ignored.
     */
    public void playAudio(String audioPath) {
        if (!TextUtils.isEmpty(audioPath)) {
            mp3Loader.addMediaPlayer(audioPath);
            mp3Loader.play(audioPath);
        }
    }

    public void  stopAudios(Set<String> audioPaths) {
        if (mp3Loader != null) {
            for (String string : audioPaths)
                mp3Loader.stop(string);
        }
    }

    public void stopAudio(String audioPath) {
        if (mp3Loader != null) {
            mp3Loader.stop(audioPath);
        }
    }

    /**
     * Returns false when the Mp3Loader has no player for the path.
     */
    public boolean isPlaying(String audioPath) {
        if (mp3Loader != null) {
            return mp3Loader.isPalying(audioPath);
        }
        return false;
    }

    public void pauseAll() {
        mp3Loader.pauseAll();
    }

    public void resumeAll() {
        mp3Loader.resumeAll();
    }

    /**
     * Called with the weakHashMap lock held. MediaPlayer.create prepares synchronously and returns
     * null when the file cannot be opened.
     */
    private MediaPlayer playAudioInQueue(String audioPath, MediaPlayer.OnCompletionListener onCompletionListener) {
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(audioPath)));
        if (mediaPlayer == null) return null;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mediaPlayer);
                }
                mediaPlayer.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("MediaManager", "onError: called");
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
                // Returning false makes MediaPlayer call the completion listener too, so the given
                // listener runs a second time and the player is then released.
                return false;
            }
        });
        mediaPlayer.start();
        return mediaPlayer;
    }

    /**
     * A looping player never completes on its own, so the caller must stop and release it. A null
     * return means the file could not be opened.
     */
    public MediaPlayer playAudioInLoop(String audioPath) {
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(audioPath)));
        if (mediaPlayer == null) return null;
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("MediaManager", "onError: called");
                return false;
            }
        });
        mediaPlayer.start();
        return mediaPlayer;
    }

    /**
     * The player releases itself when playback ends, so the caller must not use the returned
     * reference after completion.
     */
    public MediaPlayer playAudioWithoutLoop(String audioPath) {
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(audioPath)));
        if (mediaPlayer == null) return null;
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("MediaManager", "onError: called");
                return false;
            }
        });
        mediaPlayer.start();
        return mediaPlayer;
    }

    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Requires the VIBRATE permission.
        v.vibrate(500); // Vibrate for 0.5  seconds
    }

    public void clearAll() {
        mp3Loader.clearAll();
    }
}
