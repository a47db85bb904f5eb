/*
 * A VideoView whose measured size is taken straight from the parent's measure specs instead of the
 * video's aspect ratio.
 */
package in.nortavan.bulbulapplication.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so it replaces the size super has just set.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
