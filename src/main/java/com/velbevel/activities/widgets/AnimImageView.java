/*
 * An ImageView that keeps the bitmap last passed to setImageBitmap, so that clearElements can
 * recycle it.
 */
package com.velbevel.activities.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimImageView extends ImageView {
	private Bitmap mBitmap;
	
	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AnimImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public AnimImageView(Context context) {
		super(context);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(mBitmap);
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Recycles the kept bitmap only when it exists and is not yet recycled, then clears the image
	 * and requests a garbage collection.
	 */
	public void clearElements() {
		if(mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		} 
		setImageDrawable(null);
		setImageBitmap(null);
		System.gc();
	}
}
