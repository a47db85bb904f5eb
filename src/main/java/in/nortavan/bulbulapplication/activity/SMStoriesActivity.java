/*
 * Shows a grid of story items for the package category passed in the intent, and reacts to taps,
 * downloads and reading-session results. onCreate reads the user role and builds the video service
 * and cache, and loadData then fetches the story assets from the server when online or reads them
 * from the cache when offline; either way processPackages builds a new adapter. Tapping an item
 * opens the player or downloads its zip, but only the first two positions are open unless the user
 * has purchased. The single resultReceiver is handed to the download service, the player and
 * DownloadZip, and turns their results into download-button state, local report rows, server
 * pushes and read percentages.
 */
package in.nortavan.bulbulapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.activities.util.DownloadZip;
import com.velbevel.smacx.login.api.LoginFactory;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.VerticalSpaceItemDecoration;
import in.nortavan.bulbulapplication.adapters.WeekRecyclerItemsAdapter;
import in.nortavan.bulbulapplication.bean.AssetsResponse;
import in.nortavan.bulbulapplication.bean.BooksReadPercentage;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.ReportsBean;
import in.nortavan.bulbulapplication.download.DownloadZipWithManager;
import in.nortavan.bulbulapplication.download.SMACxApplication;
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
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import retrofit2.Response;

/**
 * Implements three callbacks: view clicks for the back and download-all buttons, grid item taps
 * from the adapter, and the HTTP result for the report push made in pushToServer.
 */
public class SMStoriesActivity extends BaseActivity implements View.OnClickListener, WeekRecyclerItemsAdapter.OnGridItemClickListener, IHTTPCallBack {
    /**
     * Passed as the request code when storage permissions are requested in
     * verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, although verifyStoragePermissions only checks the
     * write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String TAG = "SMStoriesActivity";
    private static final int VERTICAL_ITEM_SPACE = 38;
    /**
     * Used as the header key under which processPackages stores the loaded list in resultList.
     */
    private final String STORIES = "Stories";
    private final String VIDEOS = "Videos";
    private final String RHYMES = "Rhymes";
    private final String ACTIVITIES = "Activities";
    private Context context;
    private ImageView waterMarkImage;
    private TextView noDataTV;
    private ProgressDialog progress;
    private RecyclerView mRecyclerView;
    private WeekRecyclerItemsAdapter mAdapter;
    /**
     * Kept so that onRequestPermissionsResult can resume the download for the item that was tapped
     * before the permission prompt appeared.
     */
    private Favourite selectedItem;
    /**
     * Read from the "data" extra in loadData; supplies the story ids, the cache key prefix and the
     * package sent to the download service.
     */
    private PackageCategory category;
    private ProgressDialog dialog;
    private CacheHelper<AssetsResponse> mCacheHelper;
    /**
     * Mirrors the selected state of downloadAllIV; set by onClick and by progress results that
     * arrive through resultReceiver.
     */
    private boolean isDownloadingInBG = false;
    private ImageView downloadAllIV;
    /**
     * Taken from the application object and used here only to cancel a running background
     * download.
     */
    private DownloadZipWithManager downloadManager;

    private VideoService mVideoService;

    ImageView back_button;
    PackageCategory packageCategory;
    /**
     * Read from USER_ROLE with a default of 1; 3 is treated as a school user and any other value
     * as a parent, and only role 2 stores and pushes reports.
     */
    Integer role;
    private boolean isUserPurchased = false;

    /**
     * Passed to each adapter that processPackages creates, both in the constructor and in
     * addItemsAll.
     */
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList = new TreeMap<String, List<NotificationOneSignal>>();
    /**
     * Created in onCreate after loadData has been called; the receiver's report branch uses it, so
     * it must exist before any session result arrives.
     */
    DatabaseHelper helper;

    /**
     * new Handler() binds to the looper of the thread that builds the activity, the main thread,
     * so onReceiveResult runs on the UI thread and can touch views and the adapter directly.
     */
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Result code 100 carries download progress, 200 carries a finished reading session
            // with time and book data, and 300 with no data unlocks the orientation; any other
            // code is ignored.
            if (resultCode != 100) {
                if (resultCode != 200) {
                    if (resultCode == 300 && resultData == null) {
                        _unlockOrientation();
                    }
                } else {
                    ReportsBean reportsBean = new ReportsBean();
                    // If no kid profile is stored, the kid fields of the report are left unset and
                    // the rest is still filled.
                    KidProfileResponseNew.KidsProfile kidsProfile = NortavanUtils.getInstance().getObjectFromPreferences(SMStoriesActivity.this, "selected_kids_profile", KidProfileResponseNew.KidsProfile.class);
                    // Each report gets a fresh 16-character id from getRandomToken.
                    reportsBean.setReportId(getRandomToken());
                    if (kidsProfile != null) {
                        String kidId = kidsProfile.getKid_id();
                        String kidName = kidsProfile.getName();
                        String kidClass = kidsProfile.getKid_class();
                        String classId = kidsProfile.getMclass().getId();
                        reportsBean.setKidId(kidId);
                        reportsBean.setKidName(kidName);
                        reportsBean.setKidClass(kidClass);
                        reportsBean.setSchoolClassId(classId);
                    }
                    String userId = mLoginHelper.getString("user_id", null);
                    String userName = mLoginHelper.getString("user_name", null);
                    String email = NortavanUtils.getInstance().getFromSharedPreference(SMStoriesActivity.this, "PARENT_EMAIL");
                    String phone = NortavanUtils.getInstance().getFromSharedPreference(SMStoriesActivity.this, "PARENT_MOBILE");
                    String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(SMStoriesActivity.this, "SCHOOL_CODE");
                    // Timestamp with millisecond precision, formatted in the device's default time
                    // zone and reused as createdAt for both the report and the read-status row.
                    String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    Date date = new Date();
                    String createdAt = simpleDateFormat.format(date);
                    // TIME must hold a whole number of milliseconds, because pushToServer parses
                    // it as a long and divides it by 1000.
                    String timeSpent = resultData.getString("TIME");
                    String activityName = resultData.getString("ActivityName");
                    String bookId = resultData.getString("book_id");
                    String bookType = resultData.getString("book_type");

                    String branchCode = NortavanUtils.getInstance().getFromSharedPreference(SMStoriesActivity.this, "branch_code");
                    String branchID = NortavanUtils.getInstance().getFromSharedPreference(SMStoriesActivity.this, "branch_id");

                    reportsBean.setUserId(userId);
                    reportsBean.setUserName(userName);
                    // Missing or empty email and phone values become "" so the report never stores
                    // null for them.
                    if (email != null && !email.isEmpty()) {
                        reportsBean.setEmail(email);
                    } else {
                        reportsBean.setEmail("");
                    }
                    if (phone != null && !phone.isEmpty()) {
                        reportsBean.setPhoneNo(phone);
                    } else {
                        reportsBean.setPhoneNo("");
                    }

                    reportsBean.setCreatedAt(createdAt);
                    reportsBean.setTimeSpent(timeSpent);
                    reportsBean.setBookName(activityName);
                    reportsBean.setBookId(bookId);
                    reportsBean.setBookType(bookType);
                    reportsBean.setSchoolCode(schoolCode);
                    reportsBean.setDbSync("false");
                    if (branchCode != null && !branchCode.isEmpty()) {
                        reportsBean.setBranchId(branchCode);
                    } else {
                        reportsBean.setBranchId("");
                    }
                    if (branchID != null && !branchID.isEmpty()) {
                        reportsBean.setBranchCode(branchID);
                    } else {
                        reportsBean.setBranchCode("");
                    }
                    // Whole seconds since the epoch, integer division, e.g. 1700000000999 ms
                    // becomes 1700000000; pushToServer sends this value as createdAt.
                    reportsBean.setCreatedMillis(System.currentTimeMillis() / 1000);

                    // Only role 2 saves the report and pushes it; the read-percentage update below
                    // runs for every role.
                    if (role == 2) {
                        helper.addReports(reportsBean);
                        pushToServer(reportsBean);
                    }

                    BooksReadPercentage booksReadPercentage = new BooksReadPercentage();
                    booksReadPercentage.setUserId(userId);
                    booksReadPercentage.setUserType(Integer.toString(role));
                    // A missing percentage defaults to -1, so the check below skips the update.
                    int percentage = resultData.getInt("item_read_status_percentage", -1);
                    booksReadPercentage.setPercentage(percentage);
                    booksReadPercentage.setLoginUserId(NortavanUtils.getInstance().getFromSharedPreference(SMStoriesActivity.this, "USER_ID"));
                    booksReadPercentage.setBookId(bookId);
                    booksReadPercentage.setBookType(bookType);
                    booksReadPercentage.setCreatedAt(createdAt);
                    BooksReadPercentage booksPer = helper.getBookStatus(bookId);

                    // The stored percentage only ever grows: with 40 stored, a result of 60
                    // deletes the old row and adds the new one, while 30 or 0 leaves it alone; the
                    // adapter is then refreshed to show the new value.
                    if (percentage > 0 && percentage > booksPer.getPercentage()) {
                        helper.deleteBookStatus(bookId);
                        helper.addBookStatusInfo(booksReadPercentage);
                        mAdapter.notifyDataSetChanged();
                    }
                    setAnalyticsText("Book_Read_Status=====>>>" + booksReadPercentage.toString());
                }
            } else {
                // Progress 100 clears the background-download state and 200 sets it; other values
                // leave the button as it is.
                int progress = resultData.getInt("progress");
                if (progress == 100) {
                    isDownloadingInBG = false;
                    downloadAllIV.setSelected(false);
                } else if (progress == 200) {
                    isDownloadingInBG = true;
                    downloadAllIV.setSelected(true);
                }
            }
        }
    };


    private static final String IMAGE_PREFIX = "image";
    /**
     * Maps a header to its last loaded list; processPackages overwrites the entry on each call.
     */
    private Map<String, List<Favourite>> resultList = new HashMap<String, List<Favourite>>();

    private AtomicInteger count = new AtomicInteger(4);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sm_items_commonlayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These views are fields inherited from BaseActivity and are bound here after
        // super.onCreate has set the layout.
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);

        backBtn.setVisibility(View.VISIBLE);
        SharedPreferences pref = NortavanUtils.getInstance().getSharedPreference(this);
        role = pref.getInt("USER_ROLE", 1);
        context = this;
        // The service and the cache helper below must be built before loadData, which uses both.
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);
        backBtn.setOnClickListener(this);
        noDataTV = (TextView) findViewById(R.id.noDataTVID);

        noDataTV.setText("We will add the Stories very soon...");
        mCacheHelper = new CacheHelper<>(this, AssetsResponse.class);

        // The column count comes from a resource, so it can differ with the device configuration.
        int gridCols = getResources().getInteger(R.integer.num_columns);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, gridCols));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // The swipe detector only plays a sound on vertical swipes and does not change the list.
        mRecyclerView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(SMStoriesActivity.this, R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(SMStoriesActivity.this, R.raw.swipe_down);
            }
        });

        if (getIntent() != null) {
            packageCategory = (PackageCategory) getIntent().getSerializableExtra("package_details");
        }

        // Read before loadData so that onResume can pass the current purchase state to the
        // adapter.
        isUserPurchased = NortavanUtils.getInstance().getBoolean(this, "user_purchased");
        loadData();
        // The toast is only a warning, because loadData has already chosen between the cache and
        // the network.
        if (!Utility.isConnected(this)) {
            Utility.showToast(this, getResources().getString(R.string.no_internet));
        }

        helper = new DatabaseHelper(this);

        // download all views..
        downloadAllIV = (ImageView) findViewById(R.id.downloadAllIVID);
        // The same download manager the background service uses, so that a second tap on the
        // button can cancel it.
        downloadManager = ((SMACxApplication) getApplication()).getDownloadZipManagerInstance();
        downloadAllIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own views first, and this switch only reacts to the back and
        // download-all buttons.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.downloadAllIVID:
                // call service for downloading all items
                if (!isDownloadingInBG) {
                    downloadAllIV.setSelected(true);
                    isDownloadingInBG = true;

                    Intent intent = new Intent(SMStoriesActivity.this, DownloadPackageService.class);
                    intent.putExtra("package", category);
                    intent.putExtra("force_download", true);
                    intent.putExtra("receiver", resultReceiver);
                    startService(intent);
                } else { // cancel the background download
                    downloadManager.cancelDownloading();
                    isDownloadingInBG = false;
                    downloadAllIV.setSelected(false);
                }
                break;
        }
    }

    /**
     * Offline, items come from the cache entry keyed by the category id and "image"; online, the
     * category's story ids are fetched under the "Story" label and the response refreshes that
     * same cache entry.
     */
    private void loadData() {
        category = (PackageCategory) getIntent().getSerializableExtra("data");
        if (!Constants.checkConnectivity(this)) {
            processPackages(STORIES, getCacheAssetsResponse(IMAGE_PREFIX));
        } else {
            loadCategoriesSchoolLogin(STORIES, "Story", IMAGE_PREFIX, category.getStories());
        }
    }

    /**
     * With no ids the screen goes straight to the empty state. Single quotes in the id string
     * become double quotes before the request, e.g. ['a','b'] becomes ["a","b"].
     */
    private void loadCategoriesSchoolLogin(final String header, final String categoryLabel, final String mediaType, final String ids) {
        NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        if (ids == null) {
            processPackages(header, new ArrayList<Favourite>());
            return;
        }
        String assetIds = ids.replaceAll("[']", "\"");
        final Call<AssetsResponse> request = mVideoService.getAssetsDataByLabel(categoryLabel, mediaType, assetIds);

        // The anonymous subclass supplies the prepared call through run(); each outcome calls
        // processPackages, so the screen always leaves its loading state.
        new RetrofitCallBack<AssetsResponse>(this) {
            @Override
            public void onResponse(Call<AssetsResponse> call, Response<AssetsResponse> response) {
                if (response.isSuccessful()) {
                    AssetsResponse mAssetsResponse = response.body();

                    try {
                        // A failed cache write is only logged, so the freshly loaded items are
                        // still shown.
                        mCacheHelper.putObject(formatCacheKey(category.getId(), mediaType), mAssetsResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    processPackages(header, mAssetsResponse.getResult());
                } else {
                    // A non-success HTTP status is treated the same as no content: an empty list
                    // and the no-data dialog.
                    processPackages(header, new ArrayList<Favourite>());
                }
            }

            @Override
            public void onFailure(Call<AssetsResponse> call, Throwable t) {
                Utils.checkSuccess(SMStoriesActivity.this, null, t);
                processPackages(header, new ArrayList<Favourite>());
            }

            @Override
            public Call<AssetsResponse> run() {
                return request;
            }
        }.execute();
    }

    /**
     * Joins the prefix and media type with an underscore and lowercases the result, e.g. "AB12"
     * and "Image" give "ab12_image"; an empty or null media type gives "ab12_".
     */
    private String formatCacheKey(String prefix, String mediaType) {
        return String.format("%s_%s", prefix, (TextUtils.isEmpty(mediaType) ? "" : mediaType)).toLowerCase();
    }

    /**
     * Returns an empty list when nothing is cached for the key; otherwise it reads the cache a
     * second time to return the stored result list.
     */
    private List<Favourite> getCacheAssetsResponse(String mediaType) {
        return mCacheHelper.getObject(formatCacheKey(category.getId(), mediaType)) == null ? new ArrayList<Favourite>() : mCacheHelper.getObject(formatCacheKey(category.getId(), mediaType)).getResult();
    }

    /**
     * Each call builds a new adapter instead of updating the old one. An empty list hides the
     * grid, shows noDataTV and opens a dialog; a non-empty list only hides the text and leaves the
     * grid's visibility as it is.
     */
    private void processPackages(String header, List<Favourite> favourites) {
        resultList.put(header, favourites);
        mAdapter = new WeekRecyclerItemsAdapter(SMStoriesActivity.this, this, badgeCountsList);
        mAdapter.addItemsAll(favourites, badgeCountsList);

        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
            MyDialog.simpleDialog(SMStoriesActivity.this, null, null, getString(R.string.curriculum_content_not_available));
        } else {
            noDataTV.setVisibility(View.GONE);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Positions 0 and 1 are free and later positions require a purchase; e.g. tapping position 2
     * without a purchase opens the login options for result 105, and onActivityResult then rereads
     * the purchase flag.
     */
    @Override
    public void onClick(int position, Favourite item) {
        BulBulApplication.getInstance().pauseBackGroundMusic();
        selectedItem = item;
        String type = item.getType();
        setAnalyticsText("Summer_Module_Story_Item_Tapped");
        if (position == 0 || position == 1 || isUserPurchased) {
            // Video and rhyme items stream, so they need a network connection and return their
            // session results through resultReceiver.
            if ("video".equalsIgnoreCase(type) || "rhymes".equalsIgnoreCase(type)) {
                if (!Utils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error);
                    return;
                }
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("DATA", item);
                intent.putExtra("force_fullscreen", true);
                // isRhyme selects both the bundle key for the title and the analytics event name.
                boolean isRhyme = "rhymes".equalsIgnoreCase(type);
                Bundle bundle = prepareAnalyticsBundle(item.getTitle(), isRhyme);
                bundle.putString(isRhyme ? "RhymeName" : "VideoName", item.getTitle());
                intent.putExtra("analytics_data", bundle);
                intent.putExtra("event_name", isRhyme ? "CurriculumRhymeContent" : "CurriculumVideoContent");
                intent.putExtra("fables", "Playlist");
                intent.putExtra("receiver", resultReceiver);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
            } else if ("activity".equalsIgnoreCase(type) || "fabula_activity".equalsIgnoreCase(type) || "image".equalsIgnoreCase(type)) {
                // Image items download from their URL, while activity types use their activity
                // link.
                String link = "image".equalsIgnoreCase(type) ? item.getUrl() : item.getActivity_link();
                // If the permission is missing, verifyStoragePermissions has already started the
                // request and returns false; the flow then continues in onRequestPermissionsResult
                // with selectedItem.
                if (verifyStoragePermissions(this)) {
                    Bundle bundle = new Bundle();
                    String code = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
                    bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
                    bundle.putString("SchoolCode", code);
                    bundle.putString("ROLE", (role == 3? "SCHOOL" : "PARENT"));
                    if (role == 3) {

                        bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
                    } else {
                        String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                        String parentPhone = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                        if (!TextUtils.isEmpty(parentEmail)) {
                            bundle.putString("ParentEmail", parentEmail);
                        }
                        if (!TextUtils.isEmpty(parentPhone)) {
                            bundle.putString("ParentPhone", parentPhone);
                        }
                    }

                    if ("image".equalsIgnoreCase(type)) {
                        bundle.putString("BookName", item.getTitle());
                    } else {
                        bundle.putString("ActivityName", item.getTitle());
                    }
                    File actFile = link != null ? new File(link) : null;
                    if (actFile != null) ((SMACxApplication) getApplication()).getSharedInteger(actFile.getName());

                    // Only links that match the web URL pattern are downloaded. The orientation
                    // stays locked until the receiver gets code 300 with no data or the activity
                    // resumes.
                    if (link != null && Patterns.WEB_URL.matcher(link).matches()) {
                        _lockOrientation();
                        // The third argument is true for every type except "activity", including
                        // "fabula_activity" and "image".
                        new DownloadZip(this, link, !"activity".equalsIgnoreCase(item.getType()), bundle, resultReceiver).execute();
                    } else {
                        showToast("Link is not available.");
                    }
                    setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
                }
            }
        } else {
            // Locked items open the login options for result 105, with a flag marking the request
            // as coming from this module.
            Intent intent = new Intent(this, SMLoginOptionsActivity.class);
            intent.putExtra("summer_module", true);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }

    /**
     * Builds the common analytics fields: curriculum title, school code and role, plus the school
     * email for role 3 or, for other roles, the parent email and phone only when they are
     * non-empty.
     */
    private Bundle prepareAnalyticsBundle(String subType, boolean isRhyme) {
        Bundle bundle = new Bundle();
        String code = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
        bundle.putString("SchoolCode", code);
        bundle.putString("ROLE", (role == 3? "SCHOOL" : "PARENT"));
        if (role == 3) {
            bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
        } else {
            String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
            String parentPhone = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
            if (!TextUtils.isEmpty(parentEmail)) {
                bundle.putString("ParentEmail", parentEmail);
            }
            if (!TextUtils.isEmpty(parentPhone)) {
                bundle.putString("ParentPhone", parentPhone);
            }
        }
        return bundle;
    }

    /**
     * grantResults[0] is the result for READ_EXTERNAL_STORAGE, the first requested permission.
     * When it is granted, the download is rebuilt from selectedItem with the same analytics fields
     * as in onClick, plus is_fabula_activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            BulBulApplication.getInstance().pauseBackGroundMusic();
            String link = "image".equalsIgnoreCase(selectedItem.getType()) ? selectedItem.getUrl() : selectedItem.getActivity_link();
            Bundle bundle = new Bundle();
            String code = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
            bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
            bundle.putBoolean("is_fabula_activity", "fabula_activity".equalsIgnoreCase(selectedItem.getType()));
            if ("image".equalsIgnoreCase(selectedItem.getType())) {
                bundle.putString("BookName", selectedItem.getTitle());
            } else if ("activity".equalsIgnoreCase(selectedItem.getType()) || "fabula_activity".equalsIgnoreCase(selectedItem.getType())) {
                bundle.putString("ActivityName", selectedItem.getTitle());
            }

            bundle.putString("ROLE", (role == 3? "SCHOOL" : "PARENT"));
            if (role == 3) {
                bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
            } else {
                String parentEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                String parentPhone = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                if (!TextUtils.isEmpty(parentEmail)) {
                    bundle.putString("ParentEmail", parentEmail);
                }
                if (!TextUtils.isEmpty(parentPhone)) {
                    bundle.putString("ParentPhone", parentPhone);
                }
            }

            bundle.putString("SchoolCode", code);
            new DownloadZip(this, link, !"activity".equalsIgnoreCase(selectedItem.getType()), bundle, resultReceiver).execute();
            setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so this returns true. Otherwise it
     * returns true only when write access is held; in any other case it starts the request and
     * returns false.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int writePermission = activity.getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The purchase flag is reread for any request code, so a purchase made on any screen unlocks
     * the items once control returns here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isUserPurchased = NortavanUtils.getInstance().getBoolean(this, "user_purchased");
        if (mAdapter != null) {
            mAdapter.updateList(isUserPurchased);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // homeBtnIV belongs to BaseActivity and may be absent from this layout, hence the null
        // check.
        if (homeBtnIV != null) {
            homeBtnIV.setSelected(true);
        }
        setTitle("Summer Stories");

        if (mAdapter != null) {
            mAdapter.updateList(isUserPurchased);
        }
        // Unlocks the orientation every time the activity resumes, including after a download flow
        // that locked it.
        _unlockOrientation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Draws 16 characters uniformly from 62 letters and digits with SecureRandom, giving 62^16
     * possible ids.
     */
    public String getRandomToken() {
        SecureRandom random = new SecureRandom();
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++)
            sb.append(AB.charAt(random.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * Sends only when connected; when offline nothing is sent from here, although the row has
     * already been saved by helper.addReports.
     */
    private void pushToServer(ReportsBean reportsBean) {
        if (Utility.isConnected(this)) {
            try {
                JSONObject json = new JSONObject();
                json.put("func_name", "log_activity");
                json.put("studentId", reportsBean.getKidId());
                json.put("schoolCode", reportsBean.getSchoolCode());
                json.put("activityId", reportsBean.getBookId());
                json.put("activityName", reportsBean.getBookName());
                json.put("activityType", reportsBean.getBookType());
                json.put("email", reportsBean.getEmail());
                json.put("phoneNo", reportsBean.getPhoneNo());
                json.put("studentClass", reportsBean.getKidClass());
                json.put("studentName", reportsBean.getKidName());
                json.put("userId", reportsBean.getUserId());
                json.put("userName", reportsBean.getUserName());
                json.put("createdAt", Long.toString(reportsBean.getCreatedMillis()));
                // Converts milliseconds to whole seconds, e.g. "65400" becomes "65".
                json.put("timeSpent", Long.toString(Long.parseLong(reportsBean.getTimeSpent()) / 1000));
                json.put("platform", "android");
                json.put("branchId", reportsBean.getBranchId());
                json.put("branchCode", reportsBean.getBranchCode());
                json.put("studentClassId", reportsBean.getSchoolClassId());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                // This activity is passed as the callback, so the server's reply comes back to
                // resultService with PUSH_REPORTS_CODE.
                new MyHandler(this, ServerConstants.at("http://203.0.113.10/bulappnew/php/index.php"), ServerConstants.POST, "REPORTS", ServerConstants.PUSH_REPORTS_CODE, body, this);
                setAnalyticsText("Report_Pushed_To_Server" + " ===>>" + json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply to a report push is only logged, and no other call type is handled.
     */
    @Override
    public void resultService(String serviceResult, int callType) {
        switch (callType) {
            case ServerConstants.PUSH_REPORTS_CODE:
                Log.v(TAG, serviceResult);
                break;
        }
    }

    @Override
    public void error(String error) {

    }
}
