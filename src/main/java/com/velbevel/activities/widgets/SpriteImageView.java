/*
 * Animates a sprite sheet by moving a source rectangle across its grid of equal-size cells on a
 * background thread, and draws the chosen cell into a destination rectangle sized by the Frame.
 * The constructor and setImageBitmap call init, which works out the grid size and resets to the
 * first cell. startAnimation starts a SpriteThread that updates both rectangles under the view's
 * monitor, calls postInvalidate and sleeps 50 ms per cell, while onDraw reads the rectangles under
 * the same monitor. Listener callbacks for start, each cell and end are posted to the UI thread.
 */
package com.velbevel.activities.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.widget.ImageView;

public class SpriteImageView extends ImageView {

    /**
     * mFrame must be assigned before init runs because init reads its size, and frameWidth and
     * frameHeight must be non-zero when a bitmap is given because init divides by them.
     */
    public SpriteImageView(Bitmap bitmap, Context context, boolean isLoop, int spriteCount, int frameWidth, int frameHeight, Frame fra) {
        super(context);
        this.spriteSheet = bitmap;
        this.isLoop = isLoop;
        this.loopOnStart = isLoop;
        this.spriteCount = spriteCount;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.mFrame = fra;
        init();

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, so the current sheet and grid stay as they are when
        // onDetachedFromWindow or clearElements pass null.
        if(bm == null) return;

        this.spriteSheet = bm;
        init();

    }

    // spritesheet
    private Bitmap spriteSheet;
    // number of cols (columns)
    private int cols;
    // number of rows
    private int rows;
    // width of image
    private int frameWidth;
    // height of image
    private int frameHeight;
    // source rectangle
    private Rect sourceRect = new Rect();
    // destination rectangle
    private Rect destRect = new Rect();
    // frame giving the destination size
    private Frame mFrame;
    // total execution check
    private int spriteCount;

    private void init() {

        if (spriteSheet != null)
        {
            // Only whole cells count: a 250-pixel-wide sheet with 100-pixel frames gives cols = 2,
            // and the 50-pixel remainder is never shown.
            cols = spriteSheet.getWidth() / frameWidth;
            rows = spriteSheet.getHeight() / frameHeight;
        }

        // A sheet smaller than one frame, or no sheet at all, still gives a one-by-one grid, so
        // the thread's loops show at least one cell.
        if(cols == 0) cols = 1;
        if(rows == 0) rows = 1;



        // Resets the source to the top-left cell and places the destination at the view's origin
        // with the Frame's size.
        sourceRect.left = 0 * frameWidth;
        sourceRect.top = 0 * frameHeight;
        sourceRect.right = sourceRect.left + frameWidth;
        sourceRect.bottom = sourceRect.top + frameHeight;

        destRect.left = 0;
        destRect.top = 0;
        destRect.right = destRect.left + mFrame.getFrameSizeX();
        destRect.bottom = destRect.top + mFrame.getFrameSizeY();
    }

    public void startAnimation() {
        // Restores the constructor's loop setting, because stopAnimation may have cleared it.
        isLoop = loopOnStart;
        spriteThread = new SpriteThread();
        spriteThread.start();
    }

    @Override
    public void startAnimation(Animation anim) {
        // The Animation is only kept in a field and is not passed to the superclass; the sprite
        // thread plays instead.
        this.animation = anim;
        startAnimation();
    }

    public void stopAnimation() {
        // Clearing isLoop makes the thread end after its current pass, and the interrupt cuts
        // short its current 50 ms sleep.
        isLoop = false;
        if (spriteThread != null
                && spriteThread.isAlive()) {
            spriteThread.interrupt();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        setImageDrawable(null);
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    /**
     * isRunning is checked and set under the view's monitor, so a second thread started while one
     * is running only posts an end event and exits.
     */
    volatile boolean isRunning = false;
    boolean isLoop = false;
    // loop setting given to the constructor, applied again on every start
    private final boolean loopOnStart;

    public class SpriteThread extends Thread {
        public void run() {
            synchronized (SpriteImageView.this) {
                if(isRunning) {
                    handleAnimation(SPRITE_ANIM_END);
                    return;
                }
                isRunning = true;
            }

            handleAnimation(SPRITE_ANIM_START);

            while(true) {
                // the frame count starts over on every pass through the sheet
                int frameCount = 0;
                breakLoop:
                for (int i = 0; i < rows; i++)
                    for (int j = 0; j < cols; j++) {
                        // Uses the same lock as onDraw, so a draw never sees a rectangle that is
                        // only partly updated.
                        synchronized (SpriteImageView.this) {
                            sourceRect.left = j * frameWidth;
                            sourceRect.top = i * frameHeight;
                            sourceRect.right = sourceRect.left + frameWidth;
                            sourceRect.bottom = sourceRect.top + frameHeight;

                            destRect.left = 0;
                            destRect.top = 0;
                            destRect.right = destRect.left + mFrame.getFrameSizeX();
                            destRect.bottom = destRect.top + mFrame.getFrameSizeY();
                        }
                        frameCount++;
                        handleAnimation(SPRITE_ANIM_REPEAT);
                        // postInvalidate asks for onDraw to run on the UI thread, since this runs
                        // on the background thread.
                        postInvalidate();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        // The pass stops once cell spriteCount has been shown. A count larger
                        // than the grid lets the whole sheet play.
                        if(frameCount == spriteCount) break breakLoop;
                    }
                // Checked only between passes, so a non-looping animation finishes the pass it is
                // in before ending.
                if(!isLoop) {
                    isRunning = false;
                    break;
                }
            }

            handleAnimation(SPRITE_ANIM_END);
            return;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spriteSheet != null) {
            synchronized (this) {
                canvas.drawBitmap(spriteSheet, sourceRect, destRect, null);
            }
        }
    }

    private SpriteAnimationListener spriteAnimationListener;

    public void setSpriteAnimationListener(SpriteAnimationListener listener){
        this.spriteAnimationListener = listener;
    }

    private final int SPRITE_ANIM_START = 1;
    private final int SPRITE_ANIM_REPEAT = 2;
    private final int SPRITE_ANIM_END = 3;
    private Animation animation;
    private SpriteThread spriteThread;
    /**
     * Does nothing when there is no listener; otherwise each event is posted to the UI thread, so
     * callbacks run there in the order they were posted.
     */
    private void handleAnimation(final int eventType) {

        if(spriteAnimationListener == null)return;
        post(new Runnable() {
            @Override
            public void run() {
                switch(eventType){
                    case SPRITE_ANIM_START:
                        spriteAnimationListener.onAnimationStart();
                        break;
                    case SPRITE_ANIM_REPEAT:
                        spriteAnimationListener.onAnimationRepeat();
                        break;
                    case SPRITE_ANIM_END:
                        spriteAnimationListener.onAnimationEnd();
                        break;
                }
            }
        });
    }

    public void clearElements() {
        // The recycled check stops a second recycle; after recycling, the field is set to null so
        // onDraw's null check skips drawing.
        if(spriteSheet != null && !spriteSheet.isRecycled()) {
            spriteSheet.recycle();
            spriteSheet = null;
        }
        setImageDrawable(null);
        setImageBitmap(null);

        System.gc();
    }
}
