/*
 * Shows the curriculum packages for the learning class saved in shared preferences as a grid,
 * grouped under month headers when the server sends them. onCreate sets up the RecyclerView and
 * calls loadCategoriesSchoolLogin(true), which first renders any cached response and then fetches
 * the list with Retrofit, caches it and hands it to processPackages(List). That method turns
 * categories into month headers and Favourite items, sorts both by order number, descending, fills
 * resultList and attaches notification badge lists. It then wraps mAdapter in a
 * SectionedGridRecyclerViewAdapter. A tap opens WeekGridDetailActivity, or returns the package id
 * to the caller for screen type 6, and marks unseen content as seen. A change of class in
 * preferences or on resume clears and reloads the grid.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.AbstractBaseAdapter;
import in.nortavan.bulbulapplication.adapters.AbstractViewHolder;
import in.nortavan.bulbulapplication.adapters.SectionedGridRecyclerViewAdapter;
import in.nortavan.bulbulapplication.adapters.VerticalSpaceItemDecoration;
import in.nortavan.bulbulapplication.adapters.WeekRecyclerItemsAdapter;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PackageListRequestBody;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.db.DefaultContract;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.SwipeDetector;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Both tap callbacks build the same detail intent: onItemClick starts from a PackageCategory row,
 * onClick(int, Favourite) from a grid item.
 */
public class WeeksListActivity extends BaseActivity implements AdapterView.OnItemClickListener, WeekRecyclerItemsAdapter.OnGridItemClickListener {
    /**
     * Passed to the image loader in WeekListAdapter for every row image.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Replaced by an empty adapter on every build in processPackages(); items are added either by
     * addSection or directly, and the adapter is then wrapped by mSectionedAdapter.
     */
    private WeekRecyclerItemsAdapter mAdapter;
    SectionedGridRecyclerViewAdapter mSectionedAdapter;
    private RecyclerView mRecyclerView;
    private String title;
    private CacheHelper<PackageListResponse> mCacheHelper;
    private Context context;
    /**
     * Gap handed to VerticalSpaceItemDecoration between grid rows.
     */
    private static final int VERTICAL_ITEM_SPACE = 38;
    /**
     * Read once from preferences in onCreate; used in the cache key, the request set-up and
     * analytics.
     */
    private String schoolCode;
    /**
     * Starts as the "class_id" intent extra and is later replaced by the "class_id" preference
     * when that changes.
     */
    private String classId;
    /**
     * Suffix of the per-school, per-class key built in formatCacheKey.
     */
    private static final String CACHE_KEY = "curriculum_list";
    private int currentOrientation;
    private ImageView waterMarkImage;
    private DatabaseHelper helper;
    /**
     * When present, items whose package id matches it, ignoring case, are flagged as new by
     * shuffleList.
     */
    private String packageID;

    /**
     * Section title mapped to its items. Insertion order is kept, so sections appear in the order
     * the months were sorted.
     */
    private Map<String, List<Favourite>> resultList = new LinkedHashMap<>();
    List<SectionedGridRecyclerViewAdapter.Section> sections;
    List<NotificationOneSignal> notiList;
    /**
     * Package id mapped to its pending curriculum notifications. The adapter is given the same
     * map, and an entry is removed once its package is opened.
     */
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList = new TreeMap<>();
    /**
     * Starts at 4 and is decremented once per call to processPackages().
     */
    private AtomicInteger count = new AtomicInteger(4);


    /**
     * Reads the school code, class and package ids and the stored notifications before the grid is
     * wired, so the first load below can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Zero resources turn off the exit animation.
                overridePendingTransition(0, 0);
            }
        });
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        mCacheHelper = new CacheHelper<>(this, PackageListResponse.class);
        // School code is read only here; a later change to it is not picked up by this screen.
        schoolCode = NortavanUtils.getInstance().getFromSharedPreference(WeeksListActivity.this, "SCHOOL_CODE");
        classId = getIntent().getStringExtra("class_id");
        packageID = getIntent().getStringExtra("package_id");
        helper = new DatabaseHelper(context);
        // Notification snapshot taken once; addSection and processPackages iterate it to fill
        // badgeCountsList.
        notiList = helper.getNotifications("categorized", "curriculum");
        currentOrientation = getResources().getConfiguration().orientation;

        waterMarkImage = (ImageView) findViewById(R.id.water_mark);
        // Built with the shared badge map so it can show counts before any data arrives.
        mAdapter = new WeekRecyclerItemsAdapter(WeeksListActivity.this, WeeksListActivity.this, badgeCountsList);
        currentOrientation = getResources().getConfiguration().orientation;
        int width = getResources().getInteger(R.integer.num_columns);
        int numOfColum = getResources().getInteger(R.integer.num_columns);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        // Column count comes from an integer resource, so resource qualifiers can give different
        // counts per configuration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, numOfColum));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // Swipes only play a sound; scrolling is left to the RecyclerView.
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

        mRecyclerView.setAdapter(mAdapter);

        // With the cache flag, a stored response is drawn at once and the network reply redraws
        // it.
        loadCategoriesSchoolLogin(true);
        // Pairs with the unregister in onDestroy; onSharedPreferenceChanged reacts only to
        // "pref_learning_class".
        NortavanUtils.getInstance().getSharedPreference(this).registerOnSharedPreferenceChangeListener(this);

        // The watermark URL comes from preferences; a half-size thumbnail loads first and results
        // are kept in the disk cache.
        Glide.with(this).load(NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_WATER_MARK"))
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(waterMarkImage);
        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen type 3 leaves the home button with no action; any other type restarts
                // DashboardActivity.
                if (getIntent().getIntExtra("screen_type", -1) != 3) {
                    Intent intent = new Intent(WeeksListActivity.this, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NortavanUtils.getInstance().getSharedPreference(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Gives each build a fresh, empty adapter that shares the badge map, so items from an earlier
     * build are not appended a second time.
     */
    private void processPackages() {
        count.getAndDecrement();
        mAdapter = new WeekRecyclerItemsAdapter(WeeksListActivity.this, WeeksListActivity.this, badgeCountsList);
    }

    /**
     * Reacts only to a change of learning class. It stores the new value as the "title" extra so
     * the header helpers read it, takes classId from the "class_id" preference and reloads without
     * drawing the cache first.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if ("pref_learning_class".equals(key)) {
            String filter_id = NortavanUtils.getInstance().getFromSharedPreference(this,
                    "pref_learning_class");
            // getHeaderTitle and getTitleDrawableId both read this extra, so it must be set before
            // they are called below.
            getIntent().
                    putExtra("title", filter_id);
            classId = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
            loadCategoriesSchoolLogin(false);
            setTitleDrawableId(getTitleDrawableId());
            // If header_logo_text is not in the layout, the cast view is null; the exception is
            // caught and only logged.
            try {
                ((TextView) findViewById(R.id.header_logo_text)).setText(getHeaderTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The request uses the classId field, while the cache key uses the "pref_learning_class" value
     * read by formatCacheKey.
     */
    private void loadCategoriesSchoolLogin(boolean useCache) {
        String classID = NortavanUtils.getInstance().getFromSharedPreference(this,
                "pref_learning_class");
        mVideoService.getCategoriesSchoolLogin(schoolCode, classID);
        PackageListRequestBody body = new PackageListRequestBody();
        body.setSchoolCode(schoolCode);
        body.setCount(100);
        body.setClazz(classID);
        final Call<PackageListResponse> call = mVideoService.getNewCurriculumList(classId);
        // The cached result is processed at once; a successful reply later rebuilds the grid from
        // scratch.
        if (useCache) {
            PackageListResponse result = mCacheHelper.getObject(formatCacheKey());
            if (result != null)
                processPackages(result.getResult());
        }

        // execute() runs the Call returned by run(); the result arrives in onResponse or
        // onFailure.
        new RetrofitCallBack<PackageListResponse>(this, useCache) {

            @Override
            public void onResponse(Call<PackageListResponse> call, Response<PackageListResponse> response) {
                if (response.isSuccessful()) {
                    PackageListResponse packageListResponse = response.body();

                    try {
                        // The raw body is cached before its contents are checked, so an empty
                        // result also replaces the stored one. A caching error is only logged.
                        mCacheHelper.putObject(formatCacheKey(), packageListResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty list shows a "not available" dialog and leaves the grid unchanged.
                    // A null body skips both branches.
                    if (packageListResponse != null && packageListResponse.getResult() != null
                            && packageListResponse.getResult().isEmpty()) {
                        MyDialog.simpleDialog(WeeksListActivity.this, null, null, getString(R.string.curriculum_content_not_available));
                    } else if (packageListResponse != null)
                        processPackages(packageListResponse.getResult());
                }
            }

            @Override
            public void onFailure(Call<PackageListResponse> call, Throwable t) {
                // Failures are passed to Utils.checkSuccess with no response object.
                Utils.checkSuccess(WeeksListActivity.this, null, t);
            }

            @Override
            public Call<PackageListResponse> run() {
                return call;
            }
        }.execute();
    }

    /**
     * Used by onResume after a class change. It does not read the cache; it always gives true as
     * the second RetrofitCallBack argument, and otherwise it matches the flagged overload.
     */
    private void loadCategoriesSchoolLogin() {
        String classID = NortavanUtils.getInstance().getFromSharedPreference(this,
                "pref_learning_class");
        mVideoService.getCategoriesSchoolLogin(schoolCode, classID);
        PackageListRequestBody body = new PackageListRequestBody();
        body.setSchoolCode(schoolCode);
        body.setCount(100);
        body.setClazz(classID);
        final Call<PackageListResponse> call = mVideoService.getNewCurriculumList(classId);
        new RetrofitCallBack<PackageListResponse>(this, true) {

            @Override
            public void onResponse(Call<PackageListResponse> call, Response<PackageListResponse> response) {
                if (response.isSuccessful()) {
                    PackageListResponse packageListResponse = response.body();

                    try {
                        mCacheHelper.putObject(formatCacheKey(), packageListResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (packageListResponse != null && packageListResponse.getResult() != null
                            && packageListResponse.getResult().isEmpty()) {
                        MyDialog.simpleDialog(WeeksListActivity.this, null, null, getString(R.string.curriculum_content_not_available));
                    } else if (packageListResponse != null)
                        processPackages(packageListResponse.getResult());
                }
            }

            @Override
            public void onFailure(Call<PackageListResponse> call, Throwable t) {
                Utils.checkSuccess(WeeksListActivity.this, null, t);
            }

            @Override
            public Call<PackageListResponse> run() {
                return call;
            }
        }.execute();
    }


    /**
     * Appends one month's items and records its header. The header position is the adapter's item
     * count before the items are added. Example: months of 3 and 2 items get headers at 0 and 3.
     */
    private void addSection(String name, List<SectionedGridRecyclerViewAdapter.Section> sections) {
        List<Favourite> favList = resultList.get(name);
        // Missing or empty months add no header, so they never appear.
        if (favList == null || favList.isEmpty()) {
            return;
        }
        SectionedGridRecyclerViewAdapter.Section section = new SectionedGridRecyclerViewAdapter.Section(
                mAdapter.getItemCount(), name);
        sections.add(section);
        if (packageID != null) {
            shuffleList(favList);
        }
        // Notifications without asset ids are marked in the database by package id. Those with ids
        // attach the package's curriculum notifications to every matching item. A repeat for the
        // same package rewrites the same key.
        for (NotificationOneSignal notification : notiList) {
            if (notification.getAsset_ids() == null || notification.getAsset_ids().isEmpty()) {
                helper.updateNotification("package_id", notification.getPackage_id());
            } else if (notification.getPackage_id() != null) {
                for (Favourite favourite : favList) {
                    if (favourite.getCategory_name().equalsIgnoreCase(notification.getPackage_id())) {
                        List<NotificationOneSignal> listItem = helper.getCurriculumNotifications(favourite.getCategory_name());
                        badgeCountsList.put(favourite.getCategory_name(), listItem);
                    }
                }
            }
        }
        // Items join the end of the shared adapter, after earlier months.
        mAdapter.addItemsAll(favList, badgeCountsList);
    }


    /**
     * Does not reorder the list. It sets the new flag on every item whose package id equals
     * packageID, ignoring case.
     */
    private void shuffleList(List<Favourite> list) {
        for (Favourite favourite : list) {
            if (favourite.getCategory_name().equalsIgnoreCase(packageID)) {
                favourite.setNewItem(true);
            }
        }
    }

    /**
     * Works in two modes. If any MONTH category without a filter id arrives, the build is grouped
     * by month; otherwise it is one flat list. Both modes sort by order number, descending, and
     * finish by installing a new sectioned adapter.
     */
    private void processPackages(List<PackageCategory> packageCategories) {
        sections = new ArrayList<>();
        List<Favourite> list = new ArrayList<>();
        Map<String, MonthInfo> monthMap = new HashMap<>();
        // The months of an earlier build (another class) must not stay on screen.
        resultList.clear();
        processPackages();
        try {

            boolean filter = false;
            boolean isMonth = false;

            for (PackageCategory category : packageCategories) {
                if (category.getType() != null && category.getType().equalsIgnoreCase("MONTH")) {
                    // MONTH rows that carry a filter id are dropped: they are neither headers nor
                    // items.
                    if (category.getFilter_id() == null) {
                        MonthInfo info = new MonthInfo();
                        info.setName(category.getName());
                        info.setFilterKey(category.getId());
                        info.setTitle(category.getTitle());
                        info.setId(category.getId());
                        info.setVideos(category.getVideos());
                        info.setActivities(category.getActivities());
                        info.setRhymes(category.getRhymes());
                        info.setStories(category.getStories());
                        info.setCover_page(category.getCover_page());
                        info.setPackageId(category.getPackage_id());
                        // A non-numeric order number throws NumberFormatException. The outer catch
                        // logs it and ends this build before any adapter is installed.
                        info.setOrderNumber(Integer.parseInt(category.getOrder_number()));
                        // Months are keyed by id, so a repeated id keeps the last one read.
                        monthMap.put(category.getId(), info);
                        isMonth = true;
                    }

                } else {

                    // The filter id stored as id links the item to the month with that id. The
                    // package id stored as category name drives badges, taps and the new flag.
                    Favourite favourite = new Favourite();
                    favourite.setTitle(category.getName());
                    favourite.setActivities(category.getActivities());
                    favourite.setVideos(category.getVideos());
                    favourite.setRhymes(category.getRhymes());
                    favourite.setStories(category.getStories());
                    favourite.setOrder(Integer.parseInt(category.getOrder_number()));
                    favourite.setStatus(category.getStatus());
                    favourite.setCategoryId(category.getId());
                    favourite.setThumbnail_url(category.getCover_page());
                    favourite.setId(category.getFilter_id());
                    favourite.setCategory_name(category.getPackage_id());

                    list.add(favourite);
                }
            }

            // Flat mode: no month header was found.
            if (!isMonth) {
                try {
                    Collections.sort(list, new Comparator<Favourite>() {

                        @Override
                        public int compare(final Favourite object1, final Favourite object2) {
                            // Higher order first: orders 2, 5, 3 become 5, 3, 2. Equal orders keep
                            // their relative order because the sort is stable.
                            return object1.getOrder() > object2.getOrder() ? -1 : (object1.getOrder() < object2.getOrder() ? 1 : 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (packageID != null) {
                    shuffleList(list);

                }
                // Same badge pass as in addSection, run once over the whole flat list.
                for (NotificationOneSignal notification : notiList) {
                    if (notification.getAsset_ids() == null || notification.getAsset_ids().isEmpty()) {
                        helper.updateNotification("package_id", notification.getPackage_id());
                    } else if (notification.getPackage_id() != null) {
                        for (Favourite favourite : list) {
                            if (favourite.getCategory_name().equalsIgnoreCase(notification.getPackage_id())) {
                                List<NotificationOneSignal> listItem = helper.getCurriculumNotifications(favourite.getCategory_name());
                                badgeCountsList.put(favourite.getCategory_name(), listItem);
                            }
                        }
                    }
                }
                mAdapter.addItemsAll(list, badgeCountsList);
                // No sections are added in this mode, so the sectioned adapter shows no headers
                // and only wraps mAdapter.
                SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];

                mSectionedAdapter = new SectionedGridRecyclerViewAdapter(this,
                        R.layout.week_detail_section_header, R.id.section_text, mRecyclerView, mAdapter);
                mSectionedAdapter.setSections(sections.toArray(dummy));
                // Replaces whatever adapter the grid showed before, including the cached build.
                mRecyclerView.setAdapter(mSectionedAdapter);


            } else {

                // Month mode: months are sorted by their order number, descending, like the items.
                List<MonthInfo> values = new ArrayList<MonthInfo>(monthMap.values());
                try {
                    Collections.sort(values, new Comparator<MonthInfo>() {

                        @Override
                        public int compare(final MonthInfo object1, final MonthInfo object2) {
                            return object1.getOrderNumber() > object2.getOrderNumber() ? -1 : (object1.getOrderNumber() < object2.getOrderNumber() ? 1 : 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (MonthInfo monthInfo : values) {
                    // Reset for each month; it records whether any item matched.
                    filter = false;
                    List<Favourite> monthList = new ArrayList<>();

                    for (Favourite favourite : list) {

                        // An item belongs to a month when its filter id equals the month's id,
                        // ignoring case. Items that match no month are not shown in this mode.
                        if (favourite.getId() != null && favourite.getId().equalsIgnoreCase(monthInfo.getFilterKey())) {
                            monthList.add(favourite);
                            filter = true;

                        }
                    }
                    // A month with no items still gets one tile, built from the month's own
                    // fields.
                    if (!filter) {

                        Favourite favourite = new Favourite();
                        favourite.setTitle(monthInfo.getTitle());
                        favourite.setActivities(monthInfo.getActivities());
                        favourite.setVideos(monthInfo.getVideos());
                        favourite.setRhymes(monthInfo.getRhymes());
                        favourite.setStories(monthInfo.getStories());
                        favourite.setOrder(monthInfo.getOrderNumber());
                        favourite.setThumbnail_url(monthInfo.getCoverPpage());
                        favourite.setId(monthInfo.getFilterKey());
                        favourite.setCategory_name(monthInfo.getPackageId());
                        monthList.add(favourite);

                        // Both title and name present gives the name. Otherwise the title is used
                        // when set, else the name. Example: title "June" with no name gives key
                        // "June".
                        if (monthInfo.getTitle() != null && monthInfo.getName() != null) {
                            resultList.put(monthInfo.getName(), monthList);
                        } else {
                            resultList.put(monthInfo.getTitle() == null ? monthInfo.getName() : monthInfo.getTitle(), monthList);
                        }
                    } else {
                        // A key seen before keeps its first position in the LinkedHashMap but
                        // takes the later month's list.
                        resultList.put(monthInfo.getName(), monthList);
                    }

                    try {
                        // Sorting after the put still takes effect, because the map holds this
                        // same list object.
                        Collections.sort(monthList, new Comparator<Favourite>() {

                            @Override
                            public int compare(final Favourite object1, final Favourite object2) {
                                return object1.getOrder() > object2.getOrder() ? -1 : (object1.getOrder() < object2.getOrder() ? 1 : 0);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Entries come back in month sort order; each addSection appends its items and one
                // header.
                for (Map.Entry<String, List<Favourite>> entry : resultList.entrySet()) {
                    addSection(entry.getKey(), sections);
                }
                SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];

                mSectionedAdapter = new SectionedGridRecyclerViewAdapter(this,
                        R.layout.week_detail_section_header, R.id.section_text, mRecyclerView, mAdapter);
                mSectionedAdapter.setSections(sections.toArray(dummy));
                mRecyclerView.setAdapter(mSectionedAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Re-reads the "title" extra each time, so onSharedPreferenceChanged can change the header by
     * rewriting the extra.
     */
    @Override
    protected int getTitleDrawableId() {
        title = getIntent().getStringExtra("title");

        return getHeader(title);
    }

    /**
     * Case-insensitive substring checks in fixed order. "UKG - Term 2" gives header_ukg, a title
     * containing both "lkg" and "ukg" gives header_lkg, and null or unmatched titles give
     * header_first_term.
     */
    private int getHeader(String title) {
        if (title == null) {
            title = "";
        }
        if (title.toLowerCase().contains("lkg")) {
            return R.drawable.header_lkg;
        } else if (title.toLowerCase().contains("ukg")) {
            return R.drawable.header_ukg;
        } else if (title.toLowerCase().contains("nursery")) {
            return R.drawable.header_nursery;
        } else {
            return R.drawable.header_first_term;
        }
    }

    /**
     * Also stores the extra in the title field.
     */
    @Override
    public String getHeaderTitle() {
        title = getIntent().getStringExtra("title");
        return title;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        } else if (v.getId() == R.id.lockLL) {
            Utils.setAnalyticsText(this, getResources().getString(R.string.settings_tapped));
            // parseBoolean gives false for a missing preference, so the lock sound plays only when
            // it is stored as "true".
            if (Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(WeeksListActivity.this, "SOUND_EFFECTS"))) {
                BulBulApplication.getInstance().playAudioFile(WeeksListActivity.this, R.raw.lock);
            }
            startActivity(new Intent(getApplicationContext(), GrownUpActivity.class));
        }
    }

    /**
     * Wraps the base context so Calligraphy can apply fonts to views inflated in this activity.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    /**
     * Callback for list adapters whose items are PackageCategory objects.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PackageCategory data = (PackageCategory) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, WeekGridDetailActivity.class);
        intent.putExtra("title", data.getSub_category());
        intent.putExtra("term", getIntent().getStringExtra("term"));
        intent.putExtra("icon", data.getCover_page());
        intent.putExtra("data", data);
        int type = getIntent().getIntExtra("screen_type", -1);
        if (type == 3) {
            intent.putExtra("screen_type", 3);
        }
        // The asset ids of the package's notifications are joined with commas and the trailing
        // comma is cut. Example: "a1" and "b2" give "a1,b2".
        if (badgeCountsList != null && data.getPackage_id() != null && badgeCountsList.containsKey(data.getPackage_id())) {
            StringBuffer assetIDs = new StringBuffer();
            List<NotificationOneSignal> noti = badgeCountsList.get(data.getPackage_id());
            for (NotificationOneSignal notificationOneSignal : noti) {
                assetIDs.append(notificationOneSignal.getAsset_ids() + ",");
            }
            // An empty list leaves the buffer empty; then no extra is sent and the badge entry
            // stays.
            if (!assetIDs.toString().isEmpty()) {
                intent.putExtra("asset_ids", assetIDs.toString().substring(0, assetIDs.toString().length() - 1));
                // Marks the package's notifications in the database and drops its badge, so a
                // second tap sends no ids.
                helper.updateNotification("package_id", data.getPackage_id());
                badgeCountsList.remove(data.getPackage_id());
            }
        }

        // Screen type 6 returns the chosen package id to the caller instead of opening the detail
        // screen.
        if (type == 6) {
            intent.putExtra("packageId", data.getPackage_id());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(intent);
        }
        // This transition runs in both branches, after finish() as well.
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        Bundle bundle = Utils.getCommonUserDetails(this);
        bundle.putString("CurriculumName", data.getSub_category());
        bundle.putString("SchoolCode", schoolCode);
        // A stored role of 3 reports SCHOOL; any other value, including the default 1, reports
        // PARENT.
        bundle.putString("ROLE",
                NortavanUtils.getInstance().getSharedPreference(WeeksListActivity.this).getInt("USER_ROLE", 1) == 3 ?
                        "SCHOOL" : "PARENT");

        // Status "false" marks unseen content. The provider row at NEW_CONTENT_URI plus the id is
        // set to true, the object is updated and the grid refreshed.
        if ("false".equalsIgnoreCase(data.getStatus())) {
            Uri uri = DefaultContract.NewContent.NEW_CONTENT_URI.buildUpon().appendPath(data.getId()).build();
            ContentValues values = new ContentValues();
            values.put("status", true);
            getContentResolver().update(uri, values, null, null);

            data.setStatus("true");
            mAdapter.notifyDataSetChanged();
        }
        setAnalyticsText("CurriculumTapped", bundle);
    }

    /**
     * Grid adapter callback. It copies the Favourite into a PackageCategory whose id is the
     * package id, so the detail screen and the provider update use that id. The cover page comes
     * from getUrl, not from the thumbnail.
     */
    @Override
    public void onClick(int position, Favourite data) {
        PackageCategory packageCategory = new PackageCategory();
        packageCategory.setSub_category(data.getTitle());
        packageCategory.setCover_page(data.getUrl());
        packageCategory.setActivities(data.getActivities());
        packageCategory.setVideos(data.getVideos());
        packageCategory.setRhymes(data.getRhymes());
        packageCategory.setStories(data.getStories());
        packageCategory.setId(data.getCategory_name());
        packageCategory.setStatus(data.getStatus());
        Intent intent = new Intent(WeeksListActivity.this, WeekGridDetailActivity.class);
        intent.putExtra("title", packageCategory.getSub_category());
        intent.putExtra("term", getIntent().getStringExtra("term"));
        intent.putExtra("icon", packageCategory.getCover_page());
        intent.putExtra("data", packageCategory);
        // The same badge flow as onItemClick, keyed by the item's package id.
        if (badgeCountsList.containsKey(data.getCategory_name())) {
            StringBuffer assetIDs = new StringBuffer();
            List<NotificationOneSignal> noti = badgeCountsList.get(data.getCategory_name());
            for (NotificationOneSignal notificationOneSignal : noti) {
                assetIDs.append(notificationOneSignal.getAsset_ids() + ",");
            }

            if (!assetIDs.toString().isEmpty()) {
                intent.putExtra("asset_ids", assetIDs.toString().substring(0, assetIDs.toString().length() - 1));
                helper.updateNotification("package_id", data.getCategory_name());
                badgeCountsList.remove(data.getCategory_name());
            }
        }

        // Unlike onItemClick, the badge extras are added before the screen type is checked; the
        // resulting intent is the same.
        int type = getIntent().getIntExtra("screen_type", -1);
        if (type == 3) {
            intent.putExtra("screen_type", 3);
        }

        if (type == 6) {
            intent.putExtra("packageId", data.getCategory_name());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        Bundle bundle = Utils.getCommonUserDetails(this);
        bundle.putString("CurriculumName", packageCategory.getSub_category());
        bundle.putString("SchoolCode", schoolCode);
        bundle.putString("ROLE",
                NortavanUtils.getInstance().getSharedPreference(WeeksListActivity.this).getInt("USER_ROLE", 1) == 3 ?
                        "SCHOOL" : "PARENT");

        if ("false".equalsIgnoreCase(packageCategory.getStatus())) {
            Uri uri = DefaultContract.NewContent.NEW_CONTENT_URI.buildUpon().appendPath(packageCategory.getId()).build();
            ContentValues values = new ContentValues();
            values.put("status", true);
            getContentResolver().update(uri, values, null, null);

            packageCategory.setStatus("true");
            // Only the Favourite is held by the adapter, so its status is what changes the grid on
            // refresh.
            data.setStatus("true");
            mAdapter.notifyDataSetChanged();
        }
        setAnalyticsText("CurriculumTapped", bundle);
    }

    /**
     * Binds PackageCategory rows to the week_list_grid_row layout and makes unseen rows pulse.
     */
    class WeekListAdapter extends AbstractBaseAdapter<PackageCategory, WeekViewHolder> {
        public WeekListAdapter(Context context) {
            super(context);
        }

        @Override
        public WeekViewHolder getViewHolder(View view) {
            return new WeekViewHolder(view);
        }

        @Override
        public void bindView(int position, WeekViewHolder holder, PackageCategory data) {
            holder.getWeekView().setText(data.getTitle());
            // The week text is set but then hidden, so only the title and image show.
            holder.getWeekView().setVisibility(View.GONE);
            holder.getTitleView().setText(data.getName());
            // Images load through Universal Image Loader with icon_week as the placeholder.
            ImageLoader.getInstance().displayImage(getItem(position).
                    getCover_page(), holder.getImage(),
                    NortavanImage.getInstance().getDisplayImageOption(
                            mContext, R.drawable.icon_week, "", ""),
                    animateFirstListener);
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shrink_grow);
            // A recycled view reuses the animation stored on its tag, after cancel and reset. A
            // new one is set to repeat forever in reverse, and reused ones keep those settings.
            if (holder.getImage().getTag(R.id.accept) instanceof Animation) {
                anim = (Animation) holder.getImage().getTag(R.id.accept);
                anim.cancel();
                anim.reset();
            } else {
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
            }
            // Clearing first stops a recycled row from keeping the pulse of the unseen item it
            // showed before.
            holder.getImage().clearAnimation();
            holder.getImage().setTag(R.id.accept, null);
            // Only rows with status "false" get the animation back on the tag and start pulsing.
            if ("false".equalsIgnoreCase(data.getStatus())) {

                holder.getImage().setTag(R.id.accept, anim);
                holder.getImage().startAnimation(anim);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.week_list_grid_row;
        }
    }

    /**
     * Caches the row's three views once per inflated row.
     */
    class WeekViewHolder extends AbstractViewHolder {

        private TextView weekView;
        private ImageView image;
        private TextView titleView;

        public WeekViewHolder(View view) {
            super(view);
            this.weekView = (TextView) view.findViewById(R.id.weekView);
            this.titleView = (TextView) view.findViewById(R.id.titleView);
            this.image = (ImageView) view.findViewById(R.id.image);
        }

        public TextView getWeekView() {
            return weekView;
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * Example: school "S1" with class "LKG" gives "S1_LKG_curriculum_list", so each school and
     * class pair has its own cache entry. A missing class is formatted as "null".
     */
    private String formatCacheKey() {
        String classId = NortavanUtils.getInstance().getFromSharedPreference(this,
                "pref_learning_class");
        return String.format("%s_%s_%s", schoolCode, classId, CACHE_KEY);
    }

    /**
     * Looks up the provider row whose type ends with SCHOOL_PACKAGE and whose _id is the package
     * id, and returns its status. With no row, the content counts as seen and "true" is returned.
     */
    private String getStatus(String packageId) {
        Uri videoCategories = DefaultContract.NewContent.NEW_CONTENT_URI;
        Cursor cursor = getContentResolver().query(videoCategories, null, "type LIKE ? and _id=?",
                new String[]{"%" + "SCHOOL_PACKAGE", packageId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex("status"));
        }
        return "true";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen type 3 highlights the home button; any other type highlights settings.
        if (getIntent().getIntExtra("screen_type", -1) == 3) {
            if (homeBtnIV != null) {
                homeBtnIV.setSelected(true);
            }
        } else {
            if (settingsBtnIV != null) {
                settingsBtnIV.setSelected(true);
            }
        }
        String title = getIntent().getStringExtra("title");
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        } else {
            // Fallback title when no non-empty "title" extra was passed.
            setTitle("Learning Select Curriculum");
        }
        if (mAdapter != null) {
            // Redraws statuses and badges that may have changed while another screen was in front.
            mAdapter.notifyDataSetChanged();
        }

        // If the stored class differs from the one this screen was built for, every list and
        // section is cleared before reloading. Without the clear, the old class's items would stay
        // above the new ones. With no stored class (a push opened the screen) its own class stays.
        String classId = NortavanUtils.getInstance().getFromSharedPreference(this,
                "class_id");
        // Empty branch: nothing to do when the class is unset or unchanged.
        if (classId == null || TextUtils.equals(classId, this.classId)) {
        } else {
            if (mAdapter != null) {
                mAdapter.clearList();
            }
            resultList.clear();
            if (mSectionedAdapter != null) {
                mSectionedAdapter.clearList();
            }
            this.classId = classId;

            // Reloads without drawing the cache first.
            loadCategoriesSchoolLogin();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero resources turn off the animation when leaving by Back.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_week_grid_detail;
    }

    @Override
    protected String getScreenName() {
        // Fixed name reported for this screen, whatever class it shows.
        return "LearningSelectCurriculum";
    }

    @Override
    protected boolean showWaterMark() {
        // The watermark is on for this screen; onCreate loads the school's image into it.
        return true;
    }
}
