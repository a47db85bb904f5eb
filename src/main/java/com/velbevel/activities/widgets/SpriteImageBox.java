/*
 * Shows one SpriteImageView built from a sprite model, whose size, frame count and loop value set
 * up a Frame. The constructors decode the sprite sheet from a file under basePath, while loadImage
 * takes it as a bitmap. The constructors place the view through the layer's padding, while
 * loadImage places it through margins with scaled coordinates. startAnimation, clearAnimation and
 * clearElements forward to the view; when no view was built, startAnimation still reports the end
 * to the stored listener on the main thread.
 */
package com.velbevel.activities.widgets;

import quamerex.parser.models.Sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevel.activities.Constants;

import java.io.File;

public class SpriteImageBox extends Layer {
	private SpriteImageView mImageBox;
	private Context mContext;
	private Frame mFrame;
	private float frameStartX;
	private float frameStartY;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Frame count from the model, passed to the view.
	 */
	int sCount;
	boolean loop;
	/**
	 * Unscaled sprite size from the model; the constructors use it for both the Frame and the
	 * view.
	 */
	int width, height;
	private RectF rect = new RectF();
	String action = null;
	private String sprite = "sprite";
	String sHeight, sWidth;
	/**
	 * Only stored and returned for callers; the box itself does not read it.
	 */
	String audioUrl;
	private SpriteAnimationListener animationListener;

	/**
	 * Stored so startAnimation can report the end without a view. Call this after loadImage,
	 * because the view that loadImage creates is not given the stored listener.
	 */
	public void setSpriteAnimationListener(SpriteAnimationListener listener) {
		animationListener = listener;
		if (mImageBox != null) {
			mImageBox.setSpriteAnimationListener(listener);
		}
	}

	/**
	 * The view is built only when position is non-null and its sprite file exists; otherwise
	 * mImageBox stays null. With showClue false the view is built but not added, so it is not
	 * shown.
	 */
	public SpriteImageBox(final Context mContext, File basePath,
			Sprite position, String clue, String comment, int Xpos, int Ypos,
			boolean showClue) 
	{
		super(mContext);
		this.mContext = mContext;

		if (position != null) {
			Point point = new Point(position.getWidth(), position.getHeight());
			sCount = position.getSpritecount();
			// Any nonzero loop value means looping, e.g. 2 gives true.
			loop = position.getLoop() == 0 ? false : true;
			width = point.x;
			height = point.y;

			// Size and position go into the Frame unscaled, exactly as given.
			mFrame = new Frame(width, height, Xpos, Ypos);
		}

		mImageBox = null;
		if (position != null) {
			Bitmap bitmap = null;
			String absolutePath = new File(basePath, position.getSpriteLoc())
					.getAbsolutePath();
			if (new File(absolutePath).exists()) {
				Logger.info("Sprite file2" + absolutePath);
				try {
					// RGB_565 uses 2 bytes per pixel and no alpha, so a 1024 by 512 sheet takes 1
					// MB instead of the 2 MB of ARGB_8888.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = true;
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPreferQualityOverSpeed = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeFile(absolutePath, options);
				} catch (OutOfMemoryError e) {
					Logger.logStackTrace(e);

				}
				mImageBox = new SpriteImageView(bitmap, mContext, loop, sCount,
						width, height, mFrame);

				mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);

			}

			if (action != null) {
				if (mImageBox != null) {
					mImageBox.setOnTouchListener(null);
				}
			}

			if (mImageBox != null) {
				Logger.info("sprite framesize is " + mFrame.getFrameSizeX()
						+ "--,--" + mFrame.getFrameSizeY());
				mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageBox.setLayoutParams(new LayoutParams(mFrame
						.getFrameSizeX(), mFrame.getFrameSizeY()));
				// The layer's padding offsets the view: x is floored and y rounded, e.g. 10.6
				// gives 10 and 11.
				if (mFrame != null) {
					setPadding((int) Math.floor(mFrame.getFramePositionX()),
							Math.round(mFrame.getFramePositionY()), 0, 0);

				}

				if (showClue) {
					addView(mImageBox);
				}
			}
		}
	}

	/**
	 * Same steps for the component-level model, whose width and height are cast to int; unlike the
	 * first constructor, a built view is always added.
	 */
	public SpriteImageBox(final Context mContext, File basePath,
			com.velbevel.activities.model.componentlevel.Sprite position,
			String clue, String comment, int Xpos, int Ypos) 
	{
		super(mContext);
		this.mContext = mContext;

		if (position != null) {
			Point point = new Point((int) position.getWidth(),
					(int) position.getHeight());
			sCount = position.getSpritecount();
			loop = position.getLoop() == 0 ? false : true;
			width = point.x;
			height = point.y;
			mFrame = new Frame(width, height, Xpos, Ypos);
		}

		mImageBox = null;
		if (position != null) {
			Bitmap bitmap = null;
			String absolutePath = new File(basePath, position.getSprite_loc())
					.getAbsolutePath();
			if (new File(absolutePath).exists()) {
				Logger.info("Sprite file2" + absolutePath);
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = true;
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPreferQualityOverSpeed = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeFile(absolutePath, options);
				} catch (OutOfMemoryError e) {
					Logger.logStackTrace(e);

				}
				mImageBox = new SpriteImageView(bitmap, mContext, loop, sCount,
						width, height, mFrame);

				mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);

			}

			if (action != null) {
				if (mImageBox != null) {
					mImageBox.setOnTouchListener(null);
				}
			}

			if (mImageBox != null) {
				Logger.info("sprite framesize is " + mFrame.getFrameSizeX()
						+ "--,--" + mFrame.getFrameSizeY());
				mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageBox.setLayoutParams(new LayoutParams(mFrame
						.getFrameSizeX(), mFrame.getFrameSizeY()));
				if (mFrame != null) {
					setPadding((int) Math.floor(mFrame.getFramePositionX()),
							Math.round(mFrame.getFramePositionY()), 0, 0);

				}

				addView(mImageBox);
			}
		}
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void startAnimation(Animation animation) {
		if (mImageBox == null) {
			// Without a sprite file the animation ends at once, so what waits for its end still
			// runs.
			if (animationListener != null) {
				// Posting to the main looper runs the end callback on the UI thread, and only
				// after startAnimation has returned.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						animationListener.onAnimationEnd();
					}
				});
			}
			return;
		}
		mImageBox.startAnimation();
	}

	public void clearAnimation() {
		if (mImageBox != null) {
			mImageBox.clearAnimation();
		}
	}

	/**
	 * Detaches children before clearing the view.
	 */
	public void clearElements() {
		removeAllViews();
		if (mImageBox != null) {
			mImageBox.clearElements();
		}
	}

	/**
	 * position must be non-null, since its size, frame count and loop are read. The Frame always
	 * gets the scaled position and size, and the frame count comes from getFrameCount rather than
	 * getSpritecount.
	 */
	public SpriteImageView loadImage(Context context, Bitmap bitmap,
			Sprite position, float posX, float posY, boolean scale) 
	{
		int objWidth = position.getWidth();
		int objHeight = position.getHeight();

		Point scaledPosition = Constants.getScaledPoint(posX, posY, false);
		Point scaledSize = Constants.getScaledPoint(objWidth, objHeight, false);

		mFrame = new Frame(scaledSize.x, scaledSize.y, scaledPosition.x, scaledPosition.y);

		sCount = position.getFrameCount();
		loop = position.getLoop() == 0 ? false : true;

		// The view gets the unscaled sprite size alongside the scaled Frame.
		mImageBox = new SpriteImageView(bitmap, context, loop, sCount,
				position.getWidth(), position.getHeight(), mFrame);
		if (mImageBox != null) {
			mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
			if (bitmap != null) {
				mImageBox.setImageBitmap(bitmap);
			}

		}
		Point point = null;
		Point size = null;
		// Only the margins depend on scale: with it off, posX 10.7 gives a left margin of 10,
		// while the Frame keeps the scaled position.
		if (scale) {
			point = Constants.getScaledPoint(posX, posY, false);
		} else {
			point = new Point((int) posX, (int) posY);
		}

		// the size is taken from the already scaled frame size
		size = new Point(scaledSize.x, scaledSize.y);

		frameStartX = point.x;
		frameStartY = point.y;

		frameWidth = size.x;
		frameHeight = size.y;

		rect.set(frameStartX, frameStartY, frameStartX + frameWidth,
				frameStartY + frameHeight);

		if (mImageBox != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					frameWidth, frameHeight);
			mImageBox.setLayoutParams(lp);
		}

		// Added regardless of any showClue setting, and placed by margins below.
		addView(mImageBox);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageBox
				.getLayoutParams();
		lp.leftMargin = (int) Math.floor(frameStartX);
		lp.topMargin = (int) Math.floor(frameStartY);

		mImageBox.setLayoutParams(lp);
		return mImageBox;
	}

}
