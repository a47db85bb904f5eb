/*
 * Callbacks for the start, repeat and end of a sprite animation.
 */
package com.velbevel.activities.widgets;

public interface SpriteAnimationListener {
	void onAnimationEnd();
	void onAnimationStart();
	void onAnimationRepeat();
}
