/*
 * Supplies Page views to a ViewPager, one per item of a list, building each page on first request
 * and caching it by position. instantiateItem asks getView for a page. On a cache miss getView
 * creates the page, caches it, and hands it to the visitor method that matches the item's runtime
 * type. It then evicts the pages three positions before and after. The activity type and the
 * optional extra object set through setExtra are passed on with every visitor call.
 */
package com.velbevel.activities.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.visitor.Visitor;
import com.velbevel.activities.widgets.Page;

import java.util.HashMap;
import java.util.List;

/**
 * Pages Adapter
 *
 * Holds the Page views
 *
 * Takes the list of json objects for the activities and populate them
 * in the view. Makes use of Visitor pattern to populate different activity views.
 *
 */
public class ActivitiesPagerAdapter<T> extends PagerAdapter {

    /**
     * Passed unchanged as the first argument of each visitor call.
     */
    final int activityType;
    private Visitor visitor;
    private Activity pagesActivity;
    private List<T> mPageJsonObjects;
    /**
     * Cache of built pages keyed by adapter position. getView returns an entry when one is
     * present, and performCleanup evicts the entries three positions away from the page just
     * built.
     */
    private HashMap<Integer, View> mPageLayoutsHashMap;
    private String bookId;
    private Object extraObject;


    public ActivitiesPagerAdapter(Activity context, Visitor visitor, List<T> pages, String bookId, int activityType) {
        this.visitor = visitor;
        this.pagesActivity = context;
        this.mPageJsonObjects = pages;
        this.bookId = bookId;
        mPageLayoutsHashMap = new HashMap<Integer, View>();
        this.activityType = activityType;
    }

    /**
     * Set extra objects for the activities
     *
     * @param extra: Extra params for the activities.
     *
     */
    public void setExtra(Object extra) {
        this.extraObject = extra;
    }

    @Override
    public int getCount() {
        return mPageJsonObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return object == view;
    }

    public T getItem(int position) {
        return mPageJsonObjects.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page still in the cache is returned as is, so the visitor is not called again for it.
        View view = getView(position, null, null);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view from the pager; the cache entry stays, so instantiateItem
        // can add the same page back later.
        container.removeView((View)object);
    }

    /**
     * Populate the page object
     *
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mPageLayoutsHashMap != null) {
            View pageLayout = mPageLayoutsHashMap.get(position);
            if (pageLayout != null) {
                return pageLayout;
            }
        }

        Page page = new Page(pagesActivity);
        if (mPageLayoutsHashMap != null) {
            mPageLayoutsHashMap.put(position, page);
        }

        // The item's runtime class picks the visitor call: the componentlevel list goes to visit,
        // and the puzzles and taptoplay lists go to visitV1. Any other type throws. extraObject is
        // read here, so a page built before setExtra keeps whatever value it was given then.
        if (mPageJsonObjects.get(position) instanceof PuzzlesList) {
            visitor.visit(activityType, page, position, (PuzzlesList) mPageJsonObjects.get(position), extraObject);
        } else if (mPageJsonObjects.get(position) instanceof com.velbevel.activities.model.puzzles.PuzzlesList) {
            visitor.visitV1(activityType, page, position, (com.velbevel.activities.model.puzzles.PuzzlesList) mPageJsonObjects.get(position), extraObject);
        } else if (mPageJsonObjects.get(position) instanceof com.velbevel.activities.model.taptoplay.PuzzlesList) {
            visitor.visitV1(activityType, page, position, (com.velbevel.activities.model.taptoplay.PuzzlesList) mPageJsonObjects.get(position), extraObject);
        } else {
            throw new IllegalStateException("getView: Check the type.");
        }

        // Runs after the new page is cached and filled; for position 5 it empties and evicts the
        // cached pages at 2 and 8.
        performCleanup(position);


        return page;
    }

    /**
     * Clean the page layout object when page is not available
     *
     * Clear all the page elements in the layout cache
     *
     * @param position: current page number.
     *
     */
    private void performCleanup(int position) {

        if (mPageLayoutsHashMap != null) {
            // Missing keys, for example -3 and 3 when position is 0, give null from get. They fail
            // the instanceof test, and remove does nothing for them.
            int i = position - 3;

            int j = position + 3;
            Page pageToBeDeleted = null;
            View view = mPageLayoutsHashMap.get(i);

            if (view instanceof Page) {
                pageToBeDeleted = (Page) view;
                // Empties the page's elements and child views and hides it before the cache drops
                // it.
                pageToBeDeleted.clearElements();
                pageToBeDeleted.removeAllViews();
                pageToBeDeleted.setVisibility(View.GONE);
            }

            mPageLayoutsHashMap.remove(i);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + i);

            view = mPageLayoutsHashMap.get(j);

            if (view instanceof Page) {
                pageToBeDeleted = (Page) view;
                pageToBeDeleted.clearElements();
                pageToBeDeleted.removeAllViews();
                pageToBeDeleted.setVisibility(View.GONE);
            }
            mPageLayoutsHashMap.remove(j);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + j);
        }
    }

}
