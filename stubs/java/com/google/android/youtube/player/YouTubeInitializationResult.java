package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization failure reason (no registry serves
 * the player). The stand-in player always initializes, so no value is ever handed out.
 */
public final class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }
}
