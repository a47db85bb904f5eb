/*
 * Shows a grid of downloadable learning items for one package, filtered to the "MATH"
 * sub-category, and routes each tap to a video player, a zip download or a login screen for locked
 * items. onCreate wires the views and calls loadData, which fetches assets by label through
 * Retrofit when online and otherwise reads the last cached response. Both paths end in
 * processPackages, which filters the items and binds a fresh adapter. The shared resultReceiver is
 * handed to the player, the zip downloads and the background package service, and its result codes
 * drive orientation unlock, progress reports and the download-all toggle. Reports are kept in the
 * local database and posted as JSON for role 2 users.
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
 * Acts as three callbacks at once: view clicks, grid item taps from WeekRecyclerItemsAdapter, and
 * HTTP replies for the report push made through MyHandler.
 */
public class SMAdventuresActivity extends BaseActivity implements View.OnClickListener,
        WeekRecyclerItemsAdapter.OnGridItemClickListener, IHTTPCallBack {

    private static final String TAG = "SMAdventuresActivity";
    /**
     * Local database for report rows and per-book read percentages, used from resultReceiver; it
     * is created after loadData in onCreate, which works because it is only touched from later
     * callbacks.
     */
    DatabaseHelper helper;
    ImageView back_button;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * verifyStoragePermissions requests both permissions together, though it checks only the write
     * permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Context context;
    /**
     * Read from the "package_details" extra; the grid and the download-all service use category
     * instead, which comes from the "data" extra.
     */
    PackageCategory packageCategory;
    private VideoService mVideoService;
    private CacheHelper<AssetsResponse> mCacheHelper;

    private RecyclerView mRecyclerView;
    /**
     * Passed to VerticalSpaceItemDecoration as the gap between grid rows.
     */
    private static final int VERTICAL_ITEM_SPACE = 38;
    private WeekRecyclerItemsAdapter mAdapter;

    private final String STORIES = "Stories";
    private final String VIDEOS = "Videos";
    private final String RHYMES = "Rhymes";
    /**
     * Only ACTIVITIES is used below, as the key under which the loaded items are stored in
     * resultList.
     */
    private final String ACTIVITIES = "Activities";

    /**
     * Set on every tap so onRequestPermissionsResult can resume the download once the user grants
     * storage access.
     */
    private Favourite selectedItem;
    private ProgressDialog progress;

    private ImageView waterMarkImage;
    private TextView noDataTV;
    /**
     * Read from preferences with a default of 1; 3 labels analytics as SCHOOL and any other value
     * as PARENT, and only 2 causes reports to be saved and pushed.
     */
    Integer role;

    private ImageView downloadAllIV;

    /**
     * Tracks whether the background package download is running; the download-all button and
     * result code 100 from resultReceiver both toggle it.
     */
    private boolean isDownloadingInBG = false;
    private ProgressDialog dialog;
    private DownloadZipWithManager downloadManager;

    /**
     * Holds the package from the "data" extra; loadData needs it non-null, because its id builds
     * the cache key and its activities string selects the assets.
     */
    private PackageCategory category;

    /**
     * Cached copy of the "user_purchased" flag, refreshed in onCreate, onResume and
     * onActivityResult so items unlock after a purchase made on another screen.
     */
    private boolean isUserPurchased = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sm_items_commonlayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The banner and back-button fields are inherited rather than declared here.
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);

        SharedPreferences pref = NortavanUtils.getInstance().getSharedPreference(this);
        role = pref.getInt("USER_ROLE",1);

        context = this;
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);
        backBtn.setOnClickListener(this);


        noDataTV = (TextView) findViewById(R.id.noDataTVID);

        noDataTV.setText("We will add the Activities very soon...");
        mCacheHelper = new CacheHelper<>(this, AssetsResponse.class);


        // The column count comes from a resource integer, so it can differ per screen
        // configuration.
        int mNoOfColumns = getResources().getInteger(R.integer.num_columns);


        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);

        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, mNoOfColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        // The swipe listener only plays a sound for each direction; scrolling is still handled by
        // the RecyclerView.
        mRecyclerView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(SMAdventuresActivity.this, R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(SMAdventuresActivity.this, R.raw.swipe_down);
            }
        });

        // The null check guards only packageCategory; loadData reads getIntent again without one.
        Intent intent = getIntent();
        if (intent != null) {
            packageCategory = (PackageCategory) getIntent().getSerializableExtra("package_details");
        }
        isUserPurchased = NortavanUtils.getInstance().getBoolean(SMAdventuresActivity.this, "user_purchased");
        // Data loads before the connectivity check below, so an offline user sees cached items and
        // the toast together.
        loadData();


        if(!Utility.isConnected(this)) {
            Utility.showToast(this, getResources().getString(R.string.no_internet));
        }
        helper = new DatabaseHelper(this);

        downloadAllIV = (ImageView) findViewById(R.id.downloadAllIVID);

        // The download manager comes from the application object, so the cancel call in onClick
        // reaches that shared instance rather than one owned by this screen.
        downloadManager = ((SMACxApplication) getApplication()).getDownloadZipManagerInstance();
        downloadAllIV.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The base class handles its own views first; this switch reacts only to the back and
        // download-all ids.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                // Zero animations replace the default exit transition, the same as in
                // onBackPressed.
                overridePendingTransition(0, 0);
                break;

            case R.id.downloadAllIVID:
                // The first tap marks the button selected and starts DownloadPackageService with
                // force_download and the shared receiver; the next tap cancels through the shared
                // manager. Result code 100 messages can also change this state.
                if (!isDownloadingInBG) {
                    downloadAllIV.setSelected(true);
                    isDownloadingInBG = true;
                    Intent i = new Intent(this, DownloadPackageService.class);
                    i.putExtra("package", category);
                    i.putExtra("force_download", true);
                    i.putExtra("receiver", resultReceiver);
                    startService(i);
                }else {
                        downloadManager.cancelDownloading();
                        isDownloadingInBG = false;
                        downloadAllIV.setSelected(false);
                }

                break;

        }
    }


    /**
     * Per-key record of the filtered list last shown; processPackages overwrites the entry on each
     * load.
     */
    private Map<String, List<Favourite>> resultList = new HashMap<>();

    /**
     * Chooses between network and cache. Offline, it reads the entry an earlier online load wrote
     * with a null type, so the key is "<id>_". Online, it asks the server for "Activity" assets
     * with the ids from category.getActivities().
     */
    private void loadData() {

        category = (PackageCategory) getIntent().getSerializableExtra("data");

        if (!Constants.checkConnectivity(this)) {
            List<Favourite> activityList = getCacheAssetsResponse(null);
            processPackages(ACTIVITIES, activityList);
            return;
        }
        loadCategoriesSchoolLogin(ACTIVITIES, "Activity", null, category.getActivities());

    }

    /**
     * Sends one labelled asset request and funnels every outcome into processPackages. A null ids
     * string, an unsuccessful response and a failure all give an empty list, which makes
     * processPackages show the no-content dialog.
     */
    private void loadCategoriesSchoolLogin(final String key, final String label, final String type, final String ids) {
        NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");

            if (ids == null) {
                processPackages(key, new ArrayList<Favourite>());
                return;
            }

            // Single quotes in the ids string become double quotes before sending, e.g.
            // ['12','15'] becomes ["12","15"].
            String localIds = ids.replaceAll("[']", "\"");

            final Call<AssetsResponse> call = mVideoService.getAssetsDataByLabel(label, type, localIds);

        // RetrofitCallBack runs the call returned by run() when execute is called, then dispatches
        // to onResponse or onFailure.
        new RetrofitCallBack<AssetsResponse>(this) {
            @Override
            public void onResponse(Call<AssetsResponse> call, Response<AssetsResponse> response) {
                if (response.isSuccessful()) {
                    AssetsResponse assetsResponse = response.body();
                    try {
                        // The response is cached before it is shown so the offline branch of
                        // loadData can display it later; a cache write error is only printed and
                        // does not stop the list from showing.
                        mCacheHelper.putObject(formatCacheKey(category.getId(), type), assetsResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    processPackages(key, assetsResponse.getResult());
                } else {
                    processPackages(key, new ArrayList<Favourite>());
                }

            }

            @Override
            public void onFailure(Call<AssetsResponse> call, Throwable t) {
                // Utils.checkSuccess receives the throwable before the empty list is shown.
                Utils.checkSuccess(SMAdventuresActivity.this, null, t);
                processPackages(key, new ArrayList<Favourite>());
            }

            @Override
            public Call<AssetsResponse> run() {
                return call;
            }
        }.execute();
    }


    /**
     * Builds a lower-cased "<name>_<type>" key with an empty type part for a null or empty type;
     * e.g. name "Pk7" with type null gives "pk7_", and with type "Video" gives "pk7_video".
     */
    private String formatCacheKey(String name, String type) {
        return String.format("%s_%s", name, TextUtils.isEmpty(type) ? "" : type).toLowerCase();
    }

    /**
     * Returns an empty list instead of null when nothing is cached under the key, so
     * processPackages can run without a network.
     */
    private List<Favourite> getCacheAssetsResponse(String type) {
        AssetsResponse response = mCacheHelper.getObject(formatCacheKey(category.getId(), type));
        return response == null ? new ArrayList<Favourite>() : response.getResult();
    }

    private  TreeMap<String,List<NotificationOneSignal>> badgeCountsList = new TreeMap<>();

    /**
     * Each call filters the list and replaces the adapter entirely rather than updating it. It
     * switches between the grid and the no-data text, and an empty result also opens a dialog with
     * the content-not-available message.
     */
    private void processPackages(String key, List<Favourite> list) {
        // Only "MATH" items survive, so a response made up of other sub-categories still ends up
        // empty.
        list = getMathList(list,"MATH");

        resultList.put(key, list);

        mAdapter = new WeekRecyclerItemsAdapter(this, this,badgeCountsList);
        mAdapter.addItemsAll(list,badgeCountsList);

        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
            MyDialog.simpleDialog(this,null,null,getString(R.string.curriculum_content_not_available));
        } else {
            noDataTV.setVisibility(View.GONE);
        }
        // The adapter is set even when empty, so an earlier non-empty adapter is replaced.
        mRecyclerView.setAdapter(mAdapter);
    }

    private AtomicInteger count = new AtomicInteger(4);

    // Keeps items of the given sub-category, skipping those whose language is "no"
    private List<Favourite> getMathList(List<Favourite> list, String type) {
        // Example: from (language "NO", sub-category "math"), (null, "Math") and ("en",
        // "Science"), only the second is kept; the first is skipped for its language, the third
        // for its sub-category, and a null sub-category is skipped as well.
        List<Favourite> tempList = new ArrayList<>();
        for (Favourite favourite : list) {
            if (!(favourite.getLanguage() != null && favourite.getLanguage().equalsIgnoreCase("no"))) {
                if (favourite.getSubCategories() == null ||
                        !favourite.getSubCategories().equalsIgnoreCase(type)) continue;
                tempList.add(favourite);
            }
        }
        return tempList;
    }

    /**
     * Pauses background music, remembers the item and logs analytics, then gates by position and
     * purchase. Positions 0 and 1 always open; any other position opens SMLoginOptionsActivity for
     * result with request code 105 while the purchase flag is false. Open items route by type:
     * "video" and "rhymes" go to PlayerActivity, and "activity", "fabula_activity" and "image" go
     * to a zip download. Other types get only the music pause and analytics.
     */
    @Override
    public void onClick(int position, Favourite item) {

        BulBulApplication.getInstance().pauseBackGroundMusic();
        selectedItem = item;
        String type = item.getType();
        String value = "Summer_Module_Activity_Item_Tapped";
        setAnalyticsText(value);
        if (position != 0 && position != 1 && !isUserPurchased ){
            Intent intent = new Intent(this, SMLoginOptionsActivity.class);
            intent.putExtra("summer_module", true);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } else {

            if ("video".equalsIgnoreCase(type) || "rhymes".equalsIgnoreCase(type)) {

                // Playback needs a network, so the tap stops here with a toast when none is
                // available.
                if (!Utils.isNetworkAvailable(SMAdventuresActivity.this)) {
                    showToast(R.string.network_error);
                    return;
                }
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("DATA", item);
                intent.putExtra("force_fullscreen", true);

                // The rhymes flag chooses both the name key in the bundle and the event name
                // passed to the player.
                boolean isRhymes = "rhymes".equalsIgnoreCase(type);
                Bundle bundle = prepareAnalyticsBundle(item.getTitle(),isRhymes);
                bundle.putString(isRhymes ? "RhymeName" : "VideoName", item.getTitle());
                intent.putExtra("analytics_data", bundle);
                intent.putExtra("event_name",isRhymes ? "CurriculumRhymeContent" : "CurriculumVideoContent");

                intent.putExtra("fables", "Playlist");
                intent.putExtra("receiver",resultReceiver);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
            } else if ("activity".equalsIgnoreCase(type) ||
                    "fabula_activity".equalsIgnoreCase(type) ||
                    "image".equalsIgnoreCase(type)) {

                // Image items download from their url, and the two activity types from their
                // activity link.
                String weblink = "image".equalsIgnoreCase(type) ? item.getUrl(): item.getActivity_link();
                // When permission is missing, verifyStoragePermissions starts the request and
                // returns false; the download then happens in onRequestPermissionsResult using
                // selectedItem.
                if (verifyStoragePermissions(this)) {

                    final Bundle bundle = new Bundle();
                    final String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "SCHOOL_CODE");
                    bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
                    bundle.putString("SchoolCode", schoolCode);
                    bundle.putString("ROLE", role == 3 ? "SCHOOL" :"PARENT");

                    if(role == 3){
                        String schoolEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL");
                        bundle.putString("SchoolEmail", schoolEmail);
                    }
                    else {
                        String email = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                        String mobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");

                        if (!TextUtils.isEmpty(email)){
                            bundle.putString("ParentEmail", email);
                        }
                        if (!TextUtils.isEmpty(mobile)){
                            bundle.putString("ParentPhone", mobile);
                        }

                    }

                    if ("image".equalsIgnoreCase(type)) {
                        bundle.putString("BookName", item.getTitle());
                    }
                    else {
                        bundle.putString("ActivityName", item.getTitle());
                    }

                    // keyName is the last path segment of the link, e.g. "files/pack1.zip" gives
                    // "pack1.zip".
                    String keyName = weblink != null ? new File(weblink).getName() : null;
                    if (keyName != null) ((SMACxApplication) getApplication()).getSharedInteger(keyName);
                    // Only links matching the WEB_URL pattern are downloaded; any other link shows
                    // a toast. The orientation lock taken here is released in onResume, or when
                    // resultReceiver gets code 300 with no data.
                    if (weblink != null && Patterns.WEB_URL.matcher(weblink).matches()) {
                        _lockOrientation();
                        // The boolean argument is false only for plain "activity" items and true
                        // for "image" and "fabula_activity".
                        DownloadZip downloadZip = new DownloadZip(SMAdventuresActivity.this, weblink,
                                !("activity".equalsIgnoreCase(item.getType())), bundle,resultReceiver);
                        downloadZip.execute();
                    }else {
                        showToast("Link is not available.");
                    }
                    // Analytics fire even when the link was rejected.
                    setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
                }
            }
        }
    }


    /**
     * Builds the same identity bundle as the activity branch of onClick: curriculum title, school
     * code, role label, and either the school email or whichever parent email and phone are
     * non-empty.
     */
    private Bundle prepareAnalyticsBundle(String title,boolean isRhymes) {
        final Bundle bundle = new Bundle();
        final String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "SCHOOL_CODE");
        bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
        bundle.putString("SchoolCode",schoolCode);
        bundle.putString("ROLE", role == 3 ? "SCHOOL" :"PARENT");

        if(role == 3){
            String schoolEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL");
            bundle.putString("SchoolEmail", schoolEmail);
        }
        else{
            String email = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
            String mobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
            if (!TextUtils.isEmpty(email)){
                bundle.putString("ParentEmail", email);
            }
            if (!TextUtils.isEmpty(mobile)){
                bundle.putString("ParentPhone", mobile);
            }
        }


        return bundle;
    }


    /**
     * Resumes the download that onClick deferred, once the first grant result is positive; a
     * denial leaves the tap with no effect. It depends on selectedItem, which onClick set, and the
     * bundle it builds also carries an is_fabula_activity flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BulBulApplication.getInstance().pauseBackGroundMusic();
            String url = "image".equalsIgnoreCase(selectedItem.getType()) ? selectedItem.getUrl() : selectedItem.getActivity_link();
            Bundle bundle = new Bundle();
            String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
            bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
            bundle.putBoolean("is_fabula_activity", "fabula_activity".equalsIgnoreCase(selectedItem.getType()));
            if ("image".equalsIgnoreCase(selectedItem.getType()))
                bundle.putString("BookName", selectedItem.getTitle());
            else if ("activity".equalsIgnoreCase(selectedItem.getType()) ||
                    "fabula_activity".equalsIgnoreCase(selectedItem.getType()))
                bundle.putString("ActivityName", selectedItem.getTitle());

            bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");

            if (role == 3) {
                String schoolEmail = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL");
                bundle.putString("SchoolEmail", schoolEmail);
            } else {
                String email = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                String mobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                if (!TextUtils.isEmpty(email)) {
                    bundle.putString("ParentEmail", email);
                }
                if (!TextUtils.isEmpty(mobile)) {
                    bundle.putString("ParentPhone", mobile);
                }
            }
            bundle.putString("SchoolCode", schoolCode);
            DownloadZip downloadZip = new DownloadZip(SMAdventuresActivity.this, url, !("activity".equalsIgnoreCase(selectedItem.getType())), bundle,resultReceiver);
            downloadZip.execute();
            setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);

        }
    }


    /**
     * Returns true below API 23, where permissions are granted at install time. On 23 and above it
     * returns true only if the write permission is already held; otherwise it requests both
     * permissions and returns false.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = 0;
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            writePermission = activity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            // 0 is the value of PackageManager.PERMISSION_GRANTED.
            if (writePermission != 0) {
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        }
        return true;
    }


    /**
     * Runs whenever a started activity returns, including the login options screen, and passes the
     * re-read purchase flag to the adapter so newly unlocked items update in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isUserPurchased = NortavanUtils.getInstance().getBoolean(SMAdventuresActivity.this, "user_purchased");
        if(mAdapter != null){
            mAdapter.updateList(isUserPurchased);
        }
    }

    /**
     * Refreshes the purchase flag as onActivityResult does, and also sets the title and
     * home-button state. Unlocking here means an orientation lock taken in onClick before a
     * download does not outlast the return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(homeBtnIV!=null)
        homeBtnIV.setSelected(true);
        setTitle("Number Adventures");
        isUserPurchased = NortavanUtils.getInstance().getBoolean(SMAdventuresActivity.this, "user_purchased");
        if(mAdapter != null){
            mAdapter.updateList(isUserPurchased);
        }
        _unlockOrientation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private static final String DATABASE_CHAR_LIST = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int RANDOM_STRING_LENGTH = 16;
    /**
     * Builds a 16-character id from 62 letters and digits with SecureRandom, about 95 bits of
     * randomness; case 200 uses it as the report id.
     */
    public String getRandomToken(){
        SecureRandom random = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder(RANDOM_STRING_LENGTH);
        for(int i = 0; i < RANDOM_STRING_LENGTH; i++)
            randomStringBuilder.append(DATABASE_CHAR_LIST.charAt(random.nextInt(DATABASE_CHAR_LIST.length())));
        return randomStringBuilder.toString();
    }

    /**
     * Shared by the player, zip downloads and the package service. It is built with a Handler on
     * the thread that constructs the activity, so results arrive on the main thread and may touch
     * views. Code 300 with null data unlocks orientation, 200 records a progress report and 100
     * updates the download-all toggle; other codes are ignored.
     */
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 300:
                    if (resultData == null) {
                        _unlockOrientation();
                    }
                    break;
                case 200:
                    ReportsBean bean = new ReportsBean();
                    // The selected kid profile may be absent, in which case the kid fields stay
                    // unset.
                    KidProfileResponseNew.KidsProfile profile = NortavanUtils.getInstance().getObjectFromPreferences(SMAdventuresActivity.this, "selected_kids_profile", KidProfileResponseNew.KidsProfile.class);
                    bean.setReportId(getRandomToken());
                    if(profile != null){
                        bean.setKidId(profile.getKid_id());
                        bean.setKidName(profile.getName());
                        bean.setKidClass(profile.getKid_class());
                        bean.setSchoolClassId(profile.getMclass().getId());
                    }
                    // mLoginHelper is inherited; user id and name fall back to null when not
                    // stored.
                    String userId = mLoginHelper.getString("user_id", null);
                    String userName = mLoginHelper.getString("user_name", null);
                    String email = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "PARENT_EMAIL");
                    String mobile = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "PARENT_MOBILE");
                    String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "SCHOOL_CODE");

                    // Timestamp with millisecond precision in the device's default time zone,
                    // shared by the report and the read-percentage row.
                    SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String dateTime = dtf.format(new Date()).toString();
                    String timeSpent = resultData.getString("TIME");
                    String bookName = resultData.getString("ActivityName");
                    String bookId = resultData.getString("book_id");
                    String bookType = resultData.getString("book_type");
                    String branchCode = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "branch_code");
                    String branchId = NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "branch_id");

                    bean.setUserId(userId);
                    bean.setUserName(userName);
                    // A missing email or phone, and missing branch values, are stored as empty
                    // strings rather than null.
                    if(email != null && !email.isEmpty())
                        bean.setEmail(email);
                    else
                        bean.setEmail("");
                    if(mobile != null && !mobile.isEmpty())
                        bean.setPhoneNo(mobile);
                    else
                        bean.setPhoneNo("");
                    bean.setCreatedAt(dateTime);
                    bean.setTimeSpent(timeSpent);
                    bean.setBookName(bookName);
                    bean.setBookId(bookId);
                    bean.setBookType(bookType);
                    bean.setSchoolCode(schoolCode);
                    bean.setDbSync("false");
                    if(branchCode != null && !branchCode.isEmpty())
                        bean.setBranchId(branchCode);
                    else
                        bean.setBranchId("");
                    if(branchId != null && !branchId.isEmpty())
                        bean.setBranchCode(branchId);
                    else
                        bean.setBranchCode("");

                    // Epoch seconds, truncated, e.g. 5,250 ms gives 5.
                    long createdAt = (System.currentTimeMillis()/1000l);

                    bean.setCreatedMillis(createdAt);
                    // Only role 2 saves the report locally and tries to push it; all roles still
                    // update the read percentage below.
                    if(role == 2)
                    {
                        helper.addReports(bean);
                        pushToServer(bean);
                    }

                    BooksReadPercentage booksReadPercentage = new BooksReadPercentage();
                    booksReadPercentage.setUserId(userId);
                    booksReadPercentage.setUserType(Integer.toString(role));
                    // A missing percentage reads as -1, which fails the > 0 check below.
                    int percentage = resultData.getInt("item_read_status_percentage",-1);
                    booksReadPercentage.setPercentage(percentage);
                    booksReadPercentage.setLoginUserId(NortavanUtils.getInstance().getFromSharedPreference(SMAdventuresActivity.this, "USER_ID"));
                    booksReadPercentage.setBookId(bookId);
                    booksReadPercentage.setBookType(bookType);
                    booksReadPercentage.setCreatedAt(dateTime);
                    BooksReadPercentage booksReadPercentage2= helper.getBookStatus(bookId);
                    // Keeps the highest positive percentage per book: with 40 stored, 65 replaces
                    // the row by delete then add and refreshes the grid, while 30 or 0 leaves it
                    // unchanged.
                    if(percentage > 0) {
                        if (percentage > booksReadPercentage2.getPercentage()) {
                            helper.deleteBookStatus(bookId);
                            helper.addBookStatusInfo(booksReadPercentage);
                            mAdapter.notifyDataSetChanged(); //Refreshing adapter to show the progress line on curriculum screen
                        }
                    }
                    setAnalyticsText("Book_Read_Status=====>>>" +booksReadPercentage.toString() );

                    break;
                case 100:
                    // Progress 100 clears the download-all state and 200 sets it; any other value
                    // leaves the button as it is.
                    int progress = resultData.getInt("progress");
                    if (progress == 100) {
                        isDownloadingInBG = false;
                        downloadAllIV.setSelected(false);
                    } else if (progress == 200) {
                        isDownloadingInBG = true;
                        downloadAllIV.setSelected(true);
                    }
                    break;
            }
        }
    };


    /**
     * Returns at once when offline, leaving only the row that addReports already stored. Otherwise
     * it builds a JSON body from the bean and hands it to MyHandler with this activity as callback
     * and PUSH_REPORTS_CODE as request code, which resultService logs.
     */
    private void pushToServer(ReportsBean bean) {
        if(!Utility.isConnected(this)) {
            return;
        }
        try {
            final String REPORTS_URL = in.nortavan.http.ServerConstants.at("http://203.0.113.10/app/php/index.php");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func_name", "log_activity");
            jsonObject.put("studentId",bean.getKidId());
            jsonObject.put("schoolCode", bean.getSchoolCode());
            jsonObject.put("activityId", bean.getBookId());
            jsonObject.put("activityName", bean.getBookName());
            jsonObject.put("activityType", bean.getBookType());
            jsonObject.put("email", bean.getEmail());
            jsonObject.put("phoneNo", bean.getPhoneNo());
            jsonObject.put("studentClass", bean.getKidClass());
            jsonObject.put("studentName", bean.getKidName());
            jsonObject.put("userId", bean.getUserId());
            jsonObject.put("userName", bean.getUserName());
            jsonObject.put("createdAt", Long.toString(bean.getCreatedMillis()));
            // The stored time is read as milliseconds and sent as whole seconds, e.g. "90500" is
            // sent as "90".
            jsonObject.put("timeSpent", Long.toString(Long.parseLong(bean.getTimeSpent())/1000l));  // FOR STUDENT ACTIVITY SEND timeSpent in SECONDS
            jsonObject.put("platform", "android");
            jsonObject.put("branchId", bean.getBranchId());
            jsonObject.put("branchCode", bean.getBranchCode());
            jsonObject.put("studentClassId", bean.getSchoolClassId());
            // The body is sent as UTF-8 JSON.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            MyHandler myHandler = new MyHandler(this, REPORTS_URL, ServerConstants.POST, "REPORTS", ServerConstants.PUSH_REPORTS_CODE, requestBody,this);
            setAnalyticsText("Report_Pushed_To_Server ===>>" +jsonObject.toString() );
        } catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only the reply to the report push is logged; other request codes are ignored.
     */
    @Override
    public void resultService(String result, int requestCode) {
        if(requestCode == ServerConstants.PUSH_REPORTS_CODE) {
            Log.v(TAG,result);
        }
    }

    /**
     * Errors reported through this callback are dropped, so a failed push leaves only the local
     * row.
     */
    @Override
    public void error(String message) {
    }
}
