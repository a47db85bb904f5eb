package com.velbevel.activities.widgets;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Page extends FrameLayout and represents a page unit
 *
 */
public class Page extends FrameLayout {

	public Page(Context context) {
		super(context);
	}

	/**
	 * Has no body, so clearing a page leaves its children attached.
	 */
	public void clearElements() {
	}
}
