/*
 * Supplies one Page view for each JSON page object, building each Page the first time its position
 * is requested and caching it by position so later requests get the same instance. getView also
 * records the requested position in GlobalClass.currentPage. getTryBooks inflates a screen whose
 * button either sets the parental-check action on PageActivity and shows a ParentalCheckDialog
 * when online, or shows a connection-failure toast. performCleanup clears and removes the cached
 * pages exactly three positions before and after a given page.
 */
package com.velbevel.bulbul.activity;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.parentialcheck.ParentalCheckDialog;
import com.velbevel.bulbul.parentialcheck.ParentialConstants;
import quamerex.util.GlobalClass;
import com.velbevel.bulbul.util.factory.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PagesAdapter extends BaseAdapter {

    /**
     * Holds every Page built, in the order built; performCleanup does not remove pages from it.
     */
    public List<View> viewsList = new ArrayList<View>();
    private ArrayList<JSONObject> mPageJsonObjects;
    private PageActivity pagesActivity;
    private HashMap<Integer, View> mPageLayoutsHashMap;
    private String bookId;

    public PagesAdapter(PageActivity pagesActivity, ArrayList<JSONObject> mPageJsonObjects, String bookId) {
        this.pagesActivity = pagesActivity;
        this.mPageJsonObjects = mPageJsonObjects;
        this.bookId = bookId;
        mPageLayoutsHashMap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        // The count is the size of the JSON page list, whatever number of pages is cached.
        return mPageJsonObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position not built yet or already removed by performCleanup.
        return mPageLayoutsHashMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int currentPage, View convertView, ViewGroup parent) {

        // Set on every call, including cache hits, so it holds the most recently requested
        // position.
        GlobalClass.currentPage = currentPage;

        if (mPageLayoutsHashMap != null) {

            View layoutPage = mPageLayoutsHashMap.get(currentPage);
            if (layoutPage != null) {
                return layoutPage;
            }
        }

        // convertView is ignored, and a fresh Page is built and cached for each uncached position.
        View page = new Page(pagesActivity, mPageJsonObjects.get(GlobalClass.currentPage), bookId);
        viewsList.add(page);
        mPageLayoutsHashMap.put(currentPage, page);

        return page;
    }

    @NonNull
    private View getTryBooks() {
        View page;
        page = LayoutInflater.from(pagesActivity).inflate(R.layout.share_library_layout, null);

        View upgradeButton = page.findViewById(R.id.try_free_books);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is stored statically on PageActivity before the dialog is shown.
                if (ParentialConstants.checkConnectivity(pagesActivity.getApplicationContext())) {
                    ParentalCheckDialog parentalCheckDialog = new ParentalCheckDialog(pagesActivity, pagesActivity);
                    if (parentalCheckDialog != null) {
                        ParentialConstants.ParentalCheckAction action = ParentialConstants.ParentalCheckAction.THIRTY_PLUS_DOWNLOAD_LAST_PAGE;
                        PageActivity.setmParentalCheckAction(action);
                        parentalCheckDialog.show();
                    }
                } else {
                    PageActivity.showToast(pagesActivity, pagesActivity.getResources()
                            .getString(R.string.internet_connection_fail));
                }
            }
        });
        return page;
    }

    @SuppressWarnings("unused")
    private void performCleanup(int currentPage) {

        if (mPageLayoutsHashMap != null) {

            // Example: for page 5 it clears pages 2 and 8, while pages 3, 4, 6 and 7 stay cached.
            int previousPage = currentPage - 3;
            int nextPage = currentPage + 3;

            //clear previous layout
            View prevPageFrame = mPageLayoutsHashMap.get(previousPage);
            if (prevPageFrame instanceof Page) {
                Page pFrame = (Page) prevPageFrame;
                if (pFrame != null) {
                    pFrame.clearElements();
                    pFrame.removeAllViews();
                    pFrame.setVisibility(View.GONE);
                }
            }
            // Runs even when nothing was cached at that position, because removing an absent key
            // from a HashMap does nothing.
            mPageLayoutsHashMap.remove(previousPage);
            Log.i("PAGE", "Page FrameLayout -cleaned-" + previousPage);

            //clear next layout
            View nextPageFrame = mPageLayoutsHashMap.get(nextPage);
            if (nextPageFrame instanceof Page) {
                Page nFrame = (Page) nextPageFrame;
                if (nFrame != null) {
                    nFrame.clearElements();
                    nFrame.removeAllViews();
                    nFrame.setVisibility(View.GONE);
                }
            }
            mPageLayoutsHashMap.remove(nextPage);
            Log.i("PAGE", "Page FrameLayout -cleaned-" + nextPage);
        }
    }
}
