/*
 * Shows the reading categories as a grid of icons with notification badges, and opens the books of
 * a category when its cell is tapped. The grid is filled first from the category list held by the
 * application, then from a cached CategoryIconResponse, then from a fresh GetCategoryIconAsyncTask
 * result when the network is up. The cached and fresh results both go through onResultListener,
 * which caches the response and refills the adapter. Badges come from stored notifications:
 * notiList is loaded in onCreate before any getCategoryList call, which matches them to categories
 * in badgeCountsList. The adapter reads that map when binding cells, and onItemClick removes a
 * category's entry once its asset ids are passed on.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.smacx.login.LoginHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.AbstractBaseAdapter;
import in.nortavan.bulbulapplication.adapters.AbstractViewHolder;
import in.nortavan.bulbulapplication.asynctask.GetCategoryIconAsyncTask;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.CategoryIconResponse;
import in.nortavan.bulbulapplication.utils.CategoryIconResult;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.List;
import java.util.TreeMap;

public class ReadingCategoryActivity extends BaseActivity implements View.OnClickListener,
        OnEventListener,SharedPreferences.OnSharedPreferenceChangeListener, ResultCallBack, AdapterView.OnItemClickListener {
    /**
     * Key under which the latest category response is written by onResultListener and read back in
     * onCreate.
     */
    private static final String CACHE_KEY = "reading_category";
    private View emptyView;
    private GridView gridView;
    /**
     * Created at most once per activity instance, because onCreate checks for null before building
     * it.
     */
    private GetCategoryIconAsyncTask categoryIconAsyncTask;
    private InteractiveBooksListAdapter interactiveBooksListAdapter;
    private CacheHelper<CategoryIconResponse> mCacheHelper;
    /**
     * Each inner list is one category; its first element supplies the name and icon shown in the
     * grid.
     */
    private List<List<CategoryIconResult>> categoryList;
    private boolean homePageLaunch;
    private LoginHelper mLoginHelper;
    private DatabaseHelper helper;
    /**
     * Category name mapped to that category's stored notifications. A TreeMap compares keys
     * case-sensitively, so lookups must use the exact name from the category's first item.
     */
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList = new TreeMap<>();
    /**
     * Stored notifications for "categorized"/"story"; getCategoryList iterates this, so it has to
     * be loaded before that method first runs.
     */
    List<NotificationOneSignal> notiList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingCategoryActivity.this.finish();
                ReadingCategoryActivity.this.overridePendingTransition(0,0);

            }
        });


        helper = new DatabaseHelper(ReadingCategoryActivity.this);
        // Must come before the adapter is filled below, since getCategoryList walks notiList.
        notiList = helper.getNotifications("categorized", "story");


        mCacheHelper = new CacheHelper<>(this,CategoryIconResponse.class);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        gridView = (GridView) content.findViewById(R.id.gridView);
        emptyView = content.findViewById(R.id.emptyView);

        // Column count comes from resources, so it can differ by screen configuration; it is
        // applied to the grid further down.
        int numColumns = getResources().getInteger(R.integer.num_columns);
        NortavanImage.getInstance().verifyStoragePermissions(this);
        mLoginHelper = new LoginHelper(this);
        /*playing background music*/
        BulBulApplication.getInstance().playBackGroundAudioFile();
        /*Getting List of books*/
        categoryList = BulBulApplication.getInstance().getBooksCategoryIconList();
        /*Getting first time launching from sharedpreference*/
        homePageLaunch = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(ReadingCategoryActivity.this, "APP_LAUNCH_FIRST_TIME"));
        /* if first time geting in to Home Page */
        if (!homePageLaunch) {
            /* setting sound effect on */
            NortavanUtils.getInstance().saveToSharedPreference(ReadingCategoryActivity.this, "SOUND_EFFECTS", true);
            /* setting background music on */
            NortavanUtils.getInstance().saveToSharedPreference(ReadingCategoryActivity.this, "BG_MUSIC", true);
            /* playing background music on */
            BulBulApplication.getInstance().playBackGroundAudioFile();
            /* setting first time launch true for not the following time */
            NortavanUtils.getInstance().saveToSharedPreference(ReadingCategoryActivity.this, "APP_LAUNCH_FIRST_TIME", true);
        }
        // Paired with the unregister call in onDestroy; the listener body itself does nothing.
        mLoginHelper.getPrefs().registerOnSharedPreferenceChangeListener(this);

        interactiveBooksListAdapter = new InteractiveBooksListAdapter(this);
        gridView.setAdapter(interactiveBooksListAdapter);

        // Showing the in-memory list first lets the grid have content before the cache or network
        // answers.
        interactiveBooksListAdapter.addItems(getCategoryList(categoryList));

        // A cached response is replayed through the same callback as a network result, so it also
        // updates the application list and re-caches itself.
        CategoryIconResponse response = mCacheHelper.getObject(CACHE_KEY);
        if (response!=null) {
            onResultListener(response);
        }

        if (Utils.isNetworkAvailable(this)) {
            if (categoryIconAsyncTask==null) {
                // The third argument is whether no in-memory categories existed at start; the
                // result comes back to this activity's onResultListener or onErrorListener.
                categoryIconAsyncTask = new GetCategoryIconAsyncTask(this, this, categoryList.isEmpty(), true);
                categoryIconAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
            }
        } else {
            // Offline, only the in-memory and cached categories are shown.
            showToast(R.string.network_error);
        }

        gridView.setNumColumns(numColumns);
        gridView.setOnItemClickListener(this);


    }

    @Override
    public String getHeaderTitle() {
        return "Reading";
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_interactive_books;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity__grid_layout;
    }

    /* collects the notifications per category, matched against the first item of each category list */
    private List<List<CategoryIconResult>> getCategoryList(List<List<CategoryIconResult>> categoryLists) {
        // Each notification with a category is compared, ignoring case, to the first item of every
        // category list, and a match stores that category's notifications under the item's own
        // name. For example, notifications "animals" and "Animals" with a category named "Animals"
        // leave one key, "Animals", replaced on the second match. Every inner list must have at
        // least one element. Entries are only added or replaced here, never removed, and the input
        // list is returned unchanged.
        for (NotificationOneSignal signal : notiList) {
            if (signal.getCategory() != null) {
                for (List<CategoryIconResult> books : categoryLists) {
                    CategoryIconResult result = books.get(0);
                    if (result.getName().equalsIgnoreCase(signal.getCategory()))
                        badgeCountsList.put(result.getName(), helper.getCategoryNotifications(signal.getCategory(), "story"));
                }
            }
        }

        return categoryLists;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        mLoginHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        /*Capturing the time spent on this screen when activity is destroyed*/
        Bundle bundle = Utils.getCommonUserDetails(this);
        // Time on screen is the difference between now and startTime, formatted by
        // Utils.getSessionTime.
        bundle.putString("Time", Utils.getSessionTime(System.currentTimeMillis()-startTime));
        setAnalyticsText("Reading_Duration", bundle);
    }

    /* click listener for differernt views */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The lock sound plays only when SOUND_EFFECTS parses as true. GrownUpActivity opens
            // in either case.
            case R.id.lockLL:
                Utils.setAnalyticsText(ReadingCategoryActivity.this, getResources().getString(R.string.settings_tapped));
                boolean isSoundOn = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(ReadingCategoryActivity.this, "SOUND_EFFECTS"));
                /* false means sound is off true means is on */
                if (isSoundOn)
                    BulBulApplication.getInstance().playAudioFile(ReadingCategoryActivity.this, R.raw.lock);
                Intent grownUpIntent = new Intent(getApplicationContext(), GrownUpActivity.class);
                startActivity(grownUpIntent);
                break;
        }

    }

    @Override
    public void onEventListener(int id) {
        // The "yes" answer pauses music and calls BaseActivity's back handling directly, which
        // skips this class's onBackPressed override and its zero transition.
        if (id == R.id.yesLL) {
            Utils.setAnalyticsText(ReadingCategoryActivity.this, getResources().getString(R.string.yes_tapped));
            BulBulApplication.getInstance().pauseBackGroundMusic();
            super.onBackPressed();
        } else {
            Utils.setAnalyticsText(ReadingCategoryActivity.this, getResources().getString(R.string.no_tapped));
        }

    }

    @Override
    public void onEventListener(int id, Object object) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home button may be absent, so it is checked before selecting.
        if (homeBtnIV != null) {
            homeBtnIV.setSelected(true);
        }

        setTitle(getHeaderTitle());
        if (interactiveBooksListAdapter != null) {
            // Rebinding on resume lets badges reflect entries removed from badgeCountsList by an
            // earlier tap.
            interactiveBooksListAdapter.notifyDataSetChanged();
        }


    }

    @Override
    protected String getScreenName() {
        return "InteractiveBooks";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2000 is handled, whatever the result code; it restarts background
        // music and logs an exit event.
        if (requestCode == 2000) {
            BulBulApplication.getInstance().playBackGroundAudioFile();
            Bundle bundle = new Bundle();
            Utils.setAnalyticsBundleParameters(ReadingCategoryActivity.this, getResources().getString(R.string.exit_tapped), bundle);
        }

    }

    @Override
    public void onResultListener(Object result, int requestCode) {

    }

    @Override
    public void onResultListener(Object result) {
        if (result instanceof CategoryIconResponse) {
            CategoryIconResponse response = (CategoryIconResponse) result;
            // The response is cached before the size check, so an empty result is also stored and
            // replayed on the next start.
            mCacheHelper.putObject(CACHE_KEY, response);
            // Only a non-empty result replaces the application's list and is given to the adapter.
            if (response.getResult()!= null && response.getResult().size()>0) {
                List<List<CategoryIconResult>> lists = response.getResult();
                BulBulApplication.getInstance().setBooksCategoryIconList(lists);
                interactiveBooksListAdapter.addItems(getCategoryList(lists));
            }

            // The empty view is updated only when a response arrives, not after the initial
            // in-memory fill.
            if (interactiveBooksListAdapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onErrorListener(Object error) {
        // categoryList is the list captured in onCreate and is not updated by onResultListener, so
        // the toast shows whenever that initial list was empty, even if a cached response has
        // since filled the grid.
        if (categoryList!=null)
        if (categoryList.isEmpty()) {
            showToast(getString(R.string.api_error_message));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped category's name is sent as both the category name and the title extra.
        String categoryName = interactiveBooksListAdapter.getItem(position).get(0).getName();
        Intent readingBooksByCategoryIntent = new Intent(this, ReadingBooksByCategoryActivity.class);
        readingBooksByCategoryIntent.putExtra("category_name", categoryName);
        readingBooksByCategoryIntent.putExtra("title_res_id",categoryName);
        readingBooksByCategoryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Asset ids of the category's notifications are joined with commas and the trailing comma
        // is cut off. For example, "12" and "5,7" become "12,5,7," and then "12,5,7". After that
        // the notifications are updated in the database and the map entry is removed, so the badge
        // is gone on return.
        if (badgeCountsList.containsKey(categoryName)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (NotificationOneSignal signal: badgeCountsList.get(categoryName)) {
                stringBuffer.append(signal.getAsset_ids()+",");
            }
            if (!stringBuffer.toString().isEmpty()) {
                String assets = stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
                readingBooksByCategoryIntent.putExtra("asset_ids", assets);
                helper.updateNotification("category_name", categoryName);
                badgeCountsList.remove(categoryName);
            }

        }
        startActivity(readingBooksByCategoryIntent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        Bundle bundle = Utils.getCommonUserDetails(this);
        bundle.putString("CategoryName", categoryName);
        setAnalyticsText("Reading_CategoryTapped", bundle);
    }

    @Override
    public void onBackPressed() {
        // Leaves without a transition animation.
        super.onBackPressed();
        overridePendingTransition(0,0);

    }

    class InteractiveBooksViewHolder extends AbstractViewHolder {

        private TextView titleView;
        private ImageView image;

        /**
         * Read directly by the adapter as a field, since there is no getter for it.
         */
        private TextView badgeTV;

        public InteractiveBooksViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.textView);
            image = (ImageView) view.findViewById(R.id.imageView);
            badgeTV = (TextView) view.findViewById(R.id.badgeTVID);
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }


    /**
     * Each item is a whole category list, and a cell binds only its first element.
     */
    class InteractiveBooksListAdapter extends AbstractBaseAdapter<List<CategoryIconResult>,InteractiveBooksViewHolder> {

        /**
         * One listener instance is shared by all cells' image loads.
         */
        private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

        public InteractiveBooksListAdapter(Context context) {
            super(context);
        }

        @Override
        public InteractiveBooksViewHolder getViewHolder(View view) {
            return new InteractiveBooksViewHolder(view);
        }

        @Override
        public void bindView(int position, InteractiveBooksViewHolder holder, List<CategoryIconResult> itemData) {
            CategoryIconResult result = itemData.get(0);
            holder.getTitleView().setText(result.getName());
            // A null or empty icon URL shows the default drawable. Otherwise the image loader
            // fetches the URL, with display options built around that same drawable.
            if (TextUtils.isEmpty(result.getIcon())){
                holder.getImage().setImageResource(R.drawable.default_icon_videos);

            }else {
                ImageLoader.getInstance().displayImage(result.getIcon(), holder.getImage(),
                        NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.default_icon_videos,"",""), animateFirstListener);
            }

            /* badge shows the number of asset ids in the category's notifications */
            if (badgeCountsList.containsKey(result.getName())) {
                // The count is the number of comma-separated ids across the category's
                // notifications. For example, "4,9,11" and "8" give 3 + 1 = 4, and an empty string
                // adds 0. Java's split drops trailing empty pieces, so "4,9," counts as 2.
                int counts = 0;
                List<NotificationOneSignal> oneSignalList = badgeCountsList.get(result.getName());
                for (NotificationOneSignal signal: oneSignalList){
                    String assetIds = signal.getAsset_ids();
                    if (!assetIds.isEmpty()) {
                        if (assetIds.contains(",")) {
                            counts += assetIds.split(",").length;
                        } else {
                            counts++;
                        }
                    }
                }
                // A badge appears only for a positive count, padded with spaces.
                if (counts > 0) {
                    holder.badgeTV.setText(" " + counts + " ");
                    holder.badgeTV.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeTV.setVisibility(View.GONE);
                }
            } else {
                // Both paths hide the badge explicitly, so a cell never keeps a count it showed
                // before.
                holder.badgeTV.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.home_screen_item;
        }
    }
}
