/*
 * Draws a round disc of coloured slices, each with its item's text, and spins it with a view
 * rotation animation. The setters store data, colours or the turn count, and the drawing setters
 * request a redraw so onDraw repaints from the current fields. rotateTo works out a target angle
 * from the number of slices, the turn count and the chosen index. It animates there and then calls
 * the listener with that index. The isRunning flag is set when a spin starts and cleared when the
 * animation ends, and while it is set any further rotateTo call does nothing.
 */
package quamerex.views;

import quamerex.model.LuckyItem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The turning disc of the lucky wheel: one coloured slice per item with its text, slice 1 first
 * clockwise from the top, where the cursor points. A spin turns the disc some whole rounds and
 * stops with the target slice under the cursor, then tells the listener.
 */
public class PielView extends View {

    public interface PieRotateListener {
        void rotateDone(int index);
    }

    private List<LuckyItem> data = new ArrayList<>();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int pieBackgroundColor;
    /**
     * Number of extra whole turns in each spin. It also sets the length of the spin: with the
     * default of 3 the duration is 1000 + 250 * 3 = 1750 ms.
     */
    private int round = 3;
    private boolean isRunning = false;
    private PieRotateListener pieRotateListener;

    public PielView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<LuckyItem> data) {
        this.data = data;
        invalidate();
    }

    public void setPieBackgroundColor(int color) {
        pieBackgroundColor = color;
        invalidate();
    }

    public void setPieTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * No redraw is requested because the value only affects the next spin.
     */
    public void setRound(int round) {
        this.round = round;
    }

    public void setPieRotateListener(PieRotateListener listener) {
        this.pieRotateListener = listener;
    }

    /**
     * Spins to the slice numbered index (1 = first item); a spin already running is left to end.
     */
    public void rotateTo(final int index) {
        // With no items there is no slice to stop on, and 360f / 0 would make the sweep infinite.
        if (isRunning || data.isEmpty()) {
            return;
        }
        isRunning = true;
        float sweep = 360f / data.size();
        // Drops the partial turn so the target is measured from a whole number of turns; for
        // example, a rotation of 800 gives 800 - 800 % 360 = 720.
        float current = getRotation() - getRotation() % 360;
        // Brings the middle of the chosen slice to the top. Example with 4 items (sweep 90), round
        // 3, index 2 and current 0: target = 1080 + 360 - 1.5 * 90 = 1305, which is 225 past whole
        // turns. Slice 2 is drawn from 0 to 90 degrees with its middle at 45, and 45 + 225 = 270,
        // which is the top. Because (index - 0.5) * sweep stays under 360 for indexes 1..size, the
        // spin always goes forward by more than round turns.
        float target = current + 360f * round + 360f - (index - 0.5f) * sweep;
        animate().rotation(target)
                .setDuration(1000L + 250L * round)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the listener runs, so rotateDone can start the next spin
                        // without being ignored.
                        isRunning = false;
                        if (pieRotateListener != null) {
                            pieRotateListener.rotateDone(index);
                        }
                    }
                }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius comes from the shorter side so the circle fits inside the view, centred on
        // it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The background circle is painted first and stays visible even when there are no items.
        slicePaint.setColor(pieBackgroundColor);
        canvas.drawCircle(cx, cy, radius, slicePaint);
        if (data.isEmpty()) {
            return;
        }
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / data.size();
        // Text size scales with the disc, one fifth of the radius.
        textPaint.setTextSize(radius / 5f);
        for (int i = 0; i < data.size(); i++) {
            LuckyItem item = data.get(i);
            // Canvas angles run clockwise from three o'clock, so the -90 offset makes slice 0
            // start at twelve o'clock.
            float start = -90f + i * sweep;
            slicePaint.setColor(item.color);
            canvas.drawArc(bounds, start, sweep, true, slicePaint);
            if (item.text != null) {
                double middle = Math.toRadians(start + sweep / 2f);
                float x = cx + (float) (Math.cos(middle) * radius * 0.65);
                // Text sits at 65% of the radius along the slice's middle angle. drawText's y is
                // the baseline, so adding a third of the text size moves the text down to roughly
                // centre it on that point.
                float y = cy + (float) (Math.sin(middle) * radius * 0.65) + textPaint.getTextSize() / 3f;
                canvas.drawText(item.text, x, y, textPaint);
            }
        }
    }
}
