/*
 * On a single tap, flips the inner image view around the Y axis between a front and a back bitmap,
 * and passes the tap to the HotSpotBox click handling only when the flip animation ends. showFront
 * tracks the current face; with enableFlip off, taps pass straight through without flipping.
 */
package com.velbevel.activities.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * A wrapper extension of ImageBox to use for front & back view for transparent
 * images
 * 
 */
public class FlipImageBox extends HotSpotBox {

	private Bitmap front, back;
	private boolean enableFlip = true;
	private boolean showFront = true;

	public FlipImageBox(Context context) {
		super(context);
	}

	public void setFront(Bitmap front) {
		this.front = front;
	}

	public void setBack(Bitmap back) {
		this.back = back;
	}

	public void setEnableFlip(boolean enableFlip) {
		this.enableFlip = enableFlip;
	}

	@Override
	protected void onSingleTap() {
		flip(true);
	}

	private void flip(final boolean performSingleTap) {

		if (enableFlip) {
			showFront = !showFront;

			// Turning to the back animates rotationY from 180 to 0; turning to the front animates
			// it from 0 to 360.
			float something = 180, another = 0;
			if (showFront) {
				something = 0;
				another = 360;
			}

			ObjectAnimator anim = ObjectAnimator.ofFloat(mImageBox,
					"rotationY", something, another);
			anim.setDuration(500);
			anim.addListener(new Animator.AnimatorListener() {

				public void onAnimationStart(Animator animation) {

					// The bitmap is swapped when the animation starts, so the new face is shown
					// while the view turns.
					if (showFront) {
						mImageBox.setImageBitmap(front);
					} else {
						mImageBox.setImageBitmap(back);
					}

				}

				public void onAnimationEnd(Animator animation) {
					if (performSingleTap) {
						FlipImageBox.super.onSingleTap();
					}
				}

				public void onAnimationCancel(Animator animation) {

				}

				public void onAnimationRepeat(Animator animation) {

				}
			});

			anim.start();
		} else {
			if (performSingleTap) {
				super.onSingleTap();
			}
		}

	}

	/**
	 * Turns back to the front without firing the click callback, and does nothing unless the back
	 * is shown.
	 */
	public void flipBack() {
		if (isShowBackCard()) {
			flip(false);
		} else {
			return;
		}
	}

	public boolean isShowBackCard() {
		return !showFront && enableFlip;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		mImageBox.setTag(tag);
	}

}
