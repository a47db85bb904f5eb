/*
 * Shows one curriculum package's stories, rhymes, activities and videos in a sectioned grid, and
 * starts playback or a zip download when an item is tapped. onCreate calls loadData, which starts
 * four loads, one per content type, from the server when online or from a per-category cache when
 * offline. Each load ends in processPackages, and a shared AtomicInteger counts them down so the
 * grid is built only once all four lists are in resultList. Single-item downloads, the
 * whole-package download service and the player all report back through the one resultReceiver.
 * That receiver toggles the download-all control, records read reports locally and on the server,
 * and can chain to the next downloaded activity. isDownloadingInBG and selectedItem are shared by
 * the click handlers, the permission callback and the receiver.
 */
package in.nortavan.bulbulapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.activities.util.DownloadZip;
import com.velbevel.smacx.login.api.LoginFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.SectionedGridRecyclerViewAdapter;
import in.nortavan.bulbulapplication.adapters.VerticalSpaceItemDecoration;
import in.nortavan.bulbulapplication.adapters.WeekRecyclerItemsAdapter;
import in.nortavan.bulbulapplication.bean.AssetsResponse;
import in.nortavan.bulbulapplication.bean.BooksReadPercentage;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.ReportBody;
import in.nortavan.bulbulapplication.bean.ReportsBean;
import in.nortavan.bulbulapplication.download.DownloadZipWithManager;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.download.ZipDownloadStatus;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.receiver.DownloadPackageService;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.SwipeDetector;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.http.IHTTPCallBack;
import in.nortavan.http.MyHandler;
import in.nortavan.http.ServerConstants;
import in.nortavan.registrations.Constants;
import in.nortavan.rest.CommonResponse;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Grid item taps arrive through onClick(int, Favourite), view clicks through onClick(View), and
 * the report push result through resultService from IHTTPCallBack.
 */
public class WeekGridDetailActivity extends BaseActivity implements WeekRecyclerItemsAdapter.OnGridItemClickListener, IHTTPCallBack {

    private static final String TAG = "WeekGridDetailActivity";

    /**
     * Handed to VerticalSpaceItemDecoration in onCreate as the gap added between grid rows.
     */
    private static final int VERTICAL_ITEM_SPACE = 38;
    private RecyclerView mRecyclerView;
    private WeekRecyclerItemsAdapter mAdapter;

    /**
     * These four strings serve both as keys in resultList and as the section titles given to
     * SectionedGridRecyclerViewAdapter.Section. addSection compares them with equalsIgnoreCase.
     */
    private final String STORIES = "Stories";
    private final String VIDEOS = "Videos";
    private final String RHYMES = "Rhymes";
    private final String ACTIVITIES = "Activities";
    private PackageCategory category;
    private ImageView waterMarkImage;
    private VideoService mVideoService;
    private Context context;
    /**
     * Read once in onCreate from USER_ROLE, defaulting to 1. Role 3 marks analytics bundles as
     * SCHOOL, role 2 enables storing and pushing read reports, and any role other than 1 logs a
     * session duration in onDestroy.
     */
    Integer role;
    DatabaseHelper helper;
    /**
     * Holds one AssetsResponse per category and filter under keys from formatCacheKey. It is
     * written after each successful online load and read back by getCacheAssetsResponse when
     * offline.
     */
    private CacheHelper<AssetsResponse> mCacheHelper;
    LinearLayout downloadPartLL;
    private TextView downloadAllTV;
    private ImageView downloadAllIV;
    /**
     * True while the whole-package download runs. Download-all taps and a progress value of 200
     * from the receiver set it; cancel taps and progress 100 clear it. While it is true, tapping
     * an activity or image only shows a toast.
     */
    private boolean isDownloadingInBG = false;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together by verifyStoragePermissions, although only
     * the write permission is checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    ImageView flyingGif;
    /**
     * The same map is handed to the adapter when it is constructed and again with every
     * addItemsAll call.
     */
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList = new TreeMap<>();
    RecyclerView.SmoothScroller smoothScroller;
    /**
     * Holds the last tapped item so onRequestPermissionsResult can start its download once the
     * permission prompt returns. playNextActivity also overwrites it for every item it scans.
     */
    private Favourite selectedItem;
    /**
     * Comma-separated asset ids from the intent. When the string is non-empty, addSection passes
     * each list to shuffleList, which flags matching items as new.
     */
    String assetIdsStr;
    /**
     * Starts at 4, one count per content type, and each processPackages call takes one off.
     * Example: three lists arrive and the count goes 4 to 3 to 2 to 1; the fourth brings it to 0
     * and builds the grid. Any further call drops it below 0, so the grid is built only once.
     */
    private AtomicInteger count = new AtomicInteger(4);
    GridLayoutManager layoutManager;
    /**
     * Collects the list for each type until all four have arrived. Offline loads and failed loads
     * store empty lists here, so later lookups find a list rather than null.
     */
    private Map<String, List<Favourite>> resultList = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_week_grid_detail;
    }

    @Override
    protected String getScreenName() {
        return "CurriculumContent";
    }

    /**
     * Looks up a drawable named "header_" plus the lowercased title with hyphens removed; for
     * example, the title "Pre-KG" gives "header_prekg". getIdentifier returns 0 when no such
     * drawable exists, and that 0 is returned unchanged. The base class value is used only when an
     * exception is thrown, such as a missing title extra making toLowerCase fail.
     */
    @Override
    protected int getTitleDrawableId() {

        String stringExtra = getIntent().getStringExtra("title");

        try {

            return
                    getResources()
                            .
                                    getIdentifier(
                                            "header_" + stringExtra.toLowerCase().replaceAll("-", ""),
                                            "drawable",
                                            getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.getTitleDrawableId();
    }

    @Override
    public String getHeaderTitle() {

        return getIntent().getStringExtra("title");
    }

    /**
     * Tells the base class to show the watermark view, which onCreate fills with the school
     * watermark image from shared preferences.
     */
    @Override
    protected boolean showWaterMark() {

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


        // startTime is kept by the base class. The elapsed milliseconds, taken as now minus
        // startTime, are formatted by Utils.getSessionTime and logged for every role except 1.
        if (role != 1) {

            Bundle bundle = Utils.getCommonUserDetails(this);

            long endTime = System.currentTimeMillis() - startTime;
            bundle.putString("Time", Utils.getSessionTime(endTime));
            setAnalyticsText("CurriculumContent_Duration", bundle);
        }

        // This undoes the registration made in onCreate, so preference changes stop reaching
        // onSharedPreferenceChanged once the activity is gone.
        NortavanUtils.getInstance().getSharedPreference(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDimensions();

        helper = new DatabaseHelper(this);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnalyticsText("Curriculum_ContentScreen_Back_Tapped");
                WeekGridDetailActivity.this.finish();
                // Passing zero for both animations removes the exit transition, matching the
                // instant transitions used by the home button and onBackPressed.
                overridePendingTransition(0, 0);
            }
        });
        mCacheHelper = new CacheHelper<>(this, AssetsResponse.class);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        // role is read here, before loadData and before any click or receiver callback can use it.
        role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);

        context = this;
        // The same Retrofit service serves both the asset queries in loadCategoriesSchoolLogin and
        // the report email sent from the report button.
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);

        // The column count comes from resources, so it can differ by device configuration while
        // the grid code stays the same.
        int mColumnCount = getResources().getInteger(R.integer.num_columns);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, mColumnCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        // The swipe handlers only play a sound on swipes up or down; the scrolling itself is left
        // to the RecyclerView.
        mRecyclerView.setOnTouchListener(new SwipeDetector() {

            @Override
            public void onSwipeTop() {

                BulBulApplication.getInstance().playAudioFile(context, R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {

                BulBulApplication.getInstance().playAudioFile(context, R.raw.swipe_down);
            }
        });

        flyingGif = (ImageView) findViewById(R.id.flyingGifIVID);
        // The flying animation is loaded through an android.resource URI built from a numeric
        // resource id, into a Glide target that plays animated drawables. onPause hides this view,
        // and playNextActivity shows it again while the next activity is opened.
        Uri imageUri = Uri.parse("android.resource://" + getPackageName() + "/2131231197");
        Glide.with(context)
                .load(imageUri)
                .into(new GlideDrawableImageViewTarget(flyingGif));

        assetIdsStr = getIntent().getStringExtra("asset_ids");

        // Snaps the target item to the top of the list when a smooth scroll is run.
        smoothScroller = new
                LinearSmoothScroller(context) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return null;
                    }
                };

        // Registered so that onSharedPreferenceChanged can close this screen when the selected
        // learning class changes.
        NortavanUtils.getInstance().getSharedPreference(this).registerOnSharedPreferenceChangeListener(this);
        // When offline, loadData builds the grid synchronously right here. This only needs
        // mRecyclerView and the cache, both of which are already set up above.
        loadData();

        waterMarkImage = (ImageView) findViewById(R.id.water_mark);
        downloadPartLL = (LinearLayout) findViewById(R.id.downloadPartLLID);
        // The download panel is one fifth of the screen width; for example, a 1080 px wide display
        // gives 216 px.
        downloadPartLL.getLayoutParams().width = Utility.
                getScreenWidth()
                / 5;
        downloadAllIV = (ImageView) findViewById(R.id.downloadAllIVID);
        downloadAllIV.setVisibility(View.VISIBLE);
        downloadAllTV = (TextView) findViewById(R.id.downloadAllTVID);
        // The application-wide manager is used here only to cancel an ongoing package download.
        downloadManager = ((SMACxApplication) getApplication()).getDownloadZipManagerInstance();
        // The panel and its icon both route to onClick(View), where either one toggles the same
        // package download.
        downloadAllIV.setOnClickListener(this);
        downloadPartLL.setOnClickListener(this);

        Glide.with(this)
                .load(NortavanUtils.getInstance().
                        getFromSharedPreference(this,
                                "SCHOOL_WATER_MARK"))
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(waterMarkImage);

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping home does nothing when screen_type is 3; in that case onResume shows
                // home as selected. Otherwise it clears the task and restarts at the dashboard.
                if (getIntent().getIntExtra("screen_type", -1) != 3) {
                    Intent intent = new Intent(WeekGridDetailActivity.this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Stores the display's pixel width and height in Utility so that the layout code can size
     * views from them.
     */
    private void setDimensions() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().
                getDefaultDisplay().
                getMetrics(dm);

        Utility.setScreenWidth(dm.widthPixels);
        Utility.setScreenHeight(dm.heightPixels);
    }

    private void loadData() {

        // The category extra must be present, because both the online tag lookups and the cache
        // keys read from it.
        category = (PackageCategory) getIntent().getSerializableExtra("data");
        // Offline, each type is read from the cache with the same filter string used when caching
        // online, so the keys match. Activities use a null filter both ways, giving a key of the
        // category id followed by "_".
        if (!Constants.
                checkConnectivity(this)
                ) {
            processPackages(STORIES, getCacheAssetsResponse("IMAGE"));
            processPackages(VIDEOS, getCacheAssetsResponse("VIDEO"));
            processPackages(RHYMES, getCacheAssetsResponse("RHYMES"));
            processPackages(ACTIVITIES, getCacheAssetsResponse(null));

        } else {

            // Each call pairs a section key with a server label, a filter and the category's tag
            // string. Videos and Rhymes share the label "Learning" and differ only by filter.
            loadCategoriesSchoolLogin(STORIES, "Story", "IMAGE", category.getStories());
            loadCategoriesSchoolLogin(VIDEOS, "Learning", "VIDEO", category.getVideos());
            loadCategoriesSchoolLogin(RHYMES, "Learning", "RHYMES", category.getRhymes());
            loadCategoriesSchoolLogin(ACTIVITIES, "Activity", null, category.getActivities());
        }
    }

    private void loadCategoriesSchoolLogin(final String type, String label, final String filter, String tags) {

        NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");

        // A null tag string skips the network call but still reports an empty list, so the
        // countdown in processPackages can reach zero.
        if (tags == null) {
            processPackages(type, new ArrayList<Favourite>());
        } else {
            // Single quotes are replaced by double quotes before the tags are sent; for example,
            // ['a','b'] becomes ["a","b"].
            tags = tags.replaceAll("[']", "\"");

            final Call<AssetsResponse> assets = mVideoService.getAssetsDataByLabel(
                    label, filter, tags);
            new RetrofitCallBack<AssetsResponse>(this) {

                @Override
                public void onResponse(Call<AssetsResponse> call, Response<AssetsResponse> response) {
                    if (response.isSuccessful()) {

                        AssetsResponse body = response.body();

                        try {
                            // A failing cache write is caught so that the fetched list is still
                            // shown.
                            mCacheHelper.putObject(formatCacheKey(category.getId(), filter), body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        processPackages(type, body.getResult());
                    } else {
                        // An unsuccessful HTTP status and a network failure are handled alike:
                        // each passes an empty list so the countdown still advances.
                        processPackages(type, new ArrayList<Favourite>());
                    }
                }

                @Override
                public void onFailure(Call<AssetsResponse> call, Throwable t) {
                    // The error is passed to Utils.checkSuccess with no response object, only the
                    // throwable.
                    Utils.checkSuccess(WeekGridDetailActivity.this, null, t);
                    processPackages(type, new ArrayList<Favourite>());
                }

                // RetrofitCallBack obtains the call to run from this method when execute is
                // invoked.
                @Override
                public Call<AssetsResponse> run() {
                    return assets;
                }

            }.execute();
        }
    }

    /**
     * Records one type's list, then builds the grid only when the fourth list has arrived. The
     * list is stored before the decrement, so every list is in resultList by the time the count
     * reaches zero.
     */
    private void processPackages(String type, List<Favourite> favouriteList) {

        resultList.put(type, favouriteList);

        count.getAndDecrement();
        if (count.get() == 0) {

            // A new adapter is created for each build, and every addSection call appends its items
            // to it.
            mAdapter = new WeekRecyclerItemsAdapter(this, this, badgeCountsList);

            List<SectionedGridRecyclerViewAdapter.Section> sections =
                    new ArrayList<SectionedGridRecyclerViewAdapter.Section>();

            // Sections are added in a fixed display order that differs from the load order. Each
            // one starts at the adapter's item count at that moment; for example, 3 stories and 2
            // rhymes put Stories at 0, Rhymes at 3 and Activities at 5.
            addSection(STORIES, sections);
            addSection(RHYMES, sections);
            addSection(ACTIVITIES, sections);
            addSection(VIDEOS, sections);

            //Add your adapter to the sectionAdapter
            SectionedGridRecyclerViewAdapter.Section[] dummy =
                    new SectionedGridRecyclerViewAdapter.Section[sections.size()];
            SectionedGridRecyclerViewAdapter mSectionedAdapter =
                    new
                            SectionedGridRecyclerViewAdapter(
                            this,
                            R.layout.week_detail_section_header,
                            R.id.section_text,
                            mRecyclerView,
                            mAdapter);

            mSectionedAdapter.setSections(sections.toArray(dummy));

            mRecyclerView.setAdapter(mSectionedAdapter);

            // The check runs after all sections are added, so the dialog appears only when all
            // four types came back empty or were filtered out.
            if (mAdapter.getItemCount() == 0) {

                MyDialog.simpleDialog(this, null, null, getString(R.string.curriculum_content_not_available));
            }
        }
    }

    /**
     * Activities are filtered first, dropping any item whose language equals "no", ignoring case;
     * the other types are used as they are. A type left with no items adds no header at all.
     */
    private void addSection(String type, List<SectionedGridRecyclerViewAdapter.Section> sections) {

        if (type.equalsIgnoreCase(ACTIVITIES)) {

            List<Favourite> landingDatum = resultList.get(type);
            List<Favourite> convertedActivities = new ArrayList<>();

            for (Favourite favourite : landingDatum) {

                if (null != favourite.getLanguage() && favourite.getLanguage().equalsIgnoreCase("no"))
                    continue;
                convertedActivities.add(favourite);
            }

            // convertedActivities is a freshly created list, so in practice only its emptiness
            // decides whether the Activities section is skipped.
            if (convertedActivities == null || convertedActivities.isEmpty()) return;

            // The section start is taken before the items are added, so the header sits directly
            // above its first item.
            sections.add(
                    new SectionedGridRecyclerViewAdapter.
                            Section(mAdapter.getItemCount(), type));

            // Items are flagged as new before they reach the adapter, so the flag is already set
            // when the items are bound.
            if (assetIdsStr != null
                    && !assetIdsStr.isEmpty()) shuffleList(convertedActivities);

            mAdapter.addItemsAll(convertedActivities, badgeCountsList);
        } else {

            List<Favourite> landingDatum = resultList.get(type);

            if (landingDatum == null || landingDatum.isEmpty()) return;

            sections.add(
                    new SectionedGridRecyclerViewAdapter.
                            Section(mAdapter.getItemCount(), type));

            if (assetIdsStr != null
                    && !assetIdsStr.isEmpty()) shuffleList(landingDatum);

            mAdapter.addItemsAll(landingDatum, badgeCountsList);
        }
    }

    @Override
    public void onClick(int viewPos, Favourite data) {

        BulBulApplication.getInstance().pauseBackGroundMusic();
        this.selectedItem = data;
        String type = data.getType();

        setAnalyticsText("Curriculum_ContentScreen_Item_Tapped");
        if ("video".equalsIgnoreCase(type)
                || "rhymes".equalsIgnoreCase(type)) {
            if (!Utils.isNetworkAvailable(this)) {
                showToast(R.string.network_error);
                return;
            }


            // The player receives the item, a full-screen flag, analytics data and resultReceiver,
            // so its timing results come back to the same receiver as the downloads.
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("DATA", data);
            intent.putExtra("force_fullscreen", true);
            boolean isRhyme = "rhymes".equalsIgnoreCase(type);
            Bundle bundle = prepareAnalyticsBundle(data.getTitle(), isRhyme);
            // The item title is stored under RhymeName or VideoName, depending on which of the two
            // types was tapped.
            bundle.putString(isRhyme ? "RhymeName" : "VideoName", data.getTitle());

            intent.putExtra("analytics_data", bundle);
            intent.putExtra("event_name", isRhyme ? "CurriculumRhymeContent" : "CurriculumVideoContent");
            intent.putExtra("fables", "Playlist");
            intent.putExtra("receiver", resultReceiver);

            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

            if (isRhyme) {
                setAnalyticsText("CurriculumContent_RhymesTapped", Utils.getCommonUserDetailsFromBundle(this, bundle));
            } else {
                setAnalyticsText("CurriculumContent_VideoTapped", Utils.getCommonUserDetailsFromBundle(this, bundle));
            }

            setAnalyticsText("Curriculum_ContentScreen_Item_Tapped",
                    Utils.getCommonUserDetailsFromBundle(this, bundle));
        } else if ("activity".equalsIgnoreCase(type) ||
                "fabula_activity".equalsIgnoreCase(type) ||
                "image".equalsIgnoreCase(type)) {

            // Single-item downloads are refused while the whole-package download is running.
            if (!isDownloadingInBG) {

                String url;
                boolean isImage = false;

                // Images are fetched from their url field; both activity types are fetched from
                // activity_link.
                if ("image".equalsIgnoreCase(type)) {
                    url = data.getUrl();
                    isImage = true;
                } else {
                    url = data.getActivity_link();
                }

                // When this returns false, a permission prompt is shown and nothing else happens
                // here. The download then resumes from selectedItem in onRequestPermissionsResult.
                if (verifyStoragePermissions(this)) {

                    Bundle bundle = Utils.getCommonUserDetails(this);

                    String schoolName = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
                    bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
                    bundle.putString("SchoolCode", schoolName);
                    // Role 3 adds the school email. Any other role adds the parent email and
                    // phone, each only when it is non-empty.
                    bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");
                    if (role == 3) {
                        bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
                    } else {

                        String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                        String parentMobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");

                        if (!TextUtils.isEmpty(parentEmail))
                            bundle.putString("ParentEmail", parentEmail);

                        if (!TextUtils.isEmpty(parentMobile))
                            bundle.putString("ParentPhone", parentMobile);
                    }

                    if (isImage) {
                        bundle.putString("BookName", data.getTitle());
                    } else {
                        bundle.putString("ActivityName", data.getTitle());
                    }
                    // The tapped position travels with the download so that the receiver can hand
                    // it to playNextActivity, which continues from the next item.
                    bundle.putInt("activity_position", viewPos);

                    if (url != null) ((SMACxApplication) getApplication())
                            .getSharedInteger(new File(url).getName());

                    // Only a non-null URL that matches Patterns.WEB_URL starts a download and
                    // locks the orientation; anything else just shows a toast.
                    if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
                        _lockOrientation();
                        // The third argument is true for every type except plain "activity", that
                        // is, for images and fabula_activity items.
                        new DownloadZip(this, url,
                                !"activity".equalsIgnoreCase(data.getType()), bundle, resultReceiver).execute();
                    } else {

                        showToast("Link is not available.");
                    }

                    if (isImage) {
                        setAnalyticsText("CurriculumContent_BookTapped", Utils.getCommonUserDetailsFromBundle(this, bundle));
                    } else {
                        setAnalyticsText("CurriculumContent_ActivitiesTapped", Utils.getCommonUserDetailsFromBundle(this, bundle));
                    }

                    setAnalyticsText("Curriculum_ContentScreen_Item_Tapped",
                            Utils.getCommonUserDetailsFromBundle(this, bundle));
                }
            } else {

                showToast("Download is in progress !!");
            }
        }
    }

    /**
     * Builds the school or parent identity fields in a new Bundle, rather than starting from
     * Utils.getCommonUserDetails as the download path does.
     */
    private Bundle prepareAnalyticsBundle(String itemname, boolean isRhyme) {

        Bundle bundle = new Bundle();
        String schoolName = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
        bundle.putString("SchoolCode", schoolName);
        bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");
        if (role == 3) {
            bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
        } else {

            String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
            String parentMobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
            if (!TextUtils.isEmpty(parentEmail))
                bundle.putString("ParentEmail", parentEmail);
            if (!TextUtils.isEmpty(parentMobile))
                bundle.putString("ParentPhone", parentMobile);
        }
        return bundle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Joins the id and type with an underscore and lowercases the result. For example, id "AB12"
     * with type "VIDEO" gives "ab12_video". A null or empty type leaves a trailing underscore, as
     * in "ab12_".
     */
    private String formatCacheKey(String id, String type) {
        return String
                .format("%s_%s", id, TextUtils.isEmpty(type) ? "" : type)
                .toLowerCase();
    }

    /**
     * A missing cache entry yields an empty list, so offline loads always hand processPackages a
     * list.
     */
    private List<Favourite> getCacheAssetsResponse(String type) {

        return mCacheHelper.getObject(formatCacheKey(category.getId(), type)) == null ?
                new ArrayList<Favourite>()
                : mCacheHelper.getObject(formatCacheKey(category.getId(), type)).getResult();
    }

    private DownloadZipWithManager downloadManager;


    /**
     * Before API 23, permissions are granted at install time, so this returns true. Otherwise only
     * the write permission is checked, both permissions are requested with code 1, and false means
     * the answer will arrive later in onRequestPermissionsResult.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        int writePermission = activity.getApplicationContext().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // screen_type 3 highlights the home button; every other value highlights the settings
        // button.
        if (getIntent().getIntExtra("screen_type", -1) == 3) {

            if (homeBtnIV != null) homeBtnIV.setSelected(true);
        } else {

            if (settingsBtnIV != null) settingsBtnIV.setSelected(true);
        }

        String title = getIntent().getStringExtra("title");
        if (title != null && !title.isEmpty())
            setTitle(title);
        // Refreshes the adapter when the user comes back from the player or a download, so that
        // item states can update.
        if (mAdapter != null)
            mAdapter.updateList(true);
        // Orientation is locked when downloads start; returning to this screen unlocks it.
        _unlockOrientation();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(0, 0);
        _unlockOrientation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, and the request code is not compared. The download is
        // then rebuilt from selectedItem with the same fields as the tap path, plus an
        // is_fabula_activity flag.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            BulBulApplication.getInstance().pauseBackGroundMusic();

            String url;
            boolean isImage = false;

            if ("image".equalsIgnoreCase(selectedItem.getType())) {
                url = selectedItem.getUrl();
                isImage = true;
            } else {
                url = selectedItem.getActivity_link();
            }

            Bundle bundle = Utils.getCommonUserDetails(this);
            String schoolName = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
            bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
            bundle.putBoolean("is_fabula_activity", "fabula_activity".equalsIgnoreCase(selectedItem.getType()));

            if ("image".equalsIgnoreCase(selectedItem.getType())) {
                bundle.putString("BookName", selectedItem.getTitle());
            } else if ("activity".equalsIgnoreCase(selectedItem.getType())
                    || "fabula_activity".equalsIgnoreCase(selectedItem.getType())) {
                bundle.putString("ActivityName", selectedItem.getTitle());
            }
            bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");
            if (role == 3) {
                bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
            } else {
                String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                String parentMobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                if (!TextUtils.isEmpty(parentEmail))
                    bundle.putString("ParentEmail", parentEmail);
                if (!TextUtils.isEmpty(parentMobile))
                    bundle.putString("ParentPhone", parentMobile);
            }
            bundle.putString("SchoolCode", schoolName);
            if (Patterns.WEB_URL.matcher(url).matches()) {
                new DownloadZip(this, url, !"activity".equalsIgnoreCase(selectedItem.getType()), bundle, resultReceiver).execute();
            } else {
                showToast("Link is not available.");
            }

            if (isImage) {
                setAnalyticsText("CurriculumContent_BookTapped", Utils.getCommonUserDetailsFromBundle(this, bundle));
            } else {
                setAnalyticsText("CurriculumContent_ActivitiesTapped", Utils.getCommonUserDetailsFromBundle(this, bundle));
            }

            // This final event is sent with the bundle as it is, unlike the two events above,
            // which go through getCommonUserDetailsFromBundle.
            setAnalyticsText("Curriculum_ContentScreen_Item_Tapped",
                    bundle);
        }
    }

    @Override
    public void onClick(View view) {
        // The report button sends a fixed list of recipients through sendEmail. Success is
        // reported only when the response message equals "sent", ignoring case; the progress
        // dialog is dismissed on every outcome.
        if (view.getId() == R.id.btn_report) {
            final ProgressDialog progressDialog = MyDialog.showProgress(this);
            ReportBody body = new ReportBody();
            List<String> emails = new ArrayList<>();
            emails.add("reports.one@mail.example");
            emails.add("reports.two@mail.example");
            emails.add("reports.three@mail.example");
            body.setToEmailIDs(emails);
            mVideoService.sendEmail(body).enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    if (response.body() != null && "sent".equalsIgnoreCase(response.body().getMessage())) {
                        showToast("Report has been sent successfully.");
                    } else {
                        showToast("Report sent failed.");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    showToast("Report sent failed.");
                }
            });

        } else if (view.getId() == R.id.downloadPartLLID) {
            // The first tap starts DownloadPackageService for the whole category with
            // force_download set; a tap while the download runs cancels it through the shared
            // manager and resets the control.
            setAnalyticsText("Curriculum_ContentScreen_DownloadAll_Tapped");
            if (!isDownloadingInBG) {


                downloadAllIV.setSelected(true);

                isDownloadingInBG = true;
                Intent intent = new Intent(this, DownloadPackageService.class);
                intent.putExtra("package", category);
                intent.putExtra("force_download", true);
                // The service receives resultReceiver, so its progress codes come back to the same
                // receiver used for single-item downloads.
                intent.putExtra("receiver", resultReceiver);

                startService(intent);

                _lockOrientation();
            } else {

                downloadManager.cancelDownloading();

                isDownloadingInBG = false;

                downloadAllIV.setSelected(false);
                // The label is reset here, while "CANCEL" is shown only after the service reports
                // progress 200.
                downloadAllTV.setText("DOWNLOAD ALL");
                _unlockOrientation();
            }
        } else if (view.getId() == R.id.downloadAllIVID) {
            // The icon has the same start-or-cancel toggle as the panel above.
            if (!isDownloadingInBG) {


                downloadAllIV.setSelected(true);

                isDownloadingInBG = true;
                Intent intent = new Intent(this, DownloadPackageService.class);
                intent.putExtra("package", category);
                intent.putExtra("force_download", true);
                intent.putExtra("receiver", resultReceiver);

                startService(intent);

                _lockOrientation();
            } else {


                downloadManager.cancelDownloading();

                isDownloadingInBG = false;

                downloadAllIV.setSelected(false);
                downloadAllTV.setText("DOWNLOAD ALL");
                _unlockOrientation();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if ("pref_learning_class".equals(key)) {
            String learningClass = NortavanUtils.getInstance().getFromSharedPreference(this, "pref_learning_class");
            if (learningClass != null && !learningClass.equals(getIntent().getStringExtra("title"))) {
                WeekGridDetailActivity.this.finish();
            }
        }
    }

    /**
     * The Handler is created during field initialisation on the main thread, so these results run
     * on the main looper, where touching views is allowed. Code 100 drives the download-all
     * control, 200 records a read report, and 300 unlocks the orientation when it carries no data.
     */
    public ResultReceiver

            resultReceiver =

            new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);

                    switch (resultCode) {
                        case 100: { // Update Progress

                            int progress = resultData.getInt("progress");

                            // Progress 100 ends the package download and refreshes the grid;
                            // progress 200 marks it as running and shows "CANCEL". All other
                            // values change nothing.
                            if (progress == 100) {
                                isDownloadingInBG = false;
                                downloadAllTV.setText("DOWNLOAD ALL");
                                downloadAllIV.setSelected(false);
                                if (mAdapter != null) {
                                    mAdapter.updateList(true);
                                }
                                _unlockOrientation();
                            } else if (progress == 200) {

                                downloadAllTV.setText("CANCEL");
                                isDownloadingInBG = true;
                                downloadAllIV.setSelected(true);
                                _lockOrientation();
                            }
                            break;
                        }
                        case 200: { // Update Reports

                            // Builds one read report from the stored kid profile, the login and
                            // school preferences, and the values the player or download sent back.
                            ReportsBean bean = new ReportsBean();

                            KidProfileResponseNew.KidsProfile kidsProfile = NortavanUtils.getInstance()
                                    .getObjectFromPreferences(WeekGridDetailActivity.this,
                                            "selected_kids_profile", KidProfileResponseNew.KidsProfile.class);

                            // Each report gets a new 16-character random id from getRandomToken.
                            bean.setReportId(getRandomToken());
                            // The kid fields are filled only when a kid profile is stored;
                            // otherwise they stay unset.
                            if (kidsProfile != null) {

                                String kidId = kidsProfile.getKid_id();
                                String kidName = kidsProfile.getName();
                                String kidClass = kidsProfile.getKid_class();
                                String kidClassId = kidsProfile.getMclass().getId();

                                bean.setKidId(kidId);
                                bean.setKidName(kidName);
                                bean.setKidClass(kidClass);
                                bean.setSchoolClassId(kidClassId);
                            }
                            String userId = mLoginHelper.getString("user_id", null);
                            String userName = mLoginHelper.getString("user_name", null);
                            String email = NortavanUtils.getInstance()
                                    .getFromSharedPreference(WeekGridDetailActivity.this,
                                            "PARENT_EMAIL");
                            String phNumber = NortavanUtils.getInstance()
                                    .getFromSharedPreference(WeekGridDetailActivity.this,
                                            "PARENT_MOBILE");

                            String schoolCode = NortavanUtils.getInstance()
                                    .getFromSharedPreference(WeekGridDetailActivity.this,
                                            "SCHOOL_CODE");

                            // createdAt is a local timestamp with milliseconds, while
                            // createdMillis below holds whole seconds.
                            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date dateobj = new Date();
                            String date = dtf.format(dateobj);

                            String time = resultData.getString("TIME");
                            String name = resultData.getString("ActivityName");
                            String bookId = resultData.getString("book_id");
                            String mActivityType = resultData.getString("book_type");
                            String branchCode = NortavanUtils.getInstance()
                                    .getFromSharedPreference(WeekGridDetailActivity.this,
                                            "branch_code");

                            String branchId = NortavanUtils.getInstance()
                                    .getFromSharedPreference(WeekGridDetailActivity.this,
                                            "branch_id");

                            bean.setUserId(userId);
                            bean.setUserName(userName);
                            if (email != null && !email.isEmpty())
                                bean.setEmail(email);
                            else bean.setEmail("");
                            if (phNumber != null && !phNumber.isEmpty())
                                bean.setPhoneNo(phNumber);
                            else bean.setPhoneNo("");
                            bean.setCreatedAt(date);
                            bean.setTimeSpent(time);
                            bean.setBookName(name);
                            bean.setBookId(bookId);
                            bean.setBookType(mActivityType);
                            bean.setSchoolCode(schoolCode);
                            bean.setDbSync("false");

                            if (branchCode != null && !branchCode.isEmpty())
                                bean.setBranchId(branchCode);
                            else
                                bean.setBranchId("");
                            if (branchId != null && !branchId.isEmpty())
                                bean.setBranchCode(branchId);
                            else
                                bean.setBranchCode("");

                            // Dividing by 1000 gives whole seconds; for example, 12345 ms becomes
                            // 12.
                            bean.setCreatedMillis(System.currentTimeMillis() / 1000L);

                            // Only role 2 stores the report in the local database and pushes it to
                            // the server.
                            if (role == 2) {

                                helper.addReports(bean);
                                pushToServer(bean);
                            }

                            BooksReadPercentage booksRead = new BooksReadPercentage();
                            booksRead.setUserId(userId);
                            booksRead.setUserType(Integer.toString(role));
                            // -1 stands in for a missing percentage, so the update check below
                            // never replaces the stored status in that case.
                            int percentage = resultData.getInt("item_read_status_percentage", -1);
                            booksRead.setPercentage(percentage);
                            booksRead.setLoginUserId(NortavanUtils.getInstance()
                                    .getFromSharedPreference(WeekGridDetailActivity.this,
                                            "USER_ID"));
                            booksRead.setBookId(bookId);
                            booksRead.setBookType(mActivityType);
                            booksRead.setCreatedAt(date);

                            BooksReadPercentage bookRead = helper.getBookStatus(bookId);

                            // The stored status is replaced only by a higher, positive percentage.
                            // For example, with 40 stored, a new 60 replaces it but a new 30 does
                            // not.
                            if (percentage > 0 && percentage > bookRead.getPercentage()) {

                                helper.deleteBookStatus(bookId);
                                helper.addBookStatusInfo(booksRead);
                                mAdapter.notifyDataSetChanged();
                            }
                            setAnalyticsText("Book_Read_Status=====>>>" + booksRead.toString());


                            if (getIntent() != null) {

                                int pos = resultData.getInt("activity_position", 0);
                                boolean fromPackCompletion = resultData.
                                        getBoolean("from_pack_completion", false);

                                // Chaining to the next item happens only when the result carries
                                // from_pack_completion set to true.
                                if (fromPackCompletion) {

                                    playNextActivity(pos);
                                }
                            }

                            Bundle data = Utils.getCommonUserDetails(WeekGridDetailActivity.this);
                            // book_type selects which analytics events are sent; types other than
                            // these three send none.
                            switch (mActivityType) {
                                case "ACTIVITY":

                                    // TIME is parsed as milliseconds. A non-numeric value is
                                    // caught and the Time key is left out.
                                    if (time != null && !TextUtils.isEmpty(time)) {

                                        try {

                                            data.putString("Time", Utils.getSessionTime(Long.parseLong(time)));
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    data.putString("ActivityName", name);
                                    data.putString("CurriculumName", getIntent().getStringExtra("title"));
                                    data.putString("CurriculumContent_ReadPercentage", String.valueOf(percentage));
                                    setAnalyticsText("CurriculumActivityContent_Duration", data);

                                    // The completed event needs a percentage above 99, so in
                                    // practice only a full 100.
                                    if (percentage > 99) {

                                        setAnalyticsText("CurriculumActivityContent_Completed", data);
                                    }
                                    break;
                                case "STORY":

                                    if (time != null && !TextUtils.isEmpty(time)) {

                                        try {

                                            data.putString("Time", Utils.getSessionTime(Long.parseLong(time)));
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    data.putString("BookName", name);
                                    data.putString("CurriculumName", getIntent().getStringExtra("title"));
                                    data.putString("CurriculumContent_ReadPercentage", String.valueOf(percentage));
                                    setAnalyticsText("CurriculumBookContent_Duration", data);
                                    if (percentage > 99) {

                                        setAnalyticsText("CurriculumBookContent_Completed", data);
                                    }
                                    break;

                                case "VIDEO":
                                    if (time != null && !TextUtils.isEmpty(time)) {

                                        try {

                                            data.putString("Time", Utils.getSessionTime(Long.parseLong(time)));
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    data.putString("VideoName", name);
                                    data.putString("CurriculumName", getIntent().getStringExtra("title"));
                                    setAnalyticsText("CurriculumVideoContent_Duration", data);
                                    break;
                            }


                        }
                        break;
                        case 300: {
                            // Code 300 unlocks the orientation only when it carries no data
                            // bundle.
                            if (resultData == null)
                                _unlockOrientation();
                        }
                        break;
                    }
                }
            };

    /**
     * Scans the items after pos and opens the first activity or fabula_activity whose zip is
     * already READY_2_USE or DOWNLOADED, then stops. For example, with pos 2, item 3 a video, item
     * 4 an activity not yet downloaded and item 5 a downloaded activity, item 5 is opened.
     */
    private void playNextActivity(int pos) {

        List<Favourite> data = mAdapter.getAllItems();
        for (int i = pos + 1; i < data.size(); i++) {

            Favourite o = data.get(i);
            // selectedItem is updated for every item scanned, so after the loop it holds the last
            // item looked at.
            selectedItem = o;
            String type = o.getType();

            String url;

            if ("image".equalsIgnoreCase(type)) {

                url = o.getUrl();
            } else {

                url = o.getActivity_link();
            }

            if ("activity".equalsIgnoreCase(type) ||
                    "fabula_activity".equalsIgnoreCase(type)) {


                if (verifyStoragePermissions(this)) {

                    // The download status is looked up by the last path segment of the URL; for
                    // example, "files/a1.zip" gives "a1.zip".
                    File file = new File(url);
                    String name = file.getName();

                    ZipDownloadStatus status = ((SMACxApplication) getApplication())
                            .getSharedInteger(name);

                    if (status == ZipDownloadStatus.READY_2_USE
                            || status == ZipDownloadStatus.DOWNLOADED) {

                        flyingGif.setVisibility(View.VISIBLE);
                        final Bundle bundle = Utils.getCommonUserDetails(this);

                        String schoolName = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
                        bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
                        bundle.putString("SchoolCode", schoolName);
                        bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");

                        if (role == 3) {
                            bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
                        } else {

                            String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                            String parentMobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");

                            if (!TextUtils.isEmpty(parentEmail))
                                bundle.putString("ParentEmail", parentEmail);

                            if (!TextUtils.isEmpty(parentMobile))
                                bundle.putString("ParentPhone", parentMobile);

                        }

                        if ("image".equalsIgnoreCase(type)) {
                            bundle.putString("BookName", o.getTitle());
                        } else {
                            bundle.putString("ActivityName", o.getTitle());
                        }

                        bundle.putInt("activity_position", i);

                        if (Patterns.WEB_URL.matcher(url).matches()) {

                            final String finalType = o.getType();
                            final String finalUrl = url;
                            // The download starts after a 1000 ms delay, during which the flying
                            // animation shown above is visible.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    new DownloadZip(WeekGridDetailActivity.this, finalUrl, !"activity".equalsIgnoreCase(finalType), bundle, resultReceiver).execute();
                                }
                            }, 1000);

                        } else {

                            showToast("Link is not available.");
                        }

                        setAnalyticsText("Automatic_Next_Activity_Opened", bundle);
                        break;
                    }
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flying animation shown by playNextActivity is hidden whenever the screen loses
        // focus.
        flyingGif.setVisibility(View.GONE);
    }

    @Override
    public void resultService(String response, int id) {

        // Only the report push result is handled, and its response is simply logged.
        switch (id) {

            case ServerConstants.PUSH_REPORTS_CODE: {

                Log.v(TAG, response);
            }
            break;
        }
    }

    /**
     * Builds a 16-character id by drawing each character from the 62 digits and letters with
     * SecureRandom.
     */
    public String getRandomToken() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);

        String ALPHA_NUM = "0123456789" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 16; i++) {
            final int rndCharAt = random.nextInt(ALPHA_NUM.length());
            final char rndChar = ALPHA_NUM.charAt(rndCharAt);
            sb.append(rndChar);
        }
        return sb.toString();
    }

    /**
     * Keeps the list order and only flags items whose id appears in the comma-split assetIdsStr.
     * The parts are not trimmed, so "a, b" yields " b", which does not match an id of "b".
     */
    private void shuffleList(List<Favourite> convertedActivities) {
        List<String> pushed = Arrays.asList(assetIdsStr.split(","));
        for (Favourite fav : convertedActivities) {

            if (pushed.contains(fav.getId())) {

                fav.setNewItem(true);
            }
        }
    }

    /**
     * Errors reported by MyHandler are ignored on this screen.
     */
    @Override
    public void error(String message) {

    }

    /**
     * Sends the report as JSON only when a connection is available. The request goes to MyHandler
     * as a POST with PUSH_REPORTS_CODE, and its answer comes back to resultService.
     */
    private void pushToServer(ReportsBean reportsBean) {
        if (Utility.isConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("func_name", "log_activity");
                jsonObject.put("studentId", reportsBean.getKidId());
                jsonObject.put("schoolCode", reportsBean.getSchoolCode());
                jsonObject.put("activityId", reportsBean.getBookId());
                jsonObject.put("activityName", reportsBean.getBookName());
                jsonObject.put("activityType", reportsBean.getBookType());
                jsonObject.put("email", reportsBean.getEmail());
                jsonObject.put("phoneNo", reportsBean.getPhoneNo());
                jsonObject.put("studentClass", reportsBean.getKidClass());
                jsonObject.put("studentName", reportsBean.getKidName());
                jsonObject.put("userId", reportsBean.getUserId());
                jsonObject.put("userName", reportsBean.getUserName());
                jsonObject.put("createdAt", Long.toString(reportsBean.getCreatedMillis()));
                // timeSpent is converted from milliseconds to whole seconds; for example, "12500"
                // becomes "12". A null or non-numeric value throws NumberFormatException, which
                // the catch below absorbs, so the push is skipped while the local copy remains.
                jsonObject.put("timeSpent", Long.toString(Long.parseLong(reportsBean.getTimeSpent()) / 1000L));
                jsonObject.put("platform", "android");
                jsonObject.put("branchId", reportsBean.getBranchId());
                jsonObject.put("branchCode", reportsBean.getBranchCode());
                jsonObject.put("studentClassId", reportsBean.getSchoolClassId());

                RequestBody body = RequestBody
                        .create(MediaType
                                        .parse("application/json; charset=utf-8"),
                                jsonObject.toString());
                new MyHandler(this, in.nortavan.http.ServerConstants.at("http://203.0.113.10/reports/php/index.php"),
                        ServerConstants.POST,
                        "REPORTS",
                        ServerConstants.PUSH_REPORTS_CODE,
                        body,
                        this);
                // The full JSON payload is also recorded as an analytics event text.
                setAnalyticsText("Report_Pushed_To_Server ===>>" + jsonObject.toString());
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
