/*
 * Item decoration that sets a constant bottom offset on every item of a RecyclerView and leaves
 * the other sides untouched.
 */
package in.nortavan.bulbulapplication.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed space under every item of a RecyclerView.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset is in pixels, and the last item gets it too, so it also shows as a gap at the
        // end of the list.
        outRect.bottom = verticalSpaceHeight;
    }
}
