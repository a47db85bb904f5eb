package com.velbevel.activities.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Layer is an extension of RelativeLayout used to set translations to content
 * contained on it
 * 
 */
public class Layer extends RelativeLayout {

	
	/**
	 * Fills its parent, so children are placed by padding or margins relative to the parent.
	 */
	public Layer(Context context) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/*
	 * Move this element to x, y
	 */
	public void setPosition(float x, float y) {
		// Offsets content through floored left and top padding, and resets right and bottom
		// padding to zero.
		setPadding((int) Math.floor(x), (int) Math.floor(y), 0, 0);
	}

}
