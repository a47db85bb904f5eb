/*
 * A layer holding one AnimImageView that loadImage sizes, places by margins and adds, optionally
 * scaling through Constants; for puzzle type 6 it shows the bitmap with a border. loadImage
 * records the frame origin, size and bounding rectangle, then builds the touch listener from them,
 * which drags the view only while draggableEnable is set. setIntersectListener has an effect only
 * after loadImage has created that listener. The first constructor also stores the display size in
 * Constants.
 */
package com.velbevel.activities.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevel.activities.Constants;
import com.velbevel.activities.listeners.IntersectListener;
import com.velbevel.activities.listeners.OnDragCompleteListener;
import com.velbevel.activities.listeners.PuzzleTouchListener;
import com.velbevel.activities.util.Utility;

/**
 * An extension of Layer, contains image view and touch listeners
 * 
 */
public class ImageBox extends Layer {

	/**
	 * Bitmap kept for puzzle type 6 and given to the touch listener; null for other types or for a
	 * null bitmap.
	 */
	Bitmap bbbitmap;
	protected AnimImageView mImageBox;
	private float frameStartX;
	private float frameStartY;
	private int frameWidth;
	private int frameHeight;
	private PuzzleTouchListener puzzleTouchListener;
	private OnDragCompleteListener listener;
	private boolean draggableEnable = false;
	private int puzzleType = 0;
	// Actual Size of device
	private int deviceWidth;
	// Actual Size of device
	private int deviceHeight;
	private RectF rect = new RectF();
	/**
	 * Unscaled size for the touch listener, set only by the five-argument loadImage; it stays 0 if
	 * the scaled overload is called directly.
	 */
	private float sourceObjWidth;
	private float sourceObjHeight;

	public ImageBox(Context context) {
		super(context);
		mImageBox = new AnimImageView(context);
		// The display size is read only for an Activity context; otherwise both fields stay 0 and
		// Constants keeps its values.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			deviceWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
			deviceHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();
			Constants.setDeviceWidth(deviceWidth);
			Constants.setDeviceHeight(deviceHeight);
		}
	}

	public ImageBox(Context context, Object tag, boolean draggableEnable) {
		this(context);
		mImageBox.setTag(tag);
		listener = listener;
		this.draggableEnable = draggableEnable;
	}

	public ImageBox(Context context, Object tag) {
		this(context);
		mImageBox.setTag(tag);
		listener = listener;
	}

	public ImageBox(Context context, String tag, int puzzleType) {
		this(context);
		mImageBox.setTag(tag);
		listener = listener;
		this.puzzleType = puzzleType;
	}

	public void setIndexPos(int pos) {
		if (mImageBox != null) {
			mImageBox.setTag(pos);
		}
	}

	public void loadImage(Bitmap bitmap, float objWidth, float objHeight,
			float posX, float posY, boolean scale) {
		if (puzzleType == 6 && bitmap != null)
			bbbitmap = Bitmap.createBitmap(bitmap);
		if (mImageBox != null) {
			mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
			if (bitmap != null) 
			{
				if(puzzleType == 6 && bitmap != null  )
				{
					// Puzzle type 6 shows the bitmap with a white border of width 8, while
					// bbbitmap holds the unbordered bitmap.
					mImageBox.setImageBitmap(Utility.addBorderToBitmap(bitmap,8,Color.WHITE));
				}
				else
				{
					mImageBox.setImageBitmap(bitmap);
				}


			}
		}

		Point point = null;
		Point size = null;
		// With scale off, coordinates are truncated toward zero, e.g. 10.7 becomes 10; with it on,
		// both position and size go through Constants.getScaledPoint.
		if (scale) {
			point = Constants.getScaledPoint(posX, posY, false);
		} else {
			point = new Point((int) posX, (int) posY);
		}

		if (scale) {
			size = Constants.getScaledPoint(objWidth, objHeight, false);
		} else {
			size = new Point((int) objWidth, (int) objHeight);
		}

		frameStartX = point.x;
		frameStartY = point.y;

		frameWidth = size.x;
		frameHeight = size.y;

		// E.g. origin (20, 30) and size 100 by 50 give the rectangle (20, 30, 120, 80).
		rect.set(frameStartX, frameStartY, frameStartX + frameWidth,
				frameStartY + frameHeight);

		if (mImageBox != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					frameWidth, frameHeight);
			mImageBox.setLayoutParams(lp);
		}

		addView(mImageBox);

		// The cast relies on the RelativeLayout params set above; the margins place the view
		// inside the layer.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageBox
				.getLayoutParams();
		lp.leftMargin = (int) Math.floor(frameStartX);
		lp.topMargin = (int) Math.floor(frameStartY);

		mImageBox.setLayoutParams(lp);
		// Built last so the listener receives the final frame bounds and rectangle.
		mImageBox.setOnTouchListener(getSortingListener());

	}

	/**
	 * Records the unscaled size for the touch listener, then loads with scaling.
	 */
	public void loadImage(Bitmap bitmap, float objWidth, float objHeight,
			float posX, float posY) {
		this.sourceObjWidth = objWidth;
		this.sourceObjHeight = objHeight;
		loadImage(bitmap, objWidth, objHeight, posX, posY, true);
	}

	/**
	 * HotSpotBox overrides this, so for it puzzleTouchListener stays null and setIntersectListener
	 * does nothing.
	 */
	protected OnTouchListener getSortingListener() {
		puzzleTouchListener = new PuzzleTouchListener(this, bbbitmap,
				mImageBox, listener, puzzleType, sourceObjWidth, sourceObjHeight) {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// draggableEnable is read on each event, so setDraggableEnable works after
				// loading; when it is off, events are consumed and ignored.
				if (draggableEnable)
					return super.onTouch(v, event);
				else
					return true;
			}
		};

		puzzleTouchListener.setImageBounds(frameStartX, frameStartY,
				frameWidth, frameHeight, rect);

		return puzzleTouchListener;
	}

	public void clearElements() {
		removeAllViews();
		if (mImageBox != null) {
			mImageBox.clearElements();
		}
	}

	public void setDraggableEnable(boolean enable) {
		this.draggableEnable = enable;
	}

	public void setIntersectListener(IntersectListener listener) {
		if (puzzleTouchListener != null) {
			puzzleTouchListener.setIntersectListener(listener);
		}

	}

	public RectF getRect() {
		return rect;
	}

	/**
	 * RectF.intersects is true only for an overlap of nonzero area, so rectangles that merely
	 * share an edge do not count.
	 */
	public boolean checkRectIntercet(RectF rectF) {
		return RectF.intersects(rect, rectF);
	}

	public int getImageVisibility() {
		return mImageBox.getVisibility();
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageBox.setImageBitmap(bitmap);
	}

}
