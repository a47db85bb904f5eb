/*
 * Supplies Page views to a standard Android adapter view, one per item of a list, building each
 * page on first request and caching it by position. getView checks the cache first. On a miss it
 * creates, caches and fills the page through the visitor's visit method, then evicts the pages
 * three positions before and after. Items other than the componentlevel PuzzlesList make getView
 * throw.
 */
package com.velbevel.activities.adapters;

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

/**
 * Pages Adapter
 *
 * Holds the Page views
 *
 * Takes the list of json objects for the activities and populate them
 * in the view. Makes use of Visitor pattern to populate different activity views.
 *
 */
public class PagesAdapter<T> extends BaseAdapter {

    private Visitor visitor;
    private Activity pagesActivity;
    private List<T> mPageJsonObjects;
    private HashMap<Integer, View> mPageLayoutsHashMap;

    private String bookId;
    private Object extraObject;

    public PagesAdapter(Activity context, Visitor visitor, List<T> pages, String bookId) {
        this.visitor = visitor;
        this.pagesActivity = context;
        this.mPageJsonObjects = pages;
        this.bookId = bookId;
        mPageLayoutsHashMap = new HashMap<Integer, View>();
    }

    /**
     * Set extra objects for the activities
     *
     * @param extra: Extra params for the activities.
     *
     */
    public void setExtraObject(Object extra) {
        this.extraObject = extra;
    }

    @Override
    public int getCount() {
        return mPageJsonObjects.size();
    }

    /**
     * True for the final index; with an empty list getCount is 0, so this matches position -1.
     */
    public boolean isLastPage(int position) {
        return (position == getCount() - 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns no data for any position; pages are built from the list directly in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Populate the page object
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView and parent are ignored; a cached page for this position is returned as is,
        // without calling the visitor again.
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

        if (mPageJsonObjects.get(position) instanceof PuzzlesList) {
            // The activity type is fixed at 0 here, and extraObject is whatever setExtraObject
            // last stored, or null if it was never called.
            visitor.visit(0, page, position, (PuzzlesList) mPageJsonObjects.get(position), extraObject);
        } else {
            throw new IllegalStateException("getView: Check the generic type - ActivityPage");
        }

        // For position 4 this clears and evicts the cached pages at 1 and 7.
        performCleanup(position);

        return page;
    }

    /**
     * Clean the page layout object when page is not available
     * Clear all the page elements in the layout cache
     *
     * @param position: current page number.
     *
     */
    private void performCleanup(int position) {

        if (mPageLayoutsHashMap != null) {
            // Positions outside the list or not cached give null from get, so the instanceof
            // checks skip them and remove does nothing.
            int i = position - 3;

            int j = position + 3;
            Page pageToBeDeleted = null;
            View view = mPageLayoutsHashMap.get(i);

            if (view instanceof Page) {
                pageToBeDeleted = (Page) view;
                if (pageToBeDeleted != null) {
                    // Empties elements and child views and hides the page before the cache drops
                    // it.
                    pageToBeDeleted.clearElements();
                    pageToBeDeleted.removeAllViews();
                    pageToBeDeleted.setVisibility(View.GONE);
                }
            }

            mPageLayoutsHashMap.remove(i);

            Log.i("PAGE", "Page FrameLayout -cleaned-" + i);

            view = mPageLayoutsHashMap.get(j);

            if (view instanceof Page) {
                pageToBeDeleted = (Page) view;
                if (pageToBeDeleted != null) {
                    pageToBeDeleted.clearElements();
                    pageToBeDeleted.removeAllViews();
                    pageToBeDeleted.setVisibility(View.GONE);
                }
            }
            mPageLayoutsHashMap.remove(j);
            Log.i("PAGE", "Page FrameLayout -cleaned-" + j);
        }
    }
}
