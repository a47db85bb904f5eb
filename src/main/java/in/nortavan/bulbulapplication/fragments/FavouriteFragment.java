/*
 * Shows a category's videos in a grid, loading them ten at a time from the network through
 * GetFavouriteAsyncTask or, with no network, from the local database through DbManager. Every page
 * of results goes to onResultListener, which saves it to the database, caches the first page under
 * a key built from the category, appends it to favouriteList and refreshes the grid adapter. The
 * offSet field drives paging: zero means a first page that replaces the list, and onScroll moves
 * it to the count of items already shown. A tap on an item starts PlayerActivity once the network
 * or a downloaded file is confirmed, and a REFRESH_SCREEN broadcast reloads from the first page.
 */
package in.nortavan.bulbulapplication.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.activity.BaseActivity;
import in.nortavan.bulbulapplication.activity.PlayerActivity;
import in.nortavan.bulbulapplication.activity.VideosByCategoryActivity;
import in.nortavan.bulbulapplication.activity.YouTubeActivity;
import in.nortavan.bulbulapplication.adapters.FavouriteAdapter;
import in.nortavan.bulbulapplication.asynctask.GetFavouriteAsyncTask;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.bulbulapplication.db.DbHelper;
import in.nortavan.bulbulapplication.db.DefaultContract;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.SwipeDetector;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible to display list of favourites
 */

public class FavouriteFragment extends Fragment implements ResultCallBack, OnEventListener,
         AbsListView.OnScrollListener,View.OnClickListener, AdapterView.OnItemClickListener {

    private String categoryName;
    /**
     * Key under which the category name is read from the arguments and under which a Favourite is
     * passed to the started activities.
     */
    private String PARAM = "DATA";
    /**
     * Query sent to GetFavouriteAsyncTask; its category, age group, offset and count are filled in
     * by onCreateView, setDetails and makeRequest.
     */
    private Request favourite;
    private List<Favourite> favouriteList;
    private ListView favouriteListView;
    private GridView favouriteGridView;
    private TextView favouriteTV;
    private LinearLayout fragmentLL;
    private int currentOrientation;
    private int mLastFirstVisibleItem;
    private RelativeLayout tutorialRL;
    private boolean homePageLaunch;
    /**
     * Item count at the last scroll-triggered request; -1 means none yet. Because onScroll only
     * requests when the count differs from this value, each page end asks for the next page only
     * once.
     */
    private int totalItemCount = -1;
    private String assetIdsStr;
    /**
     * Whether the last makeRequest went to the network; a change in either direction resets paging
     * to offset 0.
     */
    private boolean isOnline = true;
    /**
     * Offset of the page being requested; 0 makes onResultListener clear the list and refresh the
     * cache.
     */
    private int offSet = 0;
    /**
     * Prefix of the cache key; the category name is appended, so each category keeps its own first
     * page.
     */
    private static final String FAV_RESPONSE = "videos_list_";
    private CacheHelper<ResultObject> mCacheHelper;
    private boolean isHomePageLaunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache must exist before onCreateView reads it and before onResultListener writes to
        // it.
        mCacheHelper = new CacheHelper<>(getActivity(), ResultObject.class);
        if (savedInstanceState != null) {
            // Restores the list saved by onSaveInstanceState, which only saves it when it is not
            // empty.
            favouriteList = (List<Favourite>)savedInstanceState.getSerializable("LIST");
        }

        // Guarantees a non-null list, because both adapters and onResultListener work on this same
        // instance.
        if (favouriteList == null) {
            favouriteList = new ArrayList<Favourite>();
        }

        Bundle bundle = getArguments();

        if (bundle != null) {
            categoryName = bundle.getString(PARAM);
            assetIdsStr = bundle.getString("asset_ids");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first one.
        Utils.startDownload(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        // The Play All button is only shown inside VideosByCategoryActivity, and its clicks go to
        // that activity, which must implement View.OnClickListener for the cast to succeed.
        if (getActivity() instanceof VideosByCategoryActivity) {
            view.findViewById(R.id.txt_play_all).setVisibility(View.VISIBLE);
            view.findViewById(R.id. txt_play_all).setOnClickListener(((View.OnClickListener) getActivity()));
        }

        // REFRESH_SCREEN broadcasts reload the first page through makeRequest.
        registerReceiver();

        favourite = new Request();
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryName = bundle.getString(PARAM);
        }

        currentOrientation = getResources().getConfiguration().orientation;

        if (!TextUtils.isEmpty(categoryName)) {
            favourite.setCategory(categoryName);
        }

        favouriteTV = (TextView) view.findViewById(R.id.favouriteTV);
        tutorialRL = (RelativeLayout) view.findViewById(R.id.tutorialRL);
        fragmentLL = (LinearLayout) view.findViewById(R.id.fragmentLL);

        // On the very first launch the flag is not yet true, so sound effects and background music
        // are switched on and started once, and the flag is then stored. Because this happens
        // before refreshApi, that call already sees the flag set and sends the request.
        homePageLaunch = Boolean.parseBoolean(NortavanUtils.getInstance().
                getFromSharedPreference(getActivity(),
                        "APP_LAUNCH_FIRST_TIME"));

        if (!homePageLaunch) {
            NortavanUtils.getInstance().saveToSharedPreference(getActivity(),
                    "SOUND_EFFECTS", true);

            NortavanUtils.getInstance().saveToSharedPreference(getActivity(),
                    "BG_MUSIC", true);
            BulBulApplication.getInstance().playBackGroundAudioFile();

            NortavanUtils.getInstance().saveToSharedPreference(getActivity(),
                    "APP_LAUNCH_FIRST_TIME",true);
        }

        // Flags the pushed asset ids in any list restored from saved state.
        if (assetIdsStr != null && !TextUtils.isEmpty(assetIdsStr)) {
            shuffleList();
        }

        favouriteListView = (ListView) view.findViewById(R.id.favouriteListView);
        favouriteGridView = (GridView) view.findViewById(R.id.favouriteGridView);

        int orientation = getResources().getConfiguration().orientation;

        int numColums = getResources().getInteger(R.integer.num_columns);

        favouriteGridView.setNumColumns(numColums);

        // Both views get adapters over the same favouriteList, so appending to that list changes
        // the data behind both.
        favouriteListView.setAdapter(new FavouriteAdapter(getActivity(), 1000,
                favouriteList, FavouriteFragment.this));

        favouriteGridView.setAdapter(new FavouriteAdapter(getActivity(), 1000,
                favouriteList, FavouriteFragment.this));

        favouriteGridView.setVisibility(View.VISIBLE);

        favouriteListView.setBackgroundColor(getResources().getColor(R.color.black));

        favouriteListView.setOnScrollListener(this);

        favouriteGridView.setOnScrollListener(this);

        tutorialRL.setOnClickListener(this);


        favouriteListView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(getActivity(), R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(getActivity(), R.raw.swipe_down);
            }
        });


        favouriteGridView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(getActivity(), R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(getActivity(), R.raw.swipe_down);
            }
        });

        // Only an empty list triggers a load; a list restored after rotation is shown without a
        // new request.
        if (favouriteList.size() == 0) {
            refreshApi();
        }


        // While nothing has been loaded yet, the cached first page of this category is shown
        // through the same path as a network result. With no network, makeRequest may already have
        // filled the list from the database, and then the cache is skipped.
        if (mCacheHelper.getCache() != null && favouriteList.isEmpty()) {
            if (!TextUtils.isEmpty(categoryName)) {
                ResultObject result = mCacheHelper.getObject(FAV_RESPONSE+categoryName);
                if (result != null) {
                    onResultListener(result);
                }
            }
        }
        favouriteListView.setOnItemClickListener(this);
        favouriteGridView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Marks, never clears, the new flag of each item whose id is one of the comma-separated
     * assetIdsStr.
     */
    private void shuffleList() {
        List<String> pushed = Arrays.asList(assetIdsStr.split(","));
        for (Favourite bean : favouriteList) {
            if (pushed.contains(bean.getId())) {
                bean.setNewItem(true);
            }
        }
    }
    public List<Favourite> getFavouriteList() {
        return favouriteList;
    }

    public void setFavouriteList(List<Favourite> favouriteList) {
        this.favouriteList = favouriteList;
    }

    /**
     * This Method is responsible to register receiver to get broadcast
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_SCREEN");
        // The action is the app's own, so the receiver is not exported (required from Android 14).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            offSet = 0;
            FavouriteFragment.this.totalItemCount = -1;
            makeRequest(true,offSet);
        }
    };

    /**
     * Fills the request from the stored AGE preference: "0" gives "0-3", "1" gives "4-7", "2"
     * gives "All", and any other value or a missing one gives null. The page size of 10 matches
     * the threshold onScroll checks before paging.
     */
    private void setDetails() {
        favourite.setLabel("Tv");

        String ageGroup = NortavanUtils.getInstance().
                getFromSharedPreference(getActivity(), "AGE");

        if (ageGroup != null && ageGroup.equalsIgnoreCase("0")) {

            favourite.setAge_group("0-3");

        } else if (ageGroup != null && ageGroup.equalsIgnoreCase("1")) {

            favourite.setAge_group("4-7");
        } else if (ageGroup != null && ageGroup.equalsIgnoreCase("2")) {

            favourite.setAge_group("All");
        } else {

            favourite.setAge_group(null);
        }

        // This offset is overwritten by makeRequest, which always sets the offset it is given.
        favourite.setOffset(1);
        favourite.setCount(10);
    }

    /**
     * Sends the first request only after the first-launch flag has been stored; before that
     * nothing is loaded.
     */
    public void refreshApi(){
        setDetails();
        homePageLaunch = Boolean.parseBoolean(NortavanUtils.getInstance().
                getFromSharedPreference(getActivity(), "APP_LAUNCH_FIRST_TIME"));
        if (homePageLaunch) {
            makeRequest(true,offSet);
        }
    }

    /**
     * With a network the request goes to GetFavouriteAsyncTask with this fragment as callback;
     * without one, the database rows for the category are wrapped in a 200 ResultObject and passed
     * to onResultListener directly. In the offline case nothing happens when the database has no
     * rows.
     */
    private void makeRequest(boolean progress, int offset) {

        // A null or empty age group is replaced with "2" before sending.
        if (TextUtils.isEmpty(favourite.getAge_group())) {
            favourite.setAge_group("2");
        }
        favourite.setOffset(offset);
        if (Utils.isNetworkAvailable(getActivity())) {
            // Returning from offline restarts at offset 0, so the network page replaces the
            // database rows instead of being appended to them.
            if(!isOnline) {
                offSet = 0;
                favourite.setOffset(offSet);
                isOnline = true;
            }
            new GetFavouriteAsyncTask(getActivity(), this, favourite, progress).execute();
        }else{


            // Going offline also restarts at 0, so the database rows replace what was loaded
            // online.
            if(isOnline) {
                offSet = 0;
                favourite.setOffset(offSet);
                isOnline = false;
            }

            List<Favourite> favouriteDBList = DbManager.getInstance(getActivity()).
                    getFavouritesByCategory(favourite.getCategory());
            if(favouriteDBList!=null && !favouriteDBList.isEmpty()) {
                ResultObject resultObject = new ResultObject();
                resultObject.setStatusCode(200);
                resultObject.setStatusMessage("OK");
                resultObject.setResult(favouriteDBList);
                onResultListener(resultObject);
            }
        }
    }

    @Override
    public void onResultListener(Object object) {

        if (object instanceof ResultObject) {

            ResultObject result = (ResultObject) object;

            // A non-empty page is stored in the database first; a failure there is only printed
            // and does not stop the page from being shown.
            if (result.getResult() != null && result.getResult().size() > 0) {

                List<Favourite> list = result.getResult();
                try {
                    DbHelper.insertBooksOrVideosData(getActivity(),list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Offset 0 means a first page, for example after a refresh broadcast or a network
                // change, so the old items are cleared and this page becomes the cached copy. For
                // later offsets such as 10 the page is appended and the cache is left as it was.
                if (offSet == 0) {
                    favouriteList.clear();
                    mCacheHelper.putObject(FAV_RESPONSE + categoryName, result);
                }
                favouriteList.addAll(list);

                if (favouriteList.size() > 0) {
                    // New items are flagged again after each page, since pushed ids may arrive in
                    // later pages.
                    if (assetIdsStr != null && !TextUtils.isEmpty(assetIdsStr)) {
                        shuffleList();
                    }

                    favouriteTV.setVisibility(View.GONE);

                    favouriteGridView.setVisibility(View.VISIBLE);

                    // Only the grid's adapter is updated and told to redraw.
                    FavouriteAdapter adapter = (FavouriteAdapter) favouriteGridView.getAdapter();

                    adapter.setFavouriteArrayList(favouriteList);

                    adapter.setCategoryName(categoryName);

                    adapter.notifyDataSetChanged();

                } else {
                    favouriteTV.setVisibility(View.VISIBLE);

                    favouriteListView.setVisibility(View.GONE);

                    favouriteGridView.setVisibility(View.GONE);
                }

            } else if(result.getResult()==null){

                favouriteTV.setVisibility(View.VISIBLE);

                favouriteListView.setVisibility(View.GONE);
            }
            }

        // Reads every stored row whose type ends in "video" and logs its title and url; the list
        // built here is local and is dropped when the method returns.
        try {
            Uri uri =  DefaultContract.Book.BOOKS_URI;
            Cursor cursor =  getActivity().getContentResolver().query(uri, null,"type LIKE ?",  new String[]{"%" + "video" }, null);

            if (cursor != null) {

                cursor.moveToFirst();
                List<Favourite> favouriteList = new ArrayList<Favourite>();
                while (!cursor.isAfterLast()) {
                    Log.i("Favorite Fragment", cursor.getString(cursor.getColumnIndex("title")) + " - " + cursor.getString(cursor.getColumnIndex("url")));
                    Favourite f = DbHelper.toFavourite(cursor);
                   favouriteList.add(f);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }


    @Override
    public void onResultListener(Object object, int requestCode) {

    }

    /**
     * Any non-null error object is shown to the user as a toast of its string form.
     */
    @Override
    public void onErrorListener(Object object) {

        if (object != null) {

            MyDialog.makeToast(getActivity(), object.toString());
        }
    }

    @Override
    public void onEventListener(int id) {

    }

    /**
     * Called by FavouriteAdapter for clicks on an item's image area; it pauses the background
     * music and opens the video full screen in YouTubeActivity along with the category name.
     */
    @Override
    public void onEventListener(int id,Object object) {

        if (id == R.id.imageViewLL && object != null) {

            BulBulApplication.getInstance().pauseBackGroundMusic();

            Favourite favourite = (Favourite) object;
            Intent intent = new Intent(getActivity(), YouTubeActivity.class);
            intent.putExtra("force_fullscreen",true);
            intent.putExtra("fables",categoryName);
            intent.putExtra(PARAM, favourite);
            getActivity().startActivity(intent);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Pages only while online and once at least one full page of 10 is shown. For example, with 10
     * items, first visible 6 and 4 visible, 6 + 4 >= 10 and 10 differs from the stored -1, so the
     * offset becomes 10 and the next page is requested. Later scroll events at that same count of
     * 10 send nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(!isOnline) {
            return;
        }
        if (totalItemCount >= 10) {
            if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
                if (this.totalItemCount != totalItemCount) {
                    this.totalItemCount = totalItemCount;
                    offSet = this.totalItemCount;
                    makeRequest(true,offSet);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Hiding the tutorial overlay also runs refreshApi, which sends a request when the
        // first-launch flag is set.
        if (id == R.id.tutorialRL) {
            tutorialRL.setVisibility(View.GONE);

            homePageLaunch = Boolean.parseBoolean(NortavanUtils.getInstance().
                    getFromSharedPreference(getActivity(),
                            "APP_LAUNCH_FIRST_TIME"));
            refreshApi();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (favouriteList.size() > 0) {
            // The cast requires favouriteList to be an ArrayList, which holds for the list created
            // in onCreate.
            outState.putSerializable("LIST", (ArrayList<Favourite>) favouriteList);
        }
    }

    @Override
    public void onDestroy() {
        if (myReceiver != null) {
            // Unregisters the receiver that onCreateView registered; myReceiver is set when the
            // field is created, so the check always passes.
            getActivity().unregisterReceiver(myReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

        // Opens the tapped item in PlayerActivity full screen, pausing the background music first.
        // A null or http(s) link is played from a downloaded file when the item is offline, and
        // needs a saved FileMeta for that. Otherwise it needs a network, as any other link always
        // does. Every failed check shows a toast and returns before the activity starts.
        BulBulApplication.getInstance().pauseBackGroundMusic();

        Favourite favourite = (Favourite) parent.getItemAtPosition(position);



        FileMeta meta = DbManager.getInstance(getActivity()).getFileMetaById(favourite.getId());

        Intent intent = new Intent(getActivity(), PlayerActivity.class);


        String sourceLink = favourite.getVideo_link();

        intent.putExtra("analytics_data", prepareAnalytics(favourite.getTitle(), categoryName));

        intent.putExtra("event_name", "VideoContent");



        if (sourceLink == null || sourceLink.startsWith("http") || sourceLink.startsWith("https"))


        {
            if (favourite.isOffline()) {

                if (meta == null) {
                    MyDialog.makeToast(getActivity(), getResources().getString(R.string.file_not_downloaded));
                    return;
                } else {
                    intent.putExtra("FILE_META", meta);
                }
            } else {

                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.putExtra(PARAM, favourite);
            }
        } else {

            intent.putExtra(PARAM, favourite);

            if (!Utils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                return;
            }

        }

        intent.putExtra("force_fullscreen",true);
        intent.putExtra("fables",categoryName);

        getActivity().startActivity(intent);

        // The analytics event is recorded only after the player was actually started, since every
        // failed check above has already returned.
        Bundle bundle = Utils.getCommonUserDetails((BaseActivity) getActivity());
        bundle.putString("VideoName", favourite.getTitle());
        bundle.putString("CategoryName", favourite.getCategory_name());
        ((BaseActivity)getActivity()).setAnalyticsText("VideoByCategory_VideoTapped", bundle);


    }

    /**
     * Builds the analytics extras for PlayerActivity from the video title and this fragment's
     * category.
     */
    private Bundle prepareAnalytics(String videoName, String catName) {

        Bundle params = new Bundle();
        params.putString("VideoName", videoName);
        params.putString("CategoryName", catName);
        return params;
    }
}
