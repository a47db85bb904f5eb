/*
 * Shows the video dashboard: five tiles whose clicks go to category listings, the category
 * browser, the playlist dialog or a login screen, plus a badge counting video notifications. The
 * TV-mode tile checks the local favourites store first. With cached videos it opens the TV-mode
 * category at once; otherwise it fills the shared Request and fetches videos through an async
 * task, or from the database when offline. Results come back through the ResultCallBack methods,
 * which store the videos and then open the TV-mode category whether or not rows were added. Errors
 * open it too if a cache exists by then.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.asynctask.GetFavouriteAsyncTask;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.bulbulapplication.db.DbHelper;
import in.nortavan.bulbulapplication.db.DefaultContract;
import in.nortavan.bulbulapplication.fragments.PlaylistDialogFragment;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every tile and as the callback given to GetFavouriteAsyncTask,
 * so both the request and its answer are handled in this activity.
 */
public class NewVideosDashboardActivity extends BaseActivity implements View.OnClickListener, ResultCallBack {
    private LinearLayout myPlayListLayout;
    private LinearLayout myPopularLayout;
    private LinearLayout myNewLayout;
    private LinearLayout myExploreLayout;
    private LinearLayout bulbulTvModeLayout;
    /**
     * Used only in onResume, to count notifications of kind "categorized" and "video" for the
     * badge.
     */
    private DatabaseHelper helper;
    private TextView badgeTV;
    /**
     * Starts at 10, but makeRequest sets it to 0 in both of its branches before the request goes
     * out.
     */
    private int offSet = 10;
    /**
     * A single Request reused by every fetch; onClick and the helper methods change it in place,
     * so fields they don't set keep the values left by earlier calls.
     */
    private Request favourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because the lookups below, including those through the inherited content
        // view, rely on what the base class sets up.
        super.onCreate(savedInstanceState);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 suppresses the exit animation, matching the back-key path in
                // onBackPressed.
                overridePendingTransition(0, 0);
            }
        });

        helper = new DatabaseHelper(this);
        // The badge sits inside the inflated content view, not the activity's top-level header.
        badgeTV = (TextView) content.findViewById(R.id.badgeTVID);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);

        myPlayListLayout = (LinearLayout) content.findViewById(R.id.myplaylist_layout);
        myPopularLayout = (LinearLayout) content.findViewById(R.id.popular_layout);
        myNewLayout = (LinearLayout) content.findViewById(R.id.new_layout);
        myExploreLayout = (LinearLayout) content.findViewById(R.id.explore_layout);
        bulbulTvModeLayout = (LinearLayout) content.findViewById(R.id.bulbul_tv_mode_layout);

        myPlayListLayout.setOnClickListener(this);
        myPopularLayout.setOnClickListener(this);
        myExploreLayout.setOnClickListener(this);
        myNewLayout.setOnClickListener(this);
        bulbulTvModeLayout.setOnClickListener(this);

        // Created empty; the TV-mode branch of onClick fills it before the first fetch.
        favourite = new Request();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own header clicks first; ids other than the five tiles fall
        // through the switch with no action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.popular_layout:
                openCategoryScreen("Popular");
                break;

            case R.id.new_layout:
                openCategoryScreen("New");
                break;

            case R.id.explore_layout:
                Intent intent = new Intent(NewVideosDashboardActivity.this, VideosCategoryActivity.class);
                // Turning off the default animation lets the slide-up transition set just below be
                // the only one shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(in.nortavan.bulbulapplication.R.anim.push_up_in,
                        in.nortavan.bulbulapplication.R.anim.hold);
                break;

            case R.id.bulbul_tv_mode_layout:
                // Fetches only when the favourites store is empty. For example, with zero cached
                // videos a request for 200 items labelled "Tv" goes out and the result callback
                // opens the category screen; with one or more cached videos the network is skipped
                // and the screen opens directly.
                if (callServiceIfNoCache()) {
                    favourite.setCount(200);
                    favourite.setLabel("Tv");
                    favourite.setPublisherId("BulBul Apps");
                    favourite.setLanguage("english");
                    makeAllVideosRequest(true);
                } else {
                    openCategoryScreen("Bulbul TV Mode");
                }
                break;

            case R.id.myplaylist_layout:
                // A null or empty user_id means nobody is signed in; the login screen gets
                // screen_type 4, the same value getScreenType returns for this screen.
                String userId = mLoginHelper.getString("user_id", null);
                if (TextUtils.isEmpty(userId)) {
                    Intent loginIntent = new Intent(NewVideosDashboardActivity.this,
                            NewCommonLoginActivity.class);
                    loginIntent.putExtra("screen_type", 4);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(loginIntent);
                    overridePendingTransition(in.nortavan.bulbulapplication.R.anim.push_up_in,
                            in.nortavan.bulbulapplication.R.anim.hold);
                } else {
                    PlaylistDialogFragment dialog = new PlaylistDialogFragment();
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
                // Logged on both branches, whether the user went to login or to the playlist
                // dialog.
                setAnalyticsText("PlaylistTapped");
                break;
        }
    }

    /**
     * Maps the stored AGE preference "0", "1" or "2" (case-insensitive) to an age group; a missing
     * or any other value clears it. It also resets paging to offset 1, count 10.
     */
    private void setDetails(){
        favourite.setLabel("Tv");
        String age = NortavanUtils.getInstance().getFromSharedPreference(NewVideosDashboardActivity.this, "AGE");
        if(age != null && age.equalsIgnoreCase("0")){
            favourite.setAge_group("0-3");
        }else if(age!=null && age.equalsIgnoreCase("1")){
            favourite.setAge_group("4-7");
        } else if(age!=null && age.equalsIgnoreCase("2")){
            favourite.setAge_group("All");
        } else {
            favourite.setAge_group(null);
        }
        favourite.setOffset(1);
        favourite.setCount(10);
    }

    private void makeRequest(boolean isProgress, int size){
        // An empty or null age group falls back to "2" before sending.
        if(TextUtils.isEmpty(favourite.getAge_group())) {
            favourite.setAge_group("2");
        }
        favourite.setOffset(size);

        // Online, the async task reports to the callbacks. Offline, cached favourites for the
        // request's category are wrapped in a status-200 ResultObject, so onResultListener treats
        // both paths the same way. An empty offline cache triggers no callback and no navigation.
        if(Utils.isNetworkAvailable(this)) {
            offSet = 0;
            favourite.setOffset(offSet);
            new GetFavouriteAsyncTask(NewVideosDashboardActivity.this, this, favourite, isProgress).execute();
        }else{
            offSet = 0;
            favourite.setOffset(offSet);
            List<Favourite> favourites = DbManager.getInstance(this).getFavouritesByCategory(favourite.getCategory());
            if (favourites != null && !favourites.isEmpty()) {
                ResultObject resultObject = new ResultObject();
                resultObject.setStatusCode(200);
                resultObject.setStatusMessage("OK");
                resultObject.setResult(favourites);
                onResultListener(resultObject);
            }
        }
    }

    private void makeAllVideosRequest(boolean isProgress){
        // Same online/offline split as makeRequest, but offline it uses all cached favourite
        // videos regardless of category and leaves the offset untouched.
        if(Utils.isNetworkAvailable(this)) {
            new GetFavouriteAsyncTask(NewVideosDashboardActivity.this, this, favourite, isProgress).execute();
        }else{
            List<Favourite> favourites = DbManager.getInstance(this).getAllFavouriteVideos();
            if (favourites != null && !favourites.isEmpty()) {
                ResultObject resultObject = new ResultObject();
                resultObject.setStatusCode(200);
                resultObject.setStatusMessage("OK");
                resultObject.setResult(favourites);
                onResultListener(resultObject);
            }
        }
    }

    /**
     * True - if we have no cache
     * false - if we have cache
     */
    private boolean callServiceIfNoCache() {
        List<Favourite> favourites = DbManager.getInstance(this).getAllFavouriteVideos();
        // A null list and an empty list both count as "no cache".
        if (favourites == null) {
            return true;
        }
        return favourites.isEmpty();
    }

    private void openCategoryScreen(String category){
        // The same category string goes in as both "data" and "title_res_id"; the analytics bundle
        // adds it under CategoryName to the common user details.
        Intent catIntent = new Intent(NewVideosDashboardActivity.this, VideosByCategoryActivity.class);
        catIntent.putExtra("data", category);
        catIntent.putExtra("title_res_id", category);
        catIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(catIntent);
        overridePendingTransition(in.nortavan.bulbulapplication.R.anim.push_up_in,
                in.nortavan.bulbulapplication.R.anim.hold);
        Bundle param = Utils.getCommonUserDetails(NewVideosDashboardActivity.this);
        param.putString("CategoryName", category);
        setAnalyticsText("BulBulKidsTV_CategoryTapped", param);
    }

    @Override
    public void onResultListener(Object result) {
        if(result instanceof ResultObject) {
            ResultObject mResultObject = (ResultObject) result;
            // Only a non-empty ResultObject is written to the database; an insert failure is
            // logged and does not stop the navigation below.
            if(mResultObject.getResult()!=null && mResultObject.getResult().size()>0) {
                List<Favourite> mList;
                mList = mResultObject.getResult();
                try {
                    DbHelper.insertBooksOrVideosData(NewVideosDashboardActivity.this, mList);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try{
            // Reads back rows whose type column ends with "video" (pattern "%video", no trailing
            // wildcard), logging each title and url; a query failure is only logged.
            Uri CONTENT_URI = DefaultContract.Book.BOOKS_URI;
            Cursor cursor = getContentResolver().query(CONTENT_URI, null, "type" +
                     " LIKE ?", new String[]{"%" + "video"}, null);
            if(cursor != null) {
                List<Favourite> mFavList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Log.i("Favorite Fragment", cursor.getString(cursor.getColumnIndex("title")) + " - " +
                            cursor.getString(cursor.getColumnIndex("url")));
                    Favourite fav = DbHelper.toFavourite(cursor);
                    mFavList.add(fav);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached on every call, including a non-ResultObject or an empty result, so a successful
        // callback always leads to the TV-mode category.
        openCategoryScreen("Bulbul TV Mode");
    }

    @Override
    public void onResultListener(Object result, int requestCount) {
        //Just ignore this data
    }

    @Override
    public void onErrorListener(Object error) {
        // Re-checks the cache because it may have been filled since the tap; with no cache, a
        // non-null error is shown as a toast and a null error shows nothing.
        if(!callServiceIfNoCache()) {
            openCategoryScreen("Bulbul TV Mode");
        } else if(error != null){
            MyDialog.makeToast(this, error.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(homeBtnIV!=null) {
            homeBtnIV.setSelected(true);
        }
        setTitle("Videos");

        // Refreshed on every resume, so returning from another screen updates the badge; the count
        // is padded with spaces, and a count of zero hides the badge.
        int count = helper.getNotifications("categorized", "video").size();
        if (count != 0) {
            badgeTV.setText(" " + count + " ");
            badgeTV.setVisibility(View.VISIBLE);
        } else {
            badgeTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_video_dashboard;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_bulbul_tv_kids;
    }

    @Override
    public String getHeaderTitle() {
        return "Videos";
    }

    @Override
    protected int getScreenType() {
        return 4;
    }
}
