/*
 * BaseAdapter built on the view-holder pattern: getView inflates getLayoutId only when it has no
 * recycled row, creates a holder through getViewHolder, and stores it in the row's tag. Recycled
 * rows get their holder back from the tag, and bindView fills the holder for each position. Items
 * are held in a private list that addItems replaces as a whole before notifying observers.
 */
package in.nortavan.bulbulapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are inflated from getLayoutId, held by a view holder and filled by
 * bindView. addItems replaces the items.
 */
public abstract class AbstractBaseAdapter<T, VH extends AbstractViewHolder> extends BaseAdapter {

    protected Context mContext;
    private List<T> items = new ArrayList<T>();

    public AbstractBaseAdapter(Context context) {
        this.mContext = context;
    }

    public abstract VH getViewHolder(View view);

    public abstract void bindView(int position, VH holder, T item);

    public abstract int getLayoutId();

    public void addItems(List<T> list) {
        // Copying the list means later changes to the caller's list do not reach the adapter until
        // addItems is called again.
        items = new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list is replaced.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A row is inflated and given a holder only when no recycled view is offered. The tag set
        // below is what lets the cast in the else branch work.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindView(position, holder, getItem(position));
        return convertView;
    }
}
