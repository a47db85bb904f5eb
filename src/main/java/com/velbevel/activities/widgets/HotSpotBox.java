/*
 * Replaces ImageBox's drag handling with tap detection. Its touch listener feeds every event to a
 * GestureDetector, whose single-tap-up callback calls onSingleTap, which hands the inner image
 * view to the stored click listener. Subclasses override onSingleTap to act before the click.
 */
package com.velbevel.activities.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * HotspotBox reacts to only single taps
 * 
 */
public class HotSpotBox extends ImageBox {
	private GestureDetector detector;
	private OnClickListener listener;
	
	public HotSpotBox(Context context) {
		super(context);
		detector = new GestureDetector(context, new HotspotGestureListener());
	}
	
	public HotSpotBox(Context context, Object tag) {
		super(context, tag);
		detector = new GestureDetector(context, new HotspotGestureListener());
	}
	
	@Override
	protected View.OnTouchListener getSortingListener() {
	    return new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	detector.onTouchEvent(event);
	            // Consuming every event keeps the whole gesture coming to the detector.
	            return true;
	        }
	    };
	}
	
	protected void onSingleTap() {
		if( listener != null) {
			listener.onClick(mImageBox);
		}
	}
	
	/**
	 * Kept here instead of on the View, so it fires only on detected single taps, with the inner
	 * image view as argument.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	/////////////////////******private class*****///////////////////////////////
	private class HotspotGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onSingleTap();
			return super.onSingleTapUp(e);
		}
	}

}
