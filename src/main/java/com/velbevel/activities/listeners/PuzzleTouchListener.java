/*
 * Lets the user drag an image box by changing its RelativeLayout margins, then either snaps it
 * onto a target or animates it back to its home frame. On ACTION_DOWN it records the raw pointer
 * position and tells the IntersectListener a drag started. Each ACTION_MOVE shifts the margins by
 * the pointer delta and keeps rect equal to the box's current bounds. On ACTION_UP or
 * ACTION_CANCEL the listener checks rect: a hit fades the box and repositions it by puzzleType and
 * hit type, while a miss restores it. Call setImageBounds before dragging, since the home frame
 * and size drive clamping and restoring.
 */
package com.velbevel.activities.listeners;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevel.activities.Constants;
import com.velbevel.activities.visitor.IntersectObject;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Layer;

public class PuzzleTouchListener implements View.OnTouchListener {

    /**
     * Constant switch; with true, a missed drop animates the box back instead of leaving it where
     * it was released.
     */
    private final boolean SMOOTH_ANIM_ENABLE = true;
    /**
     * Screen size from Constants, read once at construction; used for edge clamping and for
     * scaling 1024x768 destinations.
     */
    private final int deviceWidth;
    private final int deviceHeight;
    /**
     * Current bounds of the dragged box in layout coordinates. setImageBounds and a hit target's
     * rectangle replace it, and moves update it in place.
     */
    private RectF rect = new RectF();
    /**
     * Home frame of the box: where a missed drop returns it, and whose width and height bound the
     * MOVE clamp; all are zero until setImageBounds runs.
     */
    private float frameStartX;
    private float frameStartY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Raw screen coordinates of the last processed pointer event, so each MOVE applies only the
     * change since the previous one.
     */
    private float prevX;
    private float prevY;
    private Layer layer;
    private ImageView mImageBox;
    private IntersectListener listener;
    private OnDragCompleteListener dragCompleteListener;
    /**
     * Selects snapping on a hit: 6 centres the box on the target, while other values use the
     * target's corner or a scaled destination.
     */
    private int puzzleType;
    /**
     * Optional image swapped into the box after a centred snap (puzzleType 6); null leaves the
     * image unchanged.
     */
    private Bitmap bitmap;
    /**
     * Size of the dragged object, used to centre it on a scaled destination; stays 0 when the
     * shorter constructor is used.
     */
    private float sourceObjWidth;
    private float sourceObjHeight;


    public PuzzleTouchListener(Layer layer, Bitmap bitmap, ImageView mImageBox, OnDragCompleteListener dragCompleteListener, int puzzleType, float sourceObjWidth, float sourceObjHeight) {
        super();
        this.layer = layer;
        this.mImageBox = mImageBox;
        this.deviceWidth = Constants.getDeviceWidth();
        this.deviceHeight = Constants.getDeviceHeight();
        this.dragCompleteListener = dragCompleteListener;
        this.puzzleType = puzzleType;
        this.bitmap = bitmap;
        this.sourceObjWidth = sourceObjWidth;
        this.sourceObjHeight = sourceObjHeight;
    }

    /**
     * Same as the first constructor but without the source size, so centring on a scaled
     * destination uses width and height 0.
     */
    public PuzzleTouchListener(Layer layer, Bitmap bitmap, ImageView mImageBox, OnDragCompleteListener dragCompleteListener, int puzzleType) {
        super();
        this.layer = layer;
        this.mImageBox = mImageBox;
        this.deviceWidth = Constants.getDeviceWidth();
        this.deviceHeight = Constants.getDeviceHeight();
        this.dragCompleteListener = dragCompleteListener;
        this.puzzleType = puzzleType;
        this.bitmap = bitmap;
    }


    /**
     * The given RectF is stored by reference, so dragging updates it in place and the caller sees
     * the box's live bounds.
     */
    public void setImageBounds(float x, float y, int fw, int fh, RectF rect) {
        this.frameStartX = x;
        this.frameStartY = y;
        this.frameWidth = fw;
        this.frameHeight = fh;
        this.rect = rect;
    }

    public void setIntersectListener(IntersectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {

        // Raises the layer above its siblings on every event so the dragged image is drawn over
        // other pieces.
        layer.getParent().bringChildToFront(layer);
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mImageBox.getLayoutParams();
        Log.i("ImageBox", "event action: " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevX = event.getRawX();
                prevY = event.getRawY();

                if (listener != null) {
                    listener.onStart(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {

                    // The listener returns the hit target, a RectF or an IntersectObject; null is
                    // treated as a miss.
                    final Object rect = listener.checkRectIntersect(this.rect);
                    if(rect != null) {
                        // A hit starts a platform drag with the box as local state, then fades the
                        // box out; repositioning waits until the fade ends.
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(mImageBox);
                        mImageBox.startDrag(data, shadowBuilder, mImageBox, 0);
                        Log.i("ImageBox", "Image intersect");
                        Animation anim = AnimationUtils.loadAnimation(layer.getContext(), android.R.anim.fade_out);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // Completion is reported as the fade starts, before the box has
                                // been moved to its final spot.
                                listener.onComplete(view,rect);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Example: a target centre of (500, 300) with a 200x100 box gives
                                // margins (400, 250), centring the box on the target.
                                if (puzzleType == 6) {
                                    if (rect instanceof RectF) {
                                        params.leftMargin =
                                                (int) (((RectF) rect).centerX() - PuzzleTouchListener.this.rect.width() / 2);
                                        params.topMargin =
                                                (int) (((RectF) rect).centerY() - PuzzleTouchListener.this.rect.height() / 2);
                                        // From here rect refers to the target's own rectangle, so
                                        // later MOVE events write into it.
                                        PuzzleTouchListener.this.rect = (RectF) rect;
                                        mImageBox.setLayoutParams(params);
                                    } else if(rect instanceof IntersectObject){
                                        params.leftMargin =
                                                (int) (((IntersectObject)rect).rect.centerX() - PuzzleTouchListener.this.rect.width() / 2);
                                        params.topMargin =
                                                (int) (((IntersectObject)rect).rect.centerY() - PuzzleTouchListener.this.rect.height() / 2);
                                        PuzzleTouchListener.this.rect = ((IntersectObject)rect).rect;
                                        mImageBox.setLayoutParams(params);
                                    }
                                    if(bitmap != null){
                                        mImageBox.setImageBitmap(bitmap);
                                    }

                                } else {
                                    // Other puzzle types align the box's top-left corner with the
                                    // target instead of centring it.
                                    if (rect instanceof RectF) {
                                        params.leftMargin = (int) ((RectF) rect).left;
                                        params.topMargin = (int) ((RectF) rect).top;
                                        PuzzleTouchListener.this.rect = (RectF) rect;
                                        mImageBox.setLayoutParams(params);
                                    } else if (rect instanceof IntersectObject) {
                                        if (((IntersectObject) rect).getType() == 0) {
                                            // A goto-type target leaves the box at its current
                                            // on-screen position, written back into the margins.
                                            if(((IntersectObject)rect).isGotoType()){
                                                params.leftMargin = mImageBox.getLeft();
                                                params.topMargin = mImageBox.getTop();
                                                mImageBox.setLayoutParams(params);
                                            }else{
                                            // Destination is given for a 1024x768 layout; scale it to the device
                                            float deviceWidthScale = deviceWidth / 1024.0f;
                                            float deviceHeightScale = deviceHeight / 768.0f;

                                            // Only the position is scaled; width and height are
                                            // used as given. Example: a 2048x1536 device gives
                                            // scale 2, so xPos 100 becomes 200; w 80 puts the
                                            // centre at 240, and a 60-wide source gives leftMargin
                                            // 210.
                                            float w = ((IntersectObject) rect).getDest2x().getWidth();
                                            float h = ((IntersectObject) rect).getDest2x().getHeight();
                                            float xPos = ((IntersectObject) rect).getDest2x().getXPos()
                                                * deviceWidthScale;
                                            float yPos = ((IntersectObject) rect).getDest2x().getYPos()
                                                * deviceHeightScale;

                                                params.leftMargin = (int) (xPos + w / 2.0f
                                                        - sourceObjWidth / 2.0f);
                                                params.topMargin = (int) (yPos + h / 2.0f
                                                        - sourceObjHeight / 2.0f);

                                            mImageBox.setLayoutParams(params);
                                            }
                                        } else {
                                            // Non-zero IntersectObject types snap the box's corner
                                            // to the object's rect.
                                            params.leftMargin = (int) ((IntersectObject) rect).rect.left;
                                            params.topMargin = (int) ((IntersectObject) rect).rect.top;
                                            mImageBox.setLayoutParams(params);
                                        }
                                        // After any IntersectObject hit in these puzzle types,
                                        // dragging is switched off on an ImageBox layer.
                                        if (layer instanceof ImageBox) {
                                            ((ImageBox) layer).setDraggableEnable(false);
                                        }
                                        PuzzleTouchListener.this.rect = ((IntersectObject) rect).rect;
                                    }
                                }
                            }
                        });
                        mImageBox.startAnimation(anim);
                    } else {
                        if(SMOOTH_ANIM_ENABLE) {
                            // A miss animates the margins back to the home frame, while rect is
                            // reset to the home bounds at once rather than when the animation
                            // ends.
                            smoothRestoreAnimation(params, rect);
                        }
                        this.rect.set(frameStartX, frameStartY, frameStartX + frameWidth, frameStartY + frameHeight);

                    }

                } else {
                    Log.i("ImageBox", "Intersect Listener is null");
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Delta since the previous event, truncated to whole pixels; for example, raw x
                // 305.7 after 300.2 moves the box 5 px.
                int deltaX = (int) (event.getRawX() - prevX);
                int deltaY = (int) (event.getRawY() - prevY);


                Constants.getScaledPoint(event.getRawX(), event.getRawY(), false);

                params.leftMargin += deltaX;
                params.topMargin += deltaY;
                // Keep the frame from moving past the right and bottom screen edges
                if (params.leftMargin > deviceWidth - frameWidth) {
                    // Example: a 1280-wide device and a 200-wide frame cap leftMargin at 1080.
                    params.leftMargin = deviceWidth - frameWidth;
                }
                if (params.topMargin > deviceHeight - frameHeight) {
                    params.topMargin = deviceHeight - frameHeight;
                }
                mImageBox.setLayoutParams(params);
                // rect mirrors the new position so the intersect check on release sees the box's
                // current bounds.
                rect.set(params.leftMargin, params.topMargin, params.leftMargin + frameWidth, params.topMargin + frameHeight);
                prevX = event.getRawX();
                prevY = event.getRawY();
                break;
        }
        // Consuming every event is what keeps MOVE and UP events coming to this listener after
        // DOWN.
        return true;
    }

    /**
     * Tweens leftMargin and topMargin together from their current values to the home frame over
     * 500 ms with deceleration. The listener's onFailed fires as the animation starts.
     */
    private void smoothRestoreAnimation(final RelativeLayout.LayoutParams params, final Object rect) {
        // Tween with value animation
        // X dimension
        ValueAnimator valueAnimatorX = ValueAnimator.ofInt(params.leftMargin, (int) frameStartX);
        valueAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The margins change on the shared params object, so requestLayout is needed for
                // each new value to take effect.
                params.leftMargin = (Integer) animation.getAnimatedValue();
                mImageBox.requestLayout();
            }
        });

        // Y dimension
        ValueAnimator valueAnimatorY = ValueAnimator.ofInt(params.topMargin, (int) frameStartY);
        valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin = (Integer) animation.getAnimatedValue();
                mImageBox.requestLayout();
            }
        });

        // Combine animations (dimension x and y)
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimatorX, valueAnimatorY);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(listener != null){
                    listener.onFailed(mImageBox);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
