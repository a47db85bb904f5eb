/*
 * Callback for item taps and long presses, receiving the item, view and position.
 */
package in.nortavan.bulbulapplication.adapters;

import android.view.View;

public interface OnItemClickLister<T> {
    void onItemClick(T obj, View view, int position);

    void onItemLongClick(T obj, View view, int position);
}
