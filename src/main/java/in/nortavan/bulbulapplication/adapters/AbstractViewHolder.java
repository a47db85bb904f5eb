package in.nortavan.bulbulapplication.adapters;

import android.view.View;

/**
 * Holds the views of one row of an AbstractBaseAdapter.
 */
public class AbstractViewHolder {

    protected final View view;

    public AbstractViewHolder(View view) {
        this.view = view;
    }
}
