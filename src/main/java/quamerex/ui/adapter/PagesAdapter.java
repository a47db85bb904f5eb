/*
 * Supplies Page views to a list-style adapter, one per element of the given list, where each
 * element must be a PuzzlesList. getView builds a Page on first request and caches it by position.
 * It then has the Visitor fill the page with the puzzles list and the current extra object, and
 * evicts the cached pages exactly three positions before and after. Positions already cached are
 * returned without refilling or cleanup.
 */
package quamerex.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.visitor.Visitor;
import com.velbevel.activities.widgets.Page;

import java.util.HashMap;
import java.util.List;

public class PagesAdapter<T> extends BaseAdapter {

    private HashMap<Integer, View> mPageLayoutsHashMap;
    private Visitor visitor;
    private Activity pagesActivity;
    private List<T> mPageJsonObjects;
    private String bookId;
    /**
     * Passed to each visit; set it before a page is first built, since cached pages are not
     * refilled when it changes.
     */
    private Object extraObject;

    public PagesAdapter(Activity context, Visitor pageVisitor, List<T> pageObjects, String bookId) {
        visitor = pageVisitor;
        pagesActivity = context;
        mPageJsonObjects = pageObjects;
        this.bookId = bookId;


        mPageLayoutsHashMap = new HashMap<Integer, View>();
    }

    public void setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
    }

    @Override
    public int getCount() {
        return mPageJsonObjects.size();
    }

    /**
     * True only for the final position: with 5 pages that is position 4, and with an empty list
     * only -1.
     */
    public boolean isLastPage(int position) {
        int numberOfPages = getCount();
        if (position == numberOfPages - 1)
            return true;

        return false;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (mPageLayoutsHashMap != null) {
            View existingView = mPageLayoutsHashMap.get(position);
            if (existingView != null) {
                return existingView;
            }
        }

        // create a new view
        Page page = new Page(pagesActivity);

        if (mPageLayoutsHashMap != null) {
            mPageLayoutsHashMap.put(position, page);
        }

        // Any other element type, or a null element, throws IllegalStateException after the empty
        // Page is already cached, so a later call for that position returns that empty page.
        if (mPageJsonObjects.get(position) instanceof PuzzlesList) {
            visitor.visit(0, page, position, (PuzzlesList) mPageJsonObjects.get(position), extraObject);
        } else {
            throw new IllegalStateException("getView: Check the generic type - ActivityPage");
        }

        // Cleanup runs only when a page is newly built.
        performCleanup(position);

        return page;
    }


    /**
     * For page 5 this clears pages 2 and 8. Each cached Page has its elements cleared, its child
     * views removed and its visibility set to GONE, then its key is dropped so a later getView
     * rebuilds it. Pages four or more away are left untouched in this call, and missing keys, such
     * as -3 for page 0, are only logged.
     */
    private void performCleanup(int pageIndex) {

        if (mPageLayoutsHashMap != null) {
            int previousPageWidgetIndex = pageIndex - 3;
            int nextPageWidgetIndex = pageIndex + 3;

            View view = mPageLayoutsHashMap.get(previousPageWidgetIndex);

            if (view instanceof Page) {
                Page previousPageFrameLayout = (Page) view;
                previousPageFrameLayout.clearElements();

                if (previousPageFrameLayout != null) {
                    previousPageFrameLayout.removeAllViews();
                    previousPageFrameLayout.setVisibility(View.GONE);
                }

            }

            mPageLayoutsHashMap.remove(previousPageWidgetIndex);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + previousPageWidgetIndex);


            View nextView = mPageLayoutsHashMap.get(nextPageWidgetIndex);
            if (nextView instanceof Page) {
                Page nextPageFrameLayout = (Page) nextView;
                nextPageFrameLayout.clearElements();

                if (nextPageFrameLayout != null) {
                    nextPageFrameLayout.removeAllViews();
                    nextPageFrameLayout.setVisibility(View.GONE);
                }


            }
            mPageLayoutsHashMap.remove(nextPageWidgetIndex);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + nextPageWidgetIndex);

        }
    }
}
