/*
 * Drawing surface for a coloring screen. resume() starts a render thread that paints white, the
 * picture bitmap, the stroke bitmap and the in-progress path onto the SurfaceView, then the
 * picture again on top. Touches either build a smoothed Path that touch_up() commits into the
 * stroke bitmap through pathCanvas, or, in fill mode, start a scanline flood fill on a worker
 * thread. The fill's results come back through a Handler, which paints them onto pathCanvas. mPath
 * and mIsDrawn are shared between the UI and render threads under the instance lock, and resume()
 * must run before any touch because onTouchEvent reads pathCanvas.
 */
package quamerex.util;

import quamerex.ui.MyNewColorActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.velbevel.activities.util.Utility;

import java.util.LinkedList;
import java.util.Queue;

public class ColorGFX extends SurfaceView implements Runnable, SurfaceHolder.Callback{
    /**
     * Assigned from outside this class; used both for the live path preview and for the stroke
     * committed into the stroke bitmap.
     */
    public Paint paint;
    public MaskFilter emboss;
    public MaskFilter blur;
    public Path mPath;
    public Paint bitmapPaint;
    public Canvas fillCanvas;
    /**
     * Surface canvas held between lockCanvas and unlockCanvasAndPost on the render thread;
     * clearAllCanvases also clears it.
     */
    public Canvas canvas;
    public Bitmap pictureBitmap;
    /**
     * Source that loadNewImages copies into pictureBitmap when isNextImage is set; it is recycled
     * after the copy.
     */
    public Bitmap pictureBitmapBuffer;
    /**
     * Offscreen stroke layer that pathCanvas draws into; the render thread draws it over the
     * picture each frame.
     */
    public Bitmap bitmap;
    public Canvas pathCanvas;
    private SurfaceHolder mOurHolder;
    /**
     * Flood fill worker thread, also used as the lock object inside LoadViewTask.
     */
    public Thread mThread;
    private Handler mHandler;
    public String paintBitmapName;
    /**
     * Set by pause() while a fill is running; floodFill stops at its next seed, and the posted
     * result skips painting. It is cleared when the running-fill count returns to zero.
     */
    public boolean isThreadBroken = false;
	/**
	 * Number of fills in progress; fillHandler refuses to start another while it is 1 or more.
	 */
	private int mRunnableCounter = 0;
	private Context mContext;
	
	public ColorGFX(Context context)
	{
		super(context);
		mContext = context;
		mPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		mOurHolder = getHolder();
	}
	
	public ColorGFX(Context context, int width, int height)
	{
		super(context);
		mContext = context;
		imageWidth = width;
		imageHeight = height;
		mPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		mOurHolder = getHolder();
	}
	
	/**
	 * With isData true, resume() creates no blank bitmap, so savedBitmap becomes the stroke layer.
	 */
	public ColorGFX(Context context, int width, int height, boolean isData, Bitmap savedBitmap)
	{
		super(context);
		mContext = context;
		imageWidth = width;
		imageHeight = height;
		isSavedData = isData;
		bitmap = savedBitmap;
		mPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		mOurHolder = getHolder();
	}

    public int selectedColor = Color.BLACK;
    /**
     * Set just before fillHandler runs on ACTION_UP; cleared by floodFill when it finishes, or by
     * fillHandler when a fill is already running.
     */
    public boolean isFillEnabled = false;
    public boolean isFillModeEnabled = false;
    public boolean isEraseModeEnabled = false;
	
    public int imageWidth;
	public int imageHeight;
	
	private Thread mOurThread = null;
	
	/**
	 * Set from outside; the render thread swaps in pictureBitmapBuffer on its next frame and
	 * clears the flag.
	 */
	public boolean isNextImage = false;
	public boolean isSavedData = false;
	/**
	 * Set by touch_up after the stroke is committed, telling the render thread to reset the
	 * preview path so it does not linger over the committed copy.
	 */
	private boolean mIsDrawn = false;
	
	/**
	 * Flags a running fill to abandon its work and interrupts the render thread so its loop ends.
	 */
	public void pause()
	{
		if (mThread != null && mThread.isAlive())
			isThreadBroken = true;
		mOurThread.interrupt();
	}
	
	/**
	 * Creates a blank stroke bitmap when none exists and no saved data was given, wraps it in
	 * pathCanvas, and starts a fresh render thread.
	 */
	public void resume()
	{
		if (bitmap == null && !isSavedData)
			bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		pathCanvas = new Canvas(bitmap);
		synchronized (this)
		{
			mOurThread = new Thread(this);
			mOurThread.start();
		}
	}
	
	@Override
	public void run() {
		while(!Thread.currentThread().isInterrupted())
		{
			// Frames are skipped until the surface exists and is valid; the loop keeps polling
			// rather than blocking.
			if (mOurHolder.getSurface() == null || !mOurHolder.getSurface().isValid())
				continue;
			
			canvas = mOurHolder.lockCanvas();

			canvas.drawColor(Color.WHITE);	
			if (pictureBitmap != null)
				canvas.drawBitmap(pictureBitmap, 0, 0, null);

			if (bitmap != null && !bitmap.isRecycled())
				canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

			// Taken with the same lock as the touch_* methods, so a frame never draws a
			// half-updated path.
			synchronized (this)
			{
				if (mIsDrawn)
				{
					mPath.reset();
					mIsDrawn = false;
				}
				
				canvas.drawPath(mPath, paint);
			}
			
			// Drawing the picture again over strokes lets its non-transparent outline cover any
			// paint that crossed it.
			if(pictureBitmap != null)
				canvas.drawBitmap(pictureBitmap, 0, 0, null);
			
			if (isNextImage)
        	{
        		loadNewImages();
                isNextImage = false;
        	}
            
            mOurHolder.unlockCanvasAndPost(canvas);
		}
		synchronized (this)
		{
			// Only the thread still recorded as current clears the reference; an older thread
			// ending after resume() started a new one leaves it alone.
			if (mOurThread == Thread.currentThread())
				mOurThread = null;
		}
	}
	
	/**
	 * Recycles the old picture and makes a mutable ARGB_8888 copy of the buffer, retrying while
	 * copy returns null for at most 1002 attempts (i runs 0 to 1001), then recycles the buffer.
	 */
	public void loadNewImages()
	{
		if(pictureBitmap != null)
		{
			pictureBitmap.recycle();
		}
		
		for(int i=0;;i++)
		{
			pictureBitmap = pictureBitmapBuffer.copy(Bitmap.Config.ARGB_8888, true);
			if (pictureBitmap != null || i > 1000)
				break;
		}
		pictureBitmapBuffer.recycle();
	}
	
	public void clear()
	{
		pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	public void clearAllCanvases()
	{
		pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		fillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * Last in-bounds touch coordinates; -1 means none has been seen yet.
	 */
	float lastX = -1, lastY = -1;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
        float y = event.getY();
        
        // An out-of-range coordinate takes the last in-bounds value, or is clamped to the edge if
        // there is none. For example, with a width of 800, a first touch at x=850 becomes 799, but
        // after x=300 has been seen it becomes 300. Only in-bounds values update lastX and lastY.
        if (x < 0)
        	(x) = lastX == -1 ? 0 : lastX;
        else if (x >= pathCanvas.getWidth())
        	(x) = lastX == -1 ? pathCanvas.getWidth() - 1 : lastX;
        else
        	lastX = x;
        
        if (y < 0)
        	(y) = lastY == -1 ? 0 : lastY;
        else if (y >= pathCanvas.getHeight())
        	(y) = lastY == -1 ? pathCanvas.getHeight() - 1 : lastY;
        else
        	lastY = y;
        
		switch(event.getAction())
		{
			// Drawing and erasing follow down and move events; in fill mode these are ignored, and
			// only the lift point starts a fill.
			case MotionEvent.ACTION_DOWN:
				if (!isFillModeEnabled || isEraseModeEnabled)
				{
					touch_start(x, y);
	                invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isFillModeEnabled || isEraseModeEnabled)
				{
					touch_move(x, y);
	                invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isFillModeEnabled && !isEraseModeEnabled)
				{
					isFillEnabled = true;
					fillHandler(x, y);
					invalidate();
				}
				else
				{
					touch_up();
					invalidate();
				}
				break;
		}
		return true;
	}
	
    private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;

    /**
     * Clearing mIsDrawn stops a reset still pending from the previous stroke from wiping the new
     * path before the render thread sees it.
     */
    private synchronized void touch_start(float x, float y) {
        mIsDrawn = false;
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    /**
     * Adds a quadratic segment ending at the midpoint, with the previous point as control, only
     * after a move of at least 4 px on either axis. From mX=10, x=13 with dy=2 is skipped, while
     * x=16 curves to a midpoint x of 13.
     */
    private synchronized void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Ends at the last accepted point, draws the finished path into the stroke bitmap, then flags
     * the render thread to reset the preview.
     */
    private synchronized void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        pathCanvas.drawPath(mPath, paint);
        mIsDrawn = true;
    }
    
    private void fillHandler(float x, float y)
    {
    	if (isFillModeEnabled && isFillEnabled)
    	{
        	if (mRunnableCounter >= 1)
        	{
        		isFillEnabled = false;
        		return;
        	}
        	
        	Bitmap pictureBitmapPure = null;
			Bitmap pictureBitmapWithNumbers = null;
            
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // A bounds-only decode reads the file's size without allocating pixels.
		    BitmapFactory.decodeFile(paintBitmapName, options);
		    int outWidth = options.outWidth;
		    int outHeight = options.outHeight;
		    
		    // The sample size comes from the height ratio and is truncated. A 2000 px tall file
		    // with imageHeight 800 gives 2.5, so inSampleSize is 2.
		    if (outWidth > imageWidth || outHeight > imageHeight)
		    	options.inSampleSize = (int) ((float)outHeight / imageHeight);
		    else
		    	options.inSampleSize = 1;
		    
		    options.inJustDecodeBounds = false;
		    
			pictureBitmapPure = BitmapFactory.decodeFile(paintBitmapName, options);
			
			// Scaled to the screen width divided by 1.45 and the screen height divided by 1.1; a
			// 1080x1920 screen gives 744x1745. Touch coordinates index this bitmap directly.
			pictureBitmapWithNumbers = Bitmap.createScaledBitmap(pictureBitmapPure, (int)(Utility.getScreenWidth() / 1.45), (int)(Utility.getScreenHeight() / 1.1), true);
			
			// Made mutable because floodFill calls setPixel on it.
			Bitmap finalBitmap = pictureBitmapWithNumbers.copy(Bitmap.Config.ARGB_8888, true);
			pictureBitmapWithNumbers.recycle();
			
			int pointX = (int)x;
			int pointY = (int)y;
			
			int targetColor = finalBitmap.getPixel(pointX, pointY);
			
			// Only transparent regions of the picture can be filled.
			if (targetColor != Color.TRANSPARENT)
				return;
			
			Point point = new Point(pointX, pointY);
			
			// Incremented before the worker starts and decremented in the task posted back through
			// mHandler.
			mRunnableCounter++;

			((MyNewColorActivity)mContext).pbFloodFill.setVisibility(View.VISIBLE);
			LoadViewTask loadViewTask = new LoadViewTask();
			loadViewTask.image = finalBitmap;
			loadViewTask.point = point;
			loadViewTask.target = targetColor;
			loadViewTask.replacementColor = selectedColor;
			// Created on the thread that handles the touch, so the posted result runs there and
			// can touch pathCanvas and the progress view.
			mHandler = new Handler();
			
			mThread = new Thread(loadViewTask, "FloodFillThread");
			mThread.start();
        }
    }
	
	/**
	 * Runs floodFill on the worker thread, then posts a result task. Unless pause() flagged the
	 * fill, that task paints the recorded pixels in the replacement color into a new imageWidth by
	 * imageHeight bitmap and composites it onto pathCanvas with SRC_OVER. In every case it drops
	 * the lists and decrements the counter, hiding the progress view at zero.
	 */
	private class LoadViewTask implements Runnable
	{
		public Bitmap image;
		public Point point;
		public int target;
		public int replacementColor;
		
		/**
		 * Grids indexed [x][y]: list marks filled pixels, and strokeList marks non-target
		 * neighbors of them, so the painted fill also covers one pixel of the border.
		 */
		public boolean[][] list;
		public boolean[][] strokeList;
		
		@Override
		public void run()
		{
			synchronized(mThread)
			{
				floodFill(point, target, replacementColor, image);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(!isThreadBroken)
					{
						image.recycle();
						
						mFloodfillList = list;
						mStrokefillList = strokeList;
						
						Bitmap pixels = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
						
						colorPixels(pixels, replacementColor);
						Paint tempPaint = new Paint();
						tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
						
						pathCanvas.drawBitmap(pixels, 0, 0, tempPaint);
					}
					
					clearPixelLists();
			            		
					mRunnableCounter--;
					
					if (mRunnableCounter == 0)
					{
						((MyNewColorActivity)mContext).pbFloodFill.setVisibility(View.GONE);
						isThreadBroken = false;
					}
				}
			});
			
			synchronized(mThread)
			{
				mThread.interrupt();
			}
		}
		
		/**
		 * Scanline fill: for each seed, walk west to the start of the run, then go east recoloring
		 * it, enqueuing one seed for each contiguous target run above and below. Recolored pixels
		 * no longer match the target, so each is filled once; the equality check keeps a
		 * same-color fill from looping. For example, a row filled at x=3..7, with target pixels
		 * above at 3..4 and 6..7, enqueues (3,y-1) and (6,y-1).
		 */
		public void floodFill(Point node, int target, int replacement, Bitmap image) {
			
			list = new boolean[image.getWidth()][image.getHeight()];
			strokeList = new boolean[image.getWidth()][image.getHeight()];
            final int width = image.getWidth();
            final int height = image.getHeight();
            final int targetColor = target;

            if (targetColor != replacement) {
            Queue<Point> queue = new LinkedList<Point>();
            do {
            	if(isThreadBroken)
            		break;
                int x = node.x;
                int y = node.y;

                // Move west while the pixels match the color being replaced.
                while (x > 0 && image.getPixel(x - 1, y) == targetColor) {
                    x--;
                }
                
                boolean spanNorth = false;
                boolean spanSouth = false;

                // Move east again and color them if they match the pixel being replaced.
                // If necessary, queue up neighbors.
                while (x < width && image.getPixel(x, y) == targetColor) {
                    image.setPixel(x, y, replacement);
                    list[x][y] = true;
                    
                    if((y + 1) < height && image.getPixel(x, y + 1) != targetColor)
                    {
                    	strokeList[x][ y + 1] = true; 
                    }
                    
                    if((x + 1) < width && image.getPixel(x + 1, y) != targetColor)
                    {
                       	strokeList[(x + 1)][y] = true; 
                    }
                    
                    if((x - 1) >= 0 && image.getPixel(x - 1, y) != targetColor)
                    {
                       	strokeList[(x - 1)][y] = true; 
                    }
                    
                    if((y - 1) >= 0 && image.getPixel(x, y - 1) != targetColor)
                    {
                       	strokeList[x][(y - 1)] = true; 
                    }
                    
					if (!spanNorth && y > 0 && (image.getPixel(x, y - 1) == targetColor)){        //check for top
						queue.add(new Point(x, y - 1));
						spanNorth = true;
					} else if (spanNorth && y > 0 && (image.getPixel(x, y - 1) != targetColor)){
						spanNorth = false;
					}
					if (!spanSouth && y < (height-1) && (image.getPixel(x, y + 1) == targetColor)){  //check for bottom
						queue.add(new Point(x, y + 1));
						spanSouth = true;
					} else if (spanSouth && y < (height-1) && (image.getPixel(x, y + 1) != targetColor)){
						spanSouth = false;
					}
                    
                    x++;
                }
                node = queue.poll();
            } while (node != null);
            }
            isFillEnabled = false;
        }
	}
	
	private boolean mFloodfillList[][];
	private boolean mStrokefillList[][];
	
	/**
	 * Sets the color at every cell marked in either grid; both grids share the scaled picture's
	 * dimensions.
	 */
	public void colorPixels(Bitmap image, int color)
	{
		for (int i = 0; i < mFloodfillList.length; i++)
		{
			for (int j = 0; j < mFloodfillList[i].length; j++)
			{
				if (mFloodfillList[i][j])
					image.setPixel(i, j, color);
				if (mStrokefillList[i][j])
					image.setPixel(i, j, color);
			}
		}
	}
	
	public void clearPixelLists()
	{
		mFloodfillList = null;
		mStrokefillList = null;
	}
	
	/**
	 * Returns the stroke layer itself, not a copy.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
