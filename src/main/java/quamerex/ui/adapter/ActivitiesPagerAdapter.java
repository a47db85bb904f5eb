/*
 * Feeds a ViewPager with one Page view per ActivityPage of the book's game contents, building each
 * page lazily and keeping it in a position-keyed cache. On first request getView creates a Page,
 * stores it and has the Visitor fill it from the book; later requests return the cached view
 * unchanged. destroyItem only detaches a view from the container, so the cache keeps it and
 * instantiateItem re-attaches the same filled page. reLoadPage refills a cached page in place,
 * while removePage drops it so the next request builds a fresh one.
 */
package quamerex.ui.adapter;

import quamerex.activities.Visitor;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velbevel.activities.widgets.Page;

import java.util.HashMap;
import java.util.List;

public class ActivitiesPagerAdapter<T> extends PagerAdapter {

    /**
     * Page views by pager position; entries stay after destroyItem and leave only through
     * removePage.
     */
    private HashMap<Integer, View> mPagesList;
    private Visitor visitor;
    private Context mContext;
    private ActivityBook mActivityBook;

    private List<ActivityPage> activityPages;

    public ActivitiesPagerAdapter(Activity context, Visitor pageVisitor, ActivityBook activityBook) {
        visitor = pageVisitor;
        mContext = context;
        mPagesList = new HashMap<>();
        // The page list is fetched once here; getCount and getItem read this reference from then
        // on.
        activityPages = activityBook.getGameContents().getActivityPages();
        mActivityBook = activityBook;
    }

    @Override
    public int getCount() {
        return activityPages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The view itself serves as the key object returned by instantiateItem, so an identity
        // comparison is enough.
        return arg1 == arg0;
    }

    public ActivityPage getItem(int position) {
        return activityPages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached, already filled view is returned as is and added again. This relies on
        // destroyItem having removed it from the container first, since a view can have only one
        // parent.
        View view = getView(position, null, null);
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object viewObject) {
        container.removeView((View) viewObject);
    }

    public View getView(int position, View v, ViewGroup parent) {
        if (mPagesList != null) {
            View existingView = mPagesList.get(position);
            if (existingView != null) {
                return existingView;
            }
        }

        // create a new view
        Page page = new Page(mContext);

        if (mPagesList != null) {
            mPagesList.put(position, page);
        }

        // A null entry fails instanceof, so the page is cached without being filled by the
        // visitor.
        if (getItem(position) instanceof ActivityPage) {
            visitor.visit(page, position, mActivityBook);
        }
        needToHancleVersionOne();


        return page;
    }

    private void needToHancleVersionOne() {
    }

    /**
     * Only positions already cached are refilled; other positions do nothing. The visitor runs
     * again on the existing Page object, so the pager keeps showing the same view.
     */
    public void reLoadPage(int position) {
        if (mPagesList != null) {
            if (mPagesList.get(position) instanceof Page) {
                Page pageToReLoad = (Page) mPagesList.get(position);
                visitor.visit(pageToReLoad, position,mActivityBook);
            }
        }
    }

    /**
     * The check looks for the position's key among the cached pages. Removing a key that is absent
     * does nothing.
     */
    public void removePage(int position) {
        if (mPagesList != null) {
            if (mPagesList.containsKey(position)) {
                mPagesList.remove(position);
            }
        }
    }

    private void performCleanup(int pageIndex) {

        if (mPagesList != null) {
            int previousPageWidgetIndex = pageIndex - 3;
            int nextPageWidgetIndex = pageIndex + 3;

            View view = mPagesList.get(previousPageWidgetIndex);

            if (view instanceof Page) {
                Page previousPageFrameLayout = (Page) view;
                previousPageFrameLayout.clearElements();

                if (previousPageFrameLayout != null) {
                    previousPageFrameLayout.removeAllViews();
                    previousPageFrameLayout.setVisibility(View.GONE);
                }

            }

            mPagesList.remove(previousPageWidgetIndex);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + previousPageWidgetIndex);


            View nextView = mPagesList.get(nextPageWidgetIndex);
            if (nextView instanceof Page) {
                Page nextPageFrameLayout = (Page) nextView;
                nextPageFrameLayout.clearElements();

                if (nextPageFrameLayout != null) {
                    nextPageFrameLayout.removeAllViews();
                    nextPageFrameLayout.setVisibility(View.GONE);
                }




            }
            mPagesList.remove(nextPageWidgetIndex);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + nextPageWidgetIndex);

        }
    }


}
