/*
 * Keeps one MediaPlayer per audio file path, keyed by that path, and offers pause, stop, play and
 * release over them. addMediaPlayer creates and prepares a player for an existing file. play
 * resets and re-prepares that player before starting, so every play begins at the start of the
 * file. pauseAll, resumeAll and clearAll walk the whole map; clearAll releases every player and
 * starts a new empty map.
 */
package com.velbevel.activities.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.velbevel.activities.widgets.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Mp3Loader {

    /**
     * Keys are paths exactly as passed, so the same file under two spellings gets two players.
     */
    private Map<String, MediaPlayer> players;
    Context context;

    public Mp3Loader(Context context) {
        players = new HashMap<>();
        this.context = context;
    }

    /**
     * Does nothing when the path is already present or the file does not exist. A player whose
     * setDataSource or prepare failed is stored anyway, so later calls here leave it as is and
     * only play re-prepares it.
     */
    public void addMediaPlayer(String key) {

        if (players.containsKey(key)) return;
        File file = new File(key);
        if (file.exists()) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(key);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                Logger.logStackTrace(e);
            } catch (IllegalStateException e) {
                Logger.logStackTrace(e);
            } catch (IOException e) {
                Logger.logStackTrace(e);
            }
            players.put(key, mediaPlayer);
        }
    }

    /**
     * Returns false when key contains the file name of any stored path, and true otherwise,
     * including for an empty map. For example, 'x/song.mp3' matches a stored '/a/song.mp3'.
     */
    private boolean isFileNotExisted(String key) {
        for (Map.Entry entry : players.entrySet()) {
            String objectKey = (String) entry.getKey();
            File objectFile = new File(objectKey);
            if (key.contains(objectFile.getName())) {
                return false;
            }
        }
        return true;
    }

    public boolean isExist(String key) {
        return players.containsKey(key);
    }

    public void pauseAll() {
        if (players != null) {
            for (MediaPlayer player : players.values()) {
                // Only playing players are paused; stopped or idle ones are left for resumeAll to
                // restart.
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            }
        }
    }

    /**
     * Each player is reset, prepared and played again, so playback restarts from the beginning
     * rather than from the pause point. Stopped players also start again. Players whose file no
     * longer exists are released and removed.
     */
    public void resumeAll() {
        if (players != null) {
            // Iterate over a copy of the keys, the map is modified inside the loop
            Iterator<String> iterator = new ArrayList<>(players.keySet()).iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                if (!new File(key).exists()) {
                    // The key came from the map's own key set, so remove returns a player here.
                    players.remove(key).release();
                }
                // For a path that was just removed, both calls do nothing, since addMediaPlayer
                // needs the file and play needs an entry.
                addMediaPlayer(key);
                play(key);
            }
        }
    }

    public boolean isPalying(String key) {
        if (players != null) {
            MediaPlayer mediaPlayer = players.get(key);
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    /**
     * This function is used to pause the player.
     *
     * @param key path of the prepared player
     */
    public void pause(String key) {
        if (players != null) {
            MediaPlayer mediaPlayer = players.get(key);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Stop the playing of mp3
     *
     * @param key Stops the player prepared by the key.
     */
    public void stop(String key) {
        if (players != null) {
            MediaPlayer mediaPlayer = players.get(key);
            // A paused player is not stopped here, but play still restarts it from the beginning.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * This resets the player and starts it again from the beginning.
     */
    public void play(String key) {
        if (players != null) {
            MediaPlayer mediaPlayer = players.get(key);
            // Unknown keys are ignored, so addMediaPlayer must have run for the path first.
            if (mediaPlayer != null) {
                Logger.info("play: --" + key + " Playing " + mediaPlayer);
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(key);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.start();
            }
        }
    }

    public void setOnCompletionLister(String key, MediaPlayer.OnCompletionListener listener) {
        if (players != null) {
            MediaPlayer mediaPlayer = players.get(key);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(listener);
            }
        }
    }

    public void clearAll() {
        if (players != null) {
            // Keys are copied first; then each player is paused, stopped and released.
            List<String> mToeRemoveKeys = new ArrayList<>(players.keySet());
            for (int i = 0; i < mToeRemoveKeys.size(); i++) {
                Log.d("Stopping", "Stopping player " + i);
                try {
                    // pause or stop may throw IllegalStateException for a player in a state that
                    // does not allow it. The error is logged and release still runs.
                    players.get(mToeRemoveKeys.get(i)).pause();
                    players.get(mToeRemoveKeys.get(i)).stop();
                } catch (IllegalStateException e) {
                    Logger.logStackTrace(e);
                }
                players.get(mToeRemoveKeys.get(i)).release();
            }
            Log.d("Stopping", "Clearing stack of " + players.values().size());
            players.clear();
            players = new HashMap<>();
        }
    }

}
