/*
 * Wraps a base RecyclerView adapter and inserts section header rows into a grid without changing
 * the base adapter. setSections sorts the sections by base position and stores each one in a
 * SparseArray, keyed by its position in the combined list. Every lookup (view type, binding, id,
 * span size) first checks that array to tell headers from items, then maps item positions back to
 * base positions by subtracting the headers before them. Base view types are shifted up by one so
 * that 0 stays free for headers. The constructor requires the RecyclerView to already have a
 * GridLayoutManager, because it installs a span lookup on it.
 */
package in.nortavan.bulbulapplication.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class provides an easy way to render and manage a list of sections in {@link
 * android.support.v7.widget.RecyclerView}
 * It wraps an existing adapter and handles the sections creation ensuring the existing adapter
 * needs no modification
 */
@SuppressWarnings("unchecked")
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved for headers; getItemViewType adds 1 to every base view type so a base type of 0 can
     * never collide with it.
     */
    private static final int SECTION_TYPE = 0;
    private final Context mContext;
    /**
     * When false, getItemCount reports 0, so neither headers nor items are laid out.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private int mTextResourceId;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    /**
     * Keyed by sectioned position; append expects ascending keys, which is why setSections sorts
     * before filling it.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private RecyclerView.Adapter mBaseAdapter;

    /**
     * Create a new SectionedGridRecyclerViewAdapter.
     * @param context The activity context
     * @param sectionResourceId The layout resource id of the section header
     * @param textResourceId The section title text view id in the section layout
     * @param recyclerView The grid RecyclerView whose span sizes are adjusted for headers
     * @param baseAdapter The wrapped adapter that will provide the data to this adapter
     */
    public SectionedGridRecyclerViewAdapter(
            Context context,
            int sectionResourceId,
            int textResourceId,
            RecyclerView recyclerView,
            RecyclerView.Adapter baseAdapter
    ) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        mRecyclerView = recyclerView;
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // When the base adapter is empty, getItemCount reports 0, so section headers are
                // never shown without items. A range notice comes in base positions, which the
                // headers shift, so every notice refreshes the whole list.
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });

        // The cast fails unless a GridLayoutManager was set on the RecyclerView before this
        // adapter was built. The lookup reads mSections at layout time, so with a span count of 3
        // a header returns 3 and fills a row while each item returns 1.
        final GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        } else {
            // Undoes the +1 shift from getItemViewType, so a base type 1 arrives here as 2 and is
            // passed back as 1.
            return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header holder exists only for positions that are keys in mSections, so this cast and
        // get line up with getItemViewType.
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SectionViewHolder(View view, int mTextResourceId) {
            super(view);
            title = (TextView) view.findViewById(mTextResourceId);
        }
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    /**
     * Sorts the caller's array in place, then assigns each section its place in the combined list
     * and refreshes everything.
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Each earlier header pushes this one down by one: sections at base 0 and 3 get
            // sectioned positions 0 and 4, because the header at 0 occupies a row.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Counts sections that start at or before the base position. With headers at base 0 and 3,
     * base item 3 gets offset 2 and lands at 5, right after the second header at 4.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Headers have no base position and return NO_POSITION. Otherwise it subtracts one for each
     * header at or before the position, so sectioned 5 with headers at 0 and 4 maps back to base
     * 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by their index in the array (the second
        // header gets MAX_VALUE minus 1); items keep the ids from the base adapter.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Both headers and items count only while mValid is set.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    public void clearList() {
        // No change notice is sent, so rows already laid out keep their headers until the next
        // notify.
        mSections.clear();
    }
}
