/*
 * Turns touches on a page view into actions. Each listener is built with an action name and its
 * data, and on touch it calls the matching CustomEventInterface method. Only two values change
 * between touches. The URL data gains a scheme once. The callout status passed to appear flips
 * each time. setCallOut must run before a touch for the callout form of appear to be used.
 */
package com.velbevel.bulbul.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CustomEventListener implements View.OnTouchListener {

	private String mType;
	private String mAction;
	private String mData;
	private int calloutStatus;
	private CustomEventInterface mEventInterface;
	private LinearLayout mCallOut;
	String pageId;

	/**
	 * A null action or a null interface makes the listener do nothing on touch. pageId is passed
	 * only to playSound.
	 */
	public CustomEventListener(String type, String action, String data,
			CustomEventInterface ci, String pageId) {
		mType = type;
		mAction = action;
		mData = data;
		mEventInterface = ci;
		mCallOut = null;
		calloutStatus = 0;
		this.pageId = pageId;

	}

	public void setCallOut(LinearLayout callOut) {
		mCallOut = callOut;
	}

	@Override
	public boolean onTouch(View v, MotionEvent mE) {
		if (mAction != null && mEventInterface != null) {
			if (mAction.equals("url")) {
				if (mData != null) {
					if (mData.contains("http://") || mData.contains("https://")) {
						mEventInterface.openBrowser(v, mData);
					} else {
						mData = "http://" + mData;
						mEventInterface.openBrowser(v, mData);
					}
				}
			} else if (mAction.equals("alert")) {
				if (mData != null) {
					mEventInterface.showDialog(v, mData);
				}
			} else if (mAction.equals("appear")) {
				if (mCallOut != null) {
					mEventInterface.appear(v, mCallOut, calloutStatus);
					// Bitwise NOT flips the status between 0 and -1, so successive touches pass 0,
					// -1, 0, and so on to appear.
					calloutStatus = ~calloutStatus;
				} else {
					mEventInterface.appear(v);
				}
			} else if (mAction.equals("disappear")) {
				mEventInterface.disappear(v);
			} else if (mAction.equals("vibrate")) {
				mEventInterface.vibrate(v);
			} else if (mAction.equals("audio")) {
				mEventInterface.playSound(v, mData, pageId);
			} else if (mAction.equals("next")) {
				mEventInterface.next();
			} else if (mAction.equals("previous")) {
				mEventInterface.previous();
			} else if (mAction.equals("youtube")) {
				mEventInterface.playYoutubeVideo(mData);
				System.out.println("mData"+mData);
			} else if (mAction.equals("sprite")) {
				mEventInterface.sprite(v);
				System.out.println("spriteEvent action call");
				
			}
		}
		return false;
	}

}
