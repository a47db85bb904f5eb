/*
 * When the fragment is created, it reads the video id from its arguments once and starts
 * initializing the YouTube player. The listener loads and plays that id only on a freshly
 * initialized player.
 */
package com.velbevel.bulbul.fragments;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Plays the YouTube video whose id comes in the "video_url" argument.
 */
public class SimpleYoutubeFragment extends YouTubePlayerSupportFragment {

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the id is null, and that null is what gets passed to loadVideo.
        final String videoId = getArguments() != null ? getArguments().getString("video_url") : null;
        initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                                boolean wasRestored) {
                // A restored player already holds its video and position, so loading the id again
                // would restart it.
                if (!wasRestored) {
                    player.loadVideo(videoId);
                    player.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult errorReason) {
            }
        });
    }
}
