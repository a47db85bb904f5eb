/*
 * Notified when a drag starts, and asked which target a released rectangle intersects, or null.
 */
package com.velbevel.activities.listeners;

import android.graphics.RectF;
import android.view.View;

import com.velbevel.activities.EventInterface;

public interface IntersectListener extends EventInterface {
	void onStart(View view);

	Object checkRectIntersect(RectF rect);
}
