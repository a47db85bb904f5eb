package com.velbevel.activities.model.taptoplay;

/**
 * A game-level event of a version 1 tap-to-play book: action, animation, audio and sprite.
 */
public class On_success_interaction {
	private String action;

	private String animation;

	private String audio;

	private Sprite sprite;

	public String getAction() {
		return action;
	}

	public String getAnimation() {
		return animation;
	}

	public String getAudio() {
		return audio;
	}

	public Sprite getSprite() {
		return sprite;
	}
}
