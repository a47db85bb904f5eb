package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's support fragment (no registry serves it): an
 * android.support.v4.app.Fragment that shows a black video area and hands the stand-in player to
 * the listener given to initialize, on the main thread. The player pauses when the fragment does.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer player;

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer.Provider provider = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                player = new YouTubePlayer();
                listener.onInitializationSuccess(provider, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout videoArea = new FrameLayout(inflater.getContext());
        videoArea.setBackgroundColor(Color.BLACK);
        return videoArea;
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.pause();
        }
        super.onPause();
    }
}
