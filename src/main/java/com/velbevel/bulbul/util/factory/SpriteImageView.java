/*
 * Draws one cell at a time from a sprite-sheet bitmap by moving a source rectangle across the grid
 * on a background thread. init derives the grid from the sheet and frame sizes. The thread updates
 * the rectangles under the view's lock and posts redraws, and onDraw copies the current cell
 * scaled to the Frame size.
 */
package com.velbevel.bulbul.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

public class SpriteImageView extends ImageView {

	Rect sourceRect;
	Rect destRect;
	int spriteCount;
	volatile boolean isRunning = false, isLoop = false;
	private final boolean loopSetting;
	SpriteThread spriteThread;
	Bitmap spriteSheet;
	private int frameWidth;
	private int frameHeight;
	Frame mFrame;
	boolean check;
	int rows;
	int cols;
	public SpriteImageView(Bitmap bp, Context context,boolean isLoop,int sCount, int fWidth, int fHeight,Frame frm,int rows,int cols,boolean check) {
		super(context);
		sourceRect = new Rect();
		destRect = new Rect();
		this.spriteSheet = bp;
		this.isLoop = isLoop;
		this.loopSetting = isLoop;
		System.out.println("loop----"+this.isLoop);
		this.spriteCount=sCount;
		this.frameWidth=fWidth;
		this.frameHeight=fHeight;
		this.mFrame=frm;
		this.check = check;
		this.rows = rows;
		this.cols = cols;
		init();
	}

	@Override
	public void setImageBitmap(Bitmap sp){
		// A null bitmap is ignored, leaving the current sheet and rectangles unchanged.
		if(sp != null){
			this.spriteSheet = sp;
			init();
		}
	}
	private void init() {
		int x, y;
		// The rows and cols passed to the constructor are replaced here: a 512x256 sheet with
		// 128x128 frames gives 4 columns and 2 rows, and a frame size of 0 throws.
		cols = spriteSheet.getWidth() / frameWidth;
		rows = spriteSheet.getHeight() / frameHeight;
		x = 0;
		y = 0;
		sourceRect.left = x * frameWidth;
		sourceRect.top = y * frameHeight;
		sourceRect.right = sourceRect.left + frameWidth;
		sourceRect.bottom = sourceRect.top + frameHeight;

		destRect.left = 0;
		destRect.top = 0;
		destRect.right = destRect.left + mFrame.frameSize_X;
		destRect.bottom = destRect.top +  mFrame.frameSize_Y;
	}

	public void startAnimation() {
			 // stopAnimation clears isLoop, so it is restored from the constructor value before
			 // each start.
			 isLoop = loopSetting;
			 spriteThread = new SpriteThread();
			 spriteThread.start();
	}

	public void stopAnimation() {
		isLoop=false;
		if(spriteThread!=null && spriteThread.isAlive()){
		// The interrupt only cuts the current 50 ms sleep short; the exception is caught and the
		// pass goes on.
		spriteThread.interrupt();
		}
		 
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		setImageDrawable(null);
		setImageBitmap(null);
		System.gc();
		super.onDetachedFromWindow();
	}

	public class SpriteThread extends Thread {
		@Override
		public void run() {
			boolean first;
			synchronized (SpriteImageView.this) {
				// Each startAnimation makes a new thread, but only the one that flips isRunning
				// from false goes on; the others return at once.
				first = !isRunning;
				isRunning = true;
			}
			if (first) {

				int x, y, frameCount;

				do {
					frameCount = 0;

					// stop the current pass once spriteCount frames have been reached
					frames:
					for (y = 0; y < rows; y++) {

						for (x = 0; x < cols; x++) {
							// With check false, column 0 of every row is skipped. With check true,
							// 4 columns and spriteCount 5, the pass shows the four cells of row 0
							// and the first cell of row 1.
							if ((x != 0 && !check) || check) {
								synchronized (SpriteImageView.this) {
								sourceRect.left = x * frameWidth;
								sourceRect.top = y * frameHeight;
								sourceRect.right = sourceRect.left + frameWidth;
								sourceRect.bottom = sourceRect.top
										+ frameHeight;

								destRect.left = 0;
								destRect.top = 0;
								destRect.right = destRect.left
										+ mFrame.frameSize_X;
								destRect.bottom = destRect.top
										+ mFrame.frameSize_Y;
								}
								frameCount++;
								postInvalidate();

								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// The pass stops once the spriteCount-th frame has been shown. A
								// count of 0 or above the frame total never matches, and every
								// frame plays.
								if ((frameCount == spriteCount)) {
									break frames;
								}
							}
						}
						System.out.println();
					}

				} while (isLoop);

				// Cleared after the loop so that a later startAnimation can play again.
				isRunning = false;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Locks on the view so the frame thread cannot change the rectangles in the middle of a
		// draw.
		synchronized (this) {
			canvas.drawBitmap(spriteSheet, sourceRect, destRect,null);
		}
	}
	
	public void clearElements(){
		if(spriteSheet != null && !spriteSheet.isRecycled()){
			spriteSheet.recycle();
			spriteSheet = null;
		}
		setImageDrawable(null);
		setImageBitmap(null);
		System.gc();
	}
}
