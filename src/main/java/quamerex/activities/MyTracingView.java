/*
 * Lets the user trace with a finger as a smoothed 20 px blue stroke, keeping finished strokes on
 * an offscreen bitmap. onSizeChanged allocates that bitmap, and onDraw needs it before the first
 * draw. onTouchEvent routes down, move and up events into touch_start, touch_move and touch_up,
 * each one gated by checkIntersection.
 */
package quamerex.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class MyTracingView extends View {

    Context context;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private Region region;
    private Paint mBitmapPaint;
    private int deviceWidth;
    private int deviceHeight;
    private Path regionPath;
    /**
     * Lets a stroke begin on a move event when the down event was rejected. It is cleared on every
     * up event.
     */
    private boolean fingerStarted = false;
    private float mX, mY;
    /**
     * The minimum movement in pixels, on either axis, before the path is extended.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public MyTracingView(Context context) {
        super(context);
        this.context = context;
        this.deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        init();
    }

    /**
     * Sets up the stroke paint: anti-aliased, round joins and caps, 20 px wide, drawn over
     * existing pixels.
     */
    private void init() {

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20f);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int width = deviceWidth;
        int height = deviceHeight;


    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The committed strokes are drawn first and the live path on top of them.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank bitmap is created on every size change, so strokes committed before a resize
        // are no longer shown.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (checkIntersection((int) x, (int) y)) {
                    fingerStarted = true;
                    touch_start(x, y);
                    invalidate();
                } else {
                    Toast.makeText(context, "Out Of Rectangle",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkIntersection((int) x, (int) y)) {
                    if (!fingerStarted) {
                        fingerStarted = true;
                        touch_start(x, y);
                        invalidate();
                    }
                    touch_move(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (checkIntersection((int) x, (int) y)) {
                    touch_up();
                    invalidate();
                }
                fingerStarted = false;
                break;
        }
        // Returning true claims the whole gesture, so the view keeps receiving the move and up
        // events that follow a down event.
        return true;
    }

    private void touch_start(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * The path ends at the midpoint between the last point and the new one, and the last point is
     * used as the control. For example, from mX = 10 to x = 16, dx = 6 ≥ 4, so the curve ends at x
     * = 13.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * The path is closed to the last recorded point and then drawn onto the offscreen bitmap, so
     * it persists.
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);

    }

    private boolean checkIntersection(int x, int y) {
        // Every point counts as inside the tracing area
        return true;

    }


}
