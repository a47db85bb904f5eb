/*
 * Wraps a PielView and two image overlays in a FrameLayout. The setters only store values, and
 * startInitialization hands the colours to a new PielView and layers the centre and cursor images
 * over it. setData, setRound and startLuckyWheelWithTargetIndex pass straight to pielView, so
 * startInitialization must run before them.
 */
package quamerex.views;

import quamerex.model.LuckyItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * A lucky wheel: the turning PielView with a fixed centre image and a cursor at the top. The
 * colours and images are set first, then startInitialization builds the views.
 */
public class LuckyWheelView extends FrameLayout {

    /**
     * Replaced by a new instance on each startInitialization call, so a reference kept from before
     * that call no longer points to the shown wheel.
     */
    public PielView pielView;
    private int pieBackgroundColor;
    private int pieTextColor;
    private Drawable centerImage;
    private Drawable cursorImage;

    public LuckyWheelView(Context context) {
        super(context);
    }

    public void setPieBackgroundColor(int color) {
        pieBackgroundColor = color;
    }

    public void setPieTextColor(int color) {
        pieTextColor = color;
    }

    public void setPieCenterImage(Drawable drawable) {
        centerImage = drawable;
    }

    public void setPieCurserImage(Drawable drawable) {
        cursorImage = drawable;
    }

    public void startInitialization() {
        // Clears the earlier views so that a second call replaces the wheel rather than stacking a
        // new one over it; setters called afterwards reach the views only when this runs again.
        removeAllViews();
        pielView = new PielView(getContext());
        pielView.setPieBackgroundColor(pieBackgroundColor);
        pielView.setPieTextColor(pieTextColor);
        // Adding the views in this order draws the wheel first, with the centre and cursor images
        // on top of it.
        addView(pielView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView center = new ImageView(getContext());
        center.setImageDrawable(centerImage);
        addView(center, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView cursor = new ImageView(getContext());
        cursor.setImageDrawable(cursorImage);
        addView(cursor, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setData(List<LuckyItem> data) {
        pielView.setData(data);
    }

    public void setRound(int round) {
        pielView.setRound(round);
    }

    public void startLuckyWheelWithTargetIndex(int index) {
        pielView.rotateTo(index);
    }
}
