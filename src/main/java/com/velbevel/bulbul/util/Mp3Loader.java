/*
 * Caches MediaPlayer instances in a synchronized map keyed by file path or raw resource name, so
 * each sound is loaded once and then started, paused or stopped by the same key. A key must first
 * be loaded through addMediaPlayer or getMp3FromRaw; play, pause and stop ignore keys that aren't
 * in the map. clearAll releases every stored player and empties the cache.
 */
package com.velbevel.bulbul.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.TextUtils;

import com.velbevel.bulbul.listener.IResultCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mp3Loader {

	Context context;
	ExecutorService executorService;
	private Map<String, MediaPlayer> players;
	IResultCallBack iResultCallBack;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Mp3Loader(Context context) {
		this.players = Collections.synchronizedMap(new HashMap());
		this.context = context;
		executorService = Executors.newFixedThreadPool(12);
	}

	public void addMediaPlayer(String _file) {

		// An existing key is kept unchanged, and a missing file adds nothing. A player whose
		// setDataSource or prepare threw is released, not stored, so play never starts it.
		if (!this.players.containsKey(_file)) {
			File file = new File(_file);
			if (file.exists()) {
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(_file);
					mp.prepare();
					this.players.put(_file, mp);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!this.players.containsKey(_file)) mp.release();
			}
		}

	}

	public boolean isExist(String url) {

		if (players.containsKey(url))
			return true;

		return false;
	}

	/**
	 * The key is used as a raw resource name, and resId 0 means there is no such resource, so
	 * nothing is added. Exceptions from the calls after create are only printed, and the player is
	 * stored either way.
	 */
	public void getMp3FromRaw(String _file) {
		if (!this.players.containsKey(_file)) {
			int resId = context.getResources().getIdentifier(_file, "raw",
					context.getPackageName());
			System.out.println("url:" + _file + ",resId:" + resId);
			if (resId != 0) {
				MediaPlayer mp = MediaPlayer.create(context, resId);
				try {
					mp.setDataSource(_file);
					mp.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				players.put(_file, mp);
			}
		}
	}

	public void pauseAll() {
		for (MediaPlayer mp : this.players.values()) {
			if ((mp != null) && (mp.isPlaying())) {
				mp.pause();
			}
		}
	}

	public void pause(String _file) {
		MediaPlayer mp = this.players.get(_file);
		if ((mp != null) && (mp.isPlaying())) {
			mp.pause();
		}
	}

	/**
	 * Only a player that is currently playing is stopped. A null or empty key returns at once.
	 */
	public void stop(String mp3Url) {

		if (mp3Url == null || TextUtils.isEmpty(mp3Url))
			return;

		MediaPlayer mp = this.players.get(mp3Url);
		if ((mp != null) && (mp.isPlaying())) {
			mp.stop();
			// A stopped player is prepared again, so that play can start it.
			try {
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The completion listener is replaced on each call, so only the latest call's callback and
	 * position are reported, with null as the first argument. Calling start on a player that is
	 * already playing keeps it playing.
	 */
	public void play(String filename, IResultCallBack iResultCallBack,
			int currentPosition) {
		this.iResultCallBack = iResultCallBack;
		MediaPlayer mp = this.players.get(filename);
		if (mp != null) {
			// Only the print depends on this check; start below runs in both cases.
			if (!mp.isPlaying())
				System.out.println("v2k--" + filename + " Playing " + mp);
			mp.start();

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					iResultCallBack.onEventFinished(null, currentPosition);
				}
			});
		}
	}

	public void play(String filename) {

		if (filename == null || TextUtils.isEmpty(filename))
			return;

		MediaPlayer mp = this.players.get(filename);
		if (mp != null) {
			if (!mp.isPlaying())
				System.out.println("v2k--" + filename + " Playing " + mp);
			mp.start();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void clearAll() {
		// The loop works from a copy of the keys, so it doesn't iterate the map's own key set
		// while releasing.
		List<String> keys = new ArrayList<String>(players.keySet());
		for (int i = 0; i < keys.size(); i++) {
			MediaPlayer mediaPlayer = players.get(keys.get(i));
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.release();

		}
		players.clear();
		// From here on the field holds a plain HashMap, not the synchronized wrapper made in the
		// constructor.
		players = new HashMap();
	}

	/**
	 * This removes the entry without stopping or releasing its player.
	 */
	public void removeAudioPlayer(String filename) {
		if (this.players.containsKey(filename))
			this.players.remove(filename);
	}
}
