/*
 * Shows a grid of books for one category named in the launching intent. The grid is filled first
 * from a cached response and then from a network request when a connection is present. Both paths
 * end in onResultListener, which stores the response back in the cache under a per-category key,
 * marks items named in the intent's asset ids as new, and hands the list to the inner adapter. The
 * adapter binds each cell with a title, a thumbnail, a new marker, a download status icon worked
 * out from files on disk, and a read percentage from the local database. Tapping a cell opens the
 * book's detail screen and logs an analytics event.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.activities.util.UnzipManager;
import com.velbevel.smacx.login.LoginHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.AbstractBaseAdapter;
import in.nortavan.bulbulapplication.adapters.AbstractViewHolder;
import in.nortavan.bulbulapplication.asynctask.GetFavouriteAsyncTask;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.download.ZipDownloadStatus;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.Constants;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for displaying interactive books listing
 */
public class ReadingBooksByCategoryActivity extends BaseActivity implements
        View.OnClickListener, OnEventListener, ResultCallBack,
        SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener {
    /**
     * Prefix of the cache key; the category name from the intent is appended, so the category
     * "Animals" is cached under "books_list_Animals".
     */
    private static final String BOOKS_RESPONSE = "books_list_";
    private LoginHelper mLoginHelper;
    private GridView gridView;
    private InteractiveBooksListAdapter mAdapter;
    private DatabaseHelper helper;
    private View emptyView;
    /**
     * Task that fetches the category's books; onCreate creates it at most once, and it reports
     * back through onResultListener because this activity is passed as the callback.
     */
    private GetFavouriteAsyncTask categoryIconAsyncTask;
    /**
     * Request describing the fetch: label "Story", the intent's category, and a count of 30.
     */
    private Request favourite;
    private CacheHelper<ResultObject> mCacheHelper;
    /**
     * Display size in pixels captured by setDimensions; the adapter uses a tenth of it as the side
     * of each status icon.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Comma-separated book ids from the intent extra "asset_ids", for example "12,40"; null or
     * empty means no item is marked new.
     */
    String assetIdsStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so screenWidth and screenHeight are set before any cell is bound.
        setDimensions();

        helper = new DatabaseHelper(this);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // The cache must exist before the cached read below and before onResultListener writes to
        // it.
        mCacheHelper = new CacheHelper<ResultObject>(this, ResultObject.class);
        gridView = (GridView) content.findViewById(R.id.gridView);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        emptyView = content.findViewById(R.id.emptyView);

        // Phones and tablets are held in portrait; TV devices keep whatever orientation they have.
        if (!Utils.isTv(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        int columnsCount = getResources().getInteger(R.integer.num_columns);
        NortavanImage.getInstance().verifyStoragePermissions(this);
        mLoginHelper = new LoginHelper(this);
        BulBulApplication.getInstance().playBackGroundAudioFile();
        assetIdsStr = getIntent().getStringExtra("asset_ids");

        mLoginHelper.getPrefs().registerOnSharedPreferenceChangeListener(this);
        // The adapter is attached before the cached response is replayed, so onResultListener has
        // somewhere to add the items.
        mAdapter = new InteractiveBooksListAdapter(this);
        gridView.setAdapter(mAdapter);
        favourite = new Request();
        favourite.setLabel("Story");
        favourite.setCategory(getIntent().getStringExtra("category_name"));
        favourite.setCount(30);

        // When a cache is available, the stored response for this category is replayed through the
        // same handler as a fresh result. If nothing was stored, the object is null, fails the
        // instanceof check there and is ignored.
        if (mCacheHelper.getCache() != null) {

            ResultObject favouriteResponse = mCacheHelper
                    .getObject(BOOKS_RESPONSE + getIntent().getStringExtra("category_name"));

            onResultListener(favouriteResponse);

        }

        if (Utils.isNetworkAvailable(this)) {


            if (categoryIconAsyncTask == null) {
                // Created after the cache replay, so mAdapter.isEmpty() tells the task whether
                // cached books are already on screen.
                categoryIconAsyncTask = new GetFavouriteAsyncTask(this, this, favourite, mAdapter.isEmpty());
                categoryIconAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{(Void) null});
            }
        } else {
            // Without a network, only cached books, if any, are shown.
            showToast(R.string.network_error);
        }

        gridView.setNumColumns(columnsCount);
        gridView.setOnItemClickListener(this);
    }

    private void setDimensions() {

        // Reads the current display size and shares it both through Utility and through this
        // activity's fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        Utility.setScreenWidth(width);
        Utility.setScreenHeight(height);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the preferences no longer call back into a
        // destroyed activity.
        mLoginHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected int getTitleDrawableId() {
        // The extra is lowercased before the lookup in Constants.InteractionBooksHeaders; a
        // missing extra or an unmapped key falls back to the generic interactive books header.
        if (getIntent().getStringExtra("title_res_id") != null) {
            Integer resId = Constants.InteractionBooksHeaders.get(getIntent().getStringExtra("title_res_id").toLowerCase());
            if (resId != null)
                return resId;
        }
        return R.drawable.header_interactive_books;
    }

    @Override
    public String getHeaderTitle() {
        return getIntent().getStringExtra("category_name");
    }


    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!Utils.isTv(getApplicationContext())) {
            return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity__grid_layout;
    }

    @Override
    protected String getScreenName() {
        return "InteractiveBooksByCategory";
    }

    @Override
    public void onClick(View v) {
        // Only the lock view reacts here. The sound plays only when the "SOUND_EFFECTS" preference
        // parses as true, so a missing preference stays silent, and the grown-up screen opens
        // either way.
        if (v.getId() == R.id.lockLL) {
            Utils.setAnalyticsText(this, getResources().getString(R.string.settings_tapped));
            if (Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference
                    (this, "SOUND_EFFECTS"))) {
                BulBulApplication.getInstance().playAudioFile(this, R.raw.lock);
            }
            Intent intent = new Intent(getApplicationContext(), GrownUpActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onEventListener(int requestCode) {
        // Only the yes view pauses the background music and leaves. It calls the parent's back
        // handling directly, so this class's override that clears the transition animation is not
        // run. Any other code just logs a no tap.
        if (requestCode == R.id.yesLL) {
            Utils.setAnalyticsText(this, getResources().getString(R.string.yes_tapped));
            BulBulApplication.getInstance().pauseBackGroundMusic();
            super.onBackPressed();

        } else {
            Utils.setAnalyticsText(this, getResources().getString(R.string.no_tapped));
        }
    }

    @Override
    public void onEventListener(int requestCode, Object object) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2000 restarts the background audio on return.
        if (requestCode == 2000)
            BulBulApplication.getInstance().playBackGroundAudioFile();

    }


    @Override
    public void onResultListener(Object result, int requestCode) {

    }

    @Override
    public void onErrorListener(Object jsonObject) {


    }

    @Override
    public void onResultListener(Object object) {

        // Receives both the cached replay and the network result; any object that is not a
        // ResultObject, including null, is ignored.
        if (object instanceof ResultObject) {
            ResultObject response = (ResultObject) object;
            ResultObject preferences = response;
            // Every accepted response overwrites the cached copy for this category, including one
            // that was just read from the cache.
            mCacheHelper.putObject(BOOKS_RESPONSE + getIntent().getStringExtra("category_name"), response);
            // A missing or empty result list adds nothing but still updates the empty view below.
            if (preferences.getResult() != null && preferences.getResult().size() > 0) {

                List<Favourite> favouriteList = preferences.getResult();
                // New-item marking runs before the items reach the adapter, so the first bind
                // already shows the marker.
                if (assetIdsStr != null && !assetIdsStr.isEmpty()) {
                    shuffleList(favouriteList);
                }

                mAdapter.addItems(favouriteList);
            }
            // The empty view is shown only while the adapter holds no items, whichever source
            // filled it.
            if (emptyView != null) {
                if (mAdapter.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void shuffleList(List<Favourite> favouriteResultList) {
        // An item is marked new when its id is one of the comma-separated assetIdsStr;
        // list order is left unchanged.
        List<String> pushed = Arrays.asList(assetIdsStr.split(","));
        // With assetIdsStr "12,40", an item whose id is "40" is marked. The pieces are not
        // trimmed, so "12, 40" would not match "40", and no item is ever unmarked here.
        for (Favourite favourite : favouriteResultList) {

            if(pushed.contains(favourite.getId())){
                favourite.setNewItem(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The book, the category and the header key are forwarded so the detail screen can show
        // the same category header.
        Intent showDetailActivity = new Intent(this, BookDescriptionActivity.class);
        showDetailActivity.putExtra("data", mAdapter.getItem(position));
        showDetailActivity.putExtra("category_name", getIntent().getStringExtra("category_name"));
        showDetailActivity.putExtra("title_res_id", getIntent().getStringExtra("title_res_id"));
        showDetailActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(showDetailActivity);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        // The analytics bundle starts from the common user details and adds the tapped book's
        // title and category.
        Bundle bundle = Utils.getCommonUserDetails(this);
        bundle.putString("BookName", mAdapter.getItem(position).getTitle());
        bundle.putString("CategoryName", getIntent().getStringExtra("category_name"));
        setAnalyticsText("ReadingByCategory_BookTapped", bundle);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (homeBtnIV != null) {
            homeBtnIV.setSelected(true);
        }

        // Titles of 20 characters or more are cut to their first 20 and followed by "...", so a
        // 25-character name shows 20 characters plus the dots.
        if (getIntent() != null && getIntent().getStringExtra("category_name") != null) {
            String description = getIntent().getStringExtra("category_name");

            if (description.length() >= 20)
                setTitle(description.substring(0, 20) + "...");
            else
                setTitle(description);
        }

        // Rebinding on return refreshes each visible cell's read percentage and download icon,
        // which may have changed on the detail screen.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Supplies the cell layout, the holder and the binding to the base adapter for Favourite
     * items; bindView reads the activity's screen size and database helper.
     */
    class InteractiveBooksListAdapter extends AbstractBaseAdapter<Favourite, InteractiveBooksViewHolder> {
        private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

        public InteractiveBooksListAdapter(Context context) {
            super(context);
        }


        @Override
        public InteractiveBooksViewHolder getViewHolder(View view) {
            return new InteractiveBooksViewHolder(view);
        }

        @Override
        public void bindView(int position, InteractiveBooksViewHolder holder, Favourite favourite) {

            holder.getTitleView().setText(favourite.getTitle());

            // A missing or empty thumbnail url shows the default icon; otherwise the image loader
            // fetches the image, with the same icon as its placeholder.
            if (TextUtils.isEmpty(favourite.getThumbnail_url())) {
                holder.getImage().setImageResource(R.drawable.default_icon_videos);
            } else {
                ImageLoader.getInstance()
                        .displayImage(favourite.getThumbnail_url(), holder.getImage(),
                                NortavanImage.getInstance()
                                        .getDisplayImageOption(mContext, R.drawable.default_icon_videos, "", ""), animateFirstListener);
            }

            // Set in both branches because cells are recycled and would otherwise keep the
            // previous item's marker.
            if (favourite.isNewItem()) {
                holder.unreadBlueView.setVisibility(View.VISIBLE);
            } else {
                holder.unreadBlueView.setVisibility(View.GONE);
            }

            // Status icons are shown only for items with a url; a recycled cell for an item
            // without a url has its icon hidden.
            if (favourite.getUrl() != null) {
                SMACxApplication smacxApplication = ((SMACxApplication) getApplication());
                // The zip name is the last path part of the url: for ".../books/tale.zip" it looks
                // for BASE_FOLDER/tale.zip and the unpacked folder BASE_FOLDER/tale.
                String zipName = new File(favourite.getUrl()).getName();
                File file = new File(UnzipManager.BASE_FOLDER + File.separator + zipName);
                String dirName = zipName.replaceAll(".zip", "");
                File zipDir = new File(UnzipManager.BASE_FOLDER + File.separator + dirName);
                // When either the zip or its folder is on disk, the stored status for that zip
                // name is overwritten with 3 before it is read back, so files on disk take
                // precedence over an earlier stored status.
                if (file.exists() || zipDir.exists()) {
                    smacxApplication.setSharedInteger(zipName, 3);
                }
                ZipDownloadStatus zipDownloadStatus = smacxApplication.getSharedInteger(zipName);
                // Ready or downloaded books get the downloaded icon in the bottom-right corner;
                // any other status gets the download icon centred. On a portrait screen 1080
                // pixels wide, the icon is 108 by 108 pixels with 15-pixel margins.
                if (zipDownloadStatus == ZipDownloadStatus.READY_2_USE || zipDownloadStatus == ZipDownloadStatus.DOWNLOADED) {
                    FrameLayout.LayoutParams parms;
                    // Portrait sizes the icon from the stored width and landscape from the stored
                    // height, both captured once in onCreate.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        parms = new FrameLayout.LayoutParams(screenWidth / 10, screenWidth / 10);
                    } else {
                        parms = new FrameLayout.LayoutParams(screenHeight / 10, screenHeight / 10);
                    }
                    parms.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    parms.setMargins(15, 15, 15, 15);
                    holder.statusIconIV.setLayoutParams(parms);
                    holder.statusIconIV.setImageResource(R.drawable.downloaded_icon);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                } else {
                    FrameLayout.LayoutParams parms;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        parms = new FrameLayout.LayoutParams(screenWidth / 10, screenWidth / 10);
                    } else {
                        parms = new FrameLayout.LayoutParams(screenHeight / 10, screenHeight / 10);
                    }
                    parms.gravity = Gravity.CENTER;
                    parms.setMargins(15, 15, 15, 15);
                    holder.statusIconIV.setLayoutParams(parms);
                    holder.statusIconIV.setImageResource(R.drawable.download_icon);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                }
            } else {
                holder.statusIconIV.setVisibility(View.GONE);
            }
            // The percentage comes from the book's stored status in the local database, so a
            // stored 45 shows "45% Read".
            holder.readPerctTV.setVisibility(View.VISIBLE);
            int status = helper.getBookStatus(favourite.getId()).getPercentage();
            holder.readPerctTV.setText(status + "% Read");

        }

        @Override
        public int getLayoutId() {
            return R.layout.home_screen_item;
        }
    }

    /**
     * Holds the cell's child views, looked up once per inflated cell; the adapter reads the
     * private fields directly because both are inner classes of the same activity.
     */
    class InteractiveBooksViewHolder extends AbstractViewHolder {
        private TextView titleView;
        private ImageView image;
        private ImageView statusIconIV;
        private View unreadBlueView;
        private TextView readPerctTV;

        public InteractiveBooksViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.textView);
            this.image = (ImageView) view.findViewById(R.id.imageView);
            this.statusIconIV = (ImageView) view.findViewById(R.id.statusIconIVID);
            this.unreadBlueView = view.findViewById(R.id.unreadBlueViewID);
            this.readPerctTV = (TextView) view.findViewById(R.id.readPercTVID);
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

}
