/*
 * Shows a grid of craft video items for one package category, fetched from the video service when
 * online or read from a local cache when offline. The path is onCreate, then loadData, then either
 * loadCategoriesSchoolLogin (network, which also writes the cache) or getCacheAssetsResponse, and
 * in every case processPackages, which builds a fresh adapter. A tapped item goes to onClick(int,
 * Favourite): items past position 1 need a purchase, videos and rhymes open the player, and
 * activities and images are downloaded as zips once storage permission is held. If the permission
 * prompt is shown, onRequestPermissionsResult repeats that download using the stored selectedItem.
 * The single resultReceiver is handed to the player, the download service and each zip download.
 * It keeps the download-all icon in step and, for role 2, saves time-spent reports locally and
 * posts them as JSON.
 */
package in.nortavan.bulbulapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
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
import java.text.DateFormat;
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

public class SMCraftActivity extends BaseActivity implements
        View.OnClickListener, WeekRecyclerItemsAdapter.OnGridItemClickListener, IHTTPCallBack {

    /**
     * Both storage permissions are requested together, but verifyStoragePermissions checks only
     * WRITE_EXTERNAL_STORAGE before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult does not compare
     * against it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String TAG = "SMCraftActivity";
    ImageView back_button;
    DatabaseHelper helper;
    private Context context;
    private VideoService mVideoService;

    private CacheHelper<AssetsResponse> mCacheHelper;

    /**
     * Spacing passed to VerticalSpaceItemDecoration to separate the grid rows.
     */
    private static final int VERTICAL_ITEM_SPACE = 38;

    private RecyclerView mRecyclerView;
    private WeekRecyclerItemsAdapter mAdapter;
    /**
     * Last tapped item, kept so onRequestPermissionsResult can resume its download after the
     * permission dialog closes.
     */
    private Favourite selectedItem;
    private ProgressDialog progress;
    private TextView noDataTV;
    /**
     * Read from preferences with default 1; 3 is labelled SCHOOL in analytics bundles, any other
     * value PARENT, and only 2 triggers report logging in resultReceiver.
     */
    Integer role;
    private ProgressDialog dialog;
    PackageCategory packageCategory;
    /**
     * Set in loadData from the "data" extra; its video list drives the query, its id keys the
     * cache and the whole object is sent to DownloadPackageService.
     */
    private PackageCategory category;

    private ImageView downloadAllIV;
    /**
     * Application-wide manager; this screen only uses it to cancel a download-all in progress.
     */
    private DownloadZipWithManager downloadManager;
    private ImageView waterMarkImage;

    /**
     * Labels used as keys in resultList; loadData only ever passes VIDEOS.
     */
    private final String STORIES = "Stories";
    private final String VIDEOS = "Videos";
    private final String RHYMES = "Rhymes";
    private final String ACTIVITIES = "Activities";
    /**
     * Whether a download-all is running; flipped by the icon click and by code 100 results on
     * resultReceiver, and mirrored in the icon's selected state.
     */
    private boolean isDownloadingInBG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn =  (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);


        // Falls back to role 1 when no role has been stored.
        role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE",1);
        context = this;
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);
        backBtn.setOnClickListener(this);

        noDataTV = (TextView) findViewById(R.id.noDataTVID);
        noDataTV.setText("We will add the Videos very soon...");

        mCacheHelper = new CacheHelper<>(this, AssetsResponse.class);
        // Column count comes from resources, so it can differ per screen configuration.
        int numberOfColumns = getResources().getInteger(R.integer.num_columns);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE);
        mRecyclerView.addItemDecoration(decoration);
        // Vertical swipes over the grid only play a sound; the direction chooses which clip.
        mRecyclerView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(SMCraftActivity.this, R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(SMCraftActivity.this, R.raw.swipe_down);
            }
        });

        if (getIntent() != null) {
            packageCategory = (PackageCategory) getIntent().getSerializableExtra("package_details");
        }
        // Gates every item past position 1 in onClick; onResume and onActivityResult push it into
        // the adapter.
        isUserPurchased = NortavanUtils.getInstance().getBoolean(this, "user_purchased");

        // Offline, loadData calls processPackages synchronously; that path uses only mRecyclerView
        // and noDataTV, which are already assigned above.
        loadData();
        // This toast only informs; loadData has already chosen between cache and network using
        // Constants.checkConnectivity.
        if(!Utility.isConnected(this)) {
            Utility.showToast(this, getResources().getString(R.string.no_internet));
        }

        helper = new DatabaseHelper(this);
        downloadAllIV = (ImageView) findViewById(R.id.downloadAllIVID);
        // Assumes the Application object is an SMACxApplication; any other type throws
        // ClassCastException here.
        downloadManager = ((SMACxApplication) getApplication()).getDownloadZipManagerInstance();
        downloadAllIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                // Passing 0, 0 suppresses the exit animation, matching onBackPressed.
                overridePendingTransition(0, 0);
                break;
            case R.id.downloadAllIVID:
                // First tap starts DownloadPackageService with the category, force_download set
                // and resultReceiver so progress comes back here; a second tap cancels through the
                // shared manager and resets the flag and icon.
                if(!isDownloadingInBG) {
                    downloadAllIV.setSelected(true);
                    isDownloadingInBG = true;
                    Intent intent = new Intent(this, DownloadPackageService.class);
                    intent.putExtra("package", category);
                    intent.putExtra("force_download", true);
                    intent.putExtra("receiver", resultReceiver);
                    startService(intent);
                } else {
                    downloadManager.cancelDownloading();
                    isDownloadingInBG = false;
                    downloadAllIV.setSelected(false);
                }

                break;
        }
    }

    private void loadData() {
        // The caller must supply a PackageCategory under "data"; both branches below dereference
        // it.
        category = (PackageCategory) getIntent().getSerializableExtra("data");

        if(!Constants.checkConnectivity(this)) {
            // Offline shows whatever the last successful fetch cached under key "<id>_video", or
            // an empty list if nothing was cached.
            processPackages(VIDEOS, getCacheAssetsResponse("VIDEO"));
        } else {
            // Online, queries label "Learning" with key "VIDEO", filtered by the category's video
            // list.
            loadCategoriesSchoolLogin(VIDEOS, "Learning", "VIDEO", category.getVideos());
        }
    }

    private void loadCategoriesSchoolLogin(final String FILTER, String param, final String keyParam, String videos) {
        NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");

        // A null video list means nothing to fetch, so the empty state is shown at once with no
        // network call.
        if(videos == null) {
            processPackages(FILTER, new ArrayList<Favourite>());
            return;
        }
        // Turns single quotes into double quotes, so a list written as ['a','b'] is sent as
        // ["a","b"].
        videos = videos.replaceAll("[']", "\"");
        final Call<AssetsResponse> mCall = mVideoService.getAssetsDataByLabel(param,keyParam, videos);
        // The anonymous callback supplies the prepared call through run() and receives its outcome
        // in onResponse or onFailure.
        RetrofitCallBack<AssetsResponse> retrofitCallBack = new RetrofitCallBack<AssetsResponse>(this) {
            @Override
            public void onResponse(Call<AssetsResponse> call, retrofit2.Response<AssetsResponse> response) {
                if(response.isSuccessful()) {
                    final AssetsResponse result = response.body();
                    try {
                        // Cached before display so the offline path can show the same items; id
                        // "12" with key "VIDEO" gives "12_video", the key
                        // getCacheAssetsResponse("VIDEO") reads. A failed cache write is only
                        // logged and display continues.
                        mCacheHelper.putObject(formatCacheKey(category.getId(), keyParam), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    processPackages(FILTER, result.getResult());
                } else {
                    // A non-2xx response shows the empty state; it does not fall back to the
                    // cache.
                    processPackages(FILTER, new ArrayList<Favourite>());
                }
            }

            @Override
            public void onFailure(Call<AssetsResponse> call, Throwable t) {
                // The throwable is handed to Utils.checkSuccess before the empty state is shown.
                Utils.checkSuccess(SMCraftActivity.this, null, t);
                processPackages(FILTER, new ArrayList<Favourite>());
            }

            @Override
            public Call<AssetsResponse> run() {
                return mCall;
            }
        };

        retrofitCallBack.execute();
    }

    /**
     * Joins id and key with an underscore and lowercases the whole string, so "AB1" and "VIDEO"
     * give "ab1_video"; a null or empty key gives "ab1_".
     */
    private String formatCacheKey(String categoryId, String key) {
        return String.format("%s_%s",
                categoryId,
                TextUtils.isEmpty(key) ? "" : key).toLowerCase();
    }

    private List<Favourite> getCacheAssetsResponse(String key) {


        // Reads the cache twice, once to test for null and once to take the list; nothing stored
        // yields an empty list.
        return mCacheHelper.getObject(formatCacheKey(category.getId(), key)) == null ?
                new ArrayList<Favourite>() :
                mCacheHelper.getObject(formatCacheKey(category.getId(), key)).getResult();
    }

    /**
     * Most recent list per label, written on each processPackages call.
     */
    private Map<String, List<Favourite>> resultList = new HashMap<>();
    private AtomicInteger count = new AtomicInteger(4);
    private void processPackages(String FILTER, List<Favourite> result) {
        resultList.put(FILTER, result);
        // A new adapter is built on every call, so the grid shows only the most recent list, never
        // an accumulation.
        mAdapter = new WeekRecyclerItemsAdapter(this, this, badgeCountsList);

        mAdapter.addItemsAll(result, badgeCountsList);

        // Any empty result, whether from no cache, a null video list, an HTTP error or a failure,
        // hides the grid, shows the text and opens a dialog.
        if(mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
            MyDialog.simpleDialog(this, null, null, getString(R.string.curriculum_content_not_available));
        } else {
            noDataTV.setVisibility(View.GONE);
        }
        mRecyclerView.setAdapter(mAdapter);
    }




    @Override
    public void onClick(int position, Favourite selectedItem) {



        // Background music is paused on every tap, including taps redirected to the login screen.
        BulBulApplication.getInstance().pauseBackGroundMusic();
        // Kept for onRequestPermissionsResult, which has no other way to know which item was
        // tapped.
        this.selectedItem = selectedItem;
        final String type = selectedItem.getType();


        setAnalyticsText("Summer_Module_Video_Item_Tapped");

        // Only the first two items are free without a purchase
        if(position != 0 && position != 1 && !isUserPurchased) {
            // Opens the login options with summer_module set; onActivityResult rereads the
            // purchase flag whatever request code returns.
            Intent intent = new Intent(this, SMLoginOptionsActivity.class);

            intent.putExtra("summer_module", true);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            return;
        }

        // Types other than video, rhymes, activity, fabula_activity and image do nothing beyond
        // the music pause and the analytics event above.
        if ("video".equalsIgnoreCase(type) || "rhymes".equalsIgnoreCase(type)) {
            // Video and rhymes need a connection; without one only a toast is shown.
            if(!Utils.isNetworkAvailable(this)) {
                showToast(R.string.network_error);
                return;
            }
                // The player gets the item, forced fullscreen, an analytics bundle and an event
                // name that differ for rhymes and videos, plus resultReceiver so its results reach
                // the same report handler.
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("DATA", selectedItem);
                intent.putExtra("force_fullscreen", true);
                boolean is_rhymes = "rhymes".equalsIgnoreCase(type);
                Bundle analyticsData = prepareAnalyticsBundle(selectedItem.getTitle(), is_rhymes);
                analyticsData.putString(is_rhymes ? "RhymeName" :
                        "VideoName", selectedItem.getTitle());

                intent.putExtra("analytics_data", analyticsData);
                intent.putExtra("event_name", is_rhymes ? "CurriculumRhymeContent" : "CurriculumVideoContent");
                intent.putExtra("fables", "Playlist");
                intent.putExtra("receiver", resultReceiver);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", analyticsData);
        } else if ("activity".equalsIgnoreCase(type) || "fabula_activity".equalsIgnoreCase(type)
                || "image".equalsIgnoreCase(type)) {
            // Images use the item URL; activity and fabula_activity items use the activity link.
            String link = "image".equalsIgnoreCase(type)
                    ? selectedItem.getUrl() : selectedItem.getActivity_link();
            // When permission is missing the request dialog is shown and this block is skipped;
            // the download then restarts from onRequestPermissionsResult.
            if (verifyStoragePermissions(this)) {
                Bundle bundle = new Bundle();
                String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
                bundle.putString("CurriculumName", getIntent().getStringExtra("title"));

                bundle.putString("SchoolCode", schoolCode);

                bundle.putString("ROLE", role.intValue() == 3 ? "SCHOOL" : "PARENT");

                if (role.intValue() == 3) {
                    String email = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL");
                    bundle.putString("SchoolEmail", email);
                } else {
                    String email = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                    String phone = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                    if (!TextUtils.isEmpty(email)) {
                        bundle.putString("ParentEmail", email);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        bundle.putString("ParentPhone", phone);
                    }
                }

                if("image".equalsIgnoreCase(type))
                    bundle.putString("BookName", selectedItem.getTitle());
                else
                    bundle.putString("ActivityName", selectedItem.getTitle());
                // Takes the last path segment of the link; a null link gives a null name.
                String fileName = link != null ? new File(link).getName() : null;
                if (fileName != null) ((SMACxApplication) getApplication()).getSharedInteger(fileName);
                    // Only links matching Android's WEB_URL pattern are downloaded; anything else,
                    // including null, gets a toast.
                    if (link != null && Patterns.WEB_URL.matcher(link).matches()) {
                        // The third argument is true for every type except plain "activity", so
                        // images and fabula activities pass true.
                        new DownloadZip(this, link,
                                !"activity".equalsIgnoreCase(selectedItem.getType()),
                                bundle, resultReceiver).execute();

                    } else {
                        showToast("Link is not available.");

                    }

                // Logged whether or not the link was valid, as long as permission was already
                // held.
                setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
            }
        }

    }

    /**
     * Builds the same identity fields as the activity branch of onClick: curriculum title from the
     * "title" extra, school code, role and contact details. Parent email and phone are added only
     * when non-empty, while the school email is added even if empty or null.
     */
    private Bundle prepareAnalyticsBundle(String videoName, boolean rhyme) {
        Bundle bundle = new Bundle();
        String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        bundle.putString("CurriculumName", getIntent().getStringExtra("title"));

        bundle.putString("SchoolCode", schoolCode);

        bundle.putString("ROLE", role.intValue() == 3 ? "SCHOOL" : "PARENT");

        if (role.intValue() == 3) {
            String email = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL");
            bundle.putString("SchoolEmail", email);
        } else {
            String email = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
            String phone = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
            if (!TextUtils.isEmpty(email)) {
                bundle.putString("ParentEmail", email);
            }
            if (!TextUtils.isEmpty(phone)) {
                bundle.putString("ParentPhone", phone);
            }
        }

        return bundle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Checks only the first grant result, which matches READ_EXTERNAL_STORAGE as first in
        // PERMISSIONS_STORAGE; any request code is accepted, and selectedItem must already be set
        // by onClick.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BulBulApplication.getInstance().pauseBackGroundMusic();
            String link = "image".equalsIgnoreCase(selectedItem.getType())
                    ? selectedItem.getUrl() : selectedItem.getActivity_link();
            Bundle bundle = new Bundle();
            String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
            bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
            // Adds an is_fabula_activity flag that the onClick path does not send.
            bundle.putBoolean("is_fabula_activity",
                    "fabula_activity".equalsIgnoreCase(selectedItem.getType()));

            // Images get BookName and activity or fabula_activity items get ActivityName; other
            // types get neither.
            if("image".equalsIgnoreCase(selectedItem.getType()))
                bundle.putString("BookName", selectedItem.getTitle());
            else if("activity".equalsIgnoreCase(selectedItem.getType())
                    || "fabula_activity".equalsIgnoreCase(selectedItem.getType()))
                bundle.putString("ActivityName", selectedItem.getTitle());

            bundle.putString("ROLE", role.intValue() == 3 ? "SCHOOL" : "PARENT");

            if (role.intValue() == 3) {
                String email = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL");
                bundle.putString("SchoolEmail", email);
            } else {
                String email = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                String phone = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                if (!TextUtils.isEmpty(email)) {
                    bundle.putString("ParentEmail", email);
                }
                if (!TextUtils.isEmpty(phone)) {
                    bundle.putString("ParentPhone", phone);
                }
            }
            bundle.putString("SchoolCode", schoolCode);

            new DownloadZip(this, link, !"activity".equalsIgnoreCase(selectedItem.getType()), bundle,
                    resultReceiver).execute();
            setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned at once. A false result
     * means the request dialog was launched and the caller must wait for
     * onRequestPermissionsResult.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permission = activity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refreshed in onCreate and after every returning activity, such as the login screen started
     * with code 105.
     */
    private boolean isUserPurchased = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rereads the stored purchase flag and refreshes the adapter so items unlocked by a
        // purchase update at once.
        isUserPurchased = NortavanUtils.getInstance().getBoolean(this, "user_purchased");
        if(mAdapter != null) {
            mAdapter.updateList(isUserPurchased);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // homeBtnIV may be absent from this layout, so it is highlighted only when present.
        if(homeBtnIV != null) {
            homeBtnIV.setSelected(true);
        }

        setTitle("Summer Craft");
        if(mAdapter != null) {
            mAdapter.updateList(isUserPurchased);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    // 100: background download state, 200: time spent on an item, stored and reported for parents
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle bundle) {
            super.onReceiveResult(resultCode, bundle);
            switch (resultCode) {
                case 100:
                    int status = bundle.getInt("progress");
                    // A progress value of 100 clears the flag and icon, 200 sets them, and any
                    // other value leaves both unchanged.
                    if (status == 100) {
                        isDownloadingInBG = false;
                        downloadAllIV.setSelected(false);
                    } else if(status == 200) {
                        isDownloadingInBG = true;
                        downloadAllIV.setSelected(true);
                    }
                    break;

                case 200:
                    // Only role 2 records reports; other roles ignore code 200.
                    if (role.intValue() == 2) {
                        ReportsBean bean = new ReportsBean();
                        KidProfileResponseNew.KidsProfile kidsProfile =
                                NortavanUtils.getInstance().getObjectFromPreferences(
                                        SMCraftActivity.this,
                                        "selected_kids_profile",
                                        KidProfileResponseNew.KidsProfile.class);
                        // Each report gets a fresh 16-character random id.
                        bean.setReportId(getRandomToken());
                        // Without a saved kid profile the kid fields stay unset; with one,
                        // getMclass() is dereferenced for the class id.
                        if (kidsProfile != null) {
                            String kidId = kidsProfile.getKid_id();
                            String kidName = kidsProfile.getName();
                            String kidClass = kidsProfile.getKid_class();

                            String schoolClassId = kidsProfile.getMclass().getId();

                            bean.setKidId(kidId);
                            bean.setKidName(kidName);
                            bean.setKidClass(kidClass);
                            bean.setSchoolClassId(schoolClassId);
                        }

                        String userId = mLoginHelper.getString("user_id", null);
                        String userName = mLoginHelper.getString("user_name", null);
                        String email = NortavanUtils.getInstance().getFromSharedPreference(SMCraftActivity.this, "PARENT_EMAIL");
                        String phoneNo = NortavanUtils.getInstance().getFromSharedPreference(SMCraftActivity.this, "PARENT_MOBILE");
                        String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(SMCraftActivity.this, "SCHOOL_CODE");

                        // createdAt is a local-time string with milliseconds; createdMillis below
                        // holds the same moment separately in seconds.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        Date date = new Date();
                        String createdAt = dateFormat.format(date);
                        // Elapsed time as a string; pushToServer parses it as milliseconds and
                        // sends whole seconds, so "45300" is sent as "45".
                        String timeSpent = bundle.getString("TIME");
                        // The book name stored in the report is taken from the ActivityName key.
                        String bookName = bundle.getString("ActivityName");
                        String bookId = bundle.getString("book_id");
                        String bookType = bundle.getString("book_type");
                        String branchId = NortavanUtils.getInstance().getFromSharedPreference(SMCraftActivity.this,
                                "branch_code");
                        String branchCode = NortavanUtils.getInstance().getFromSharedPreference(SMCraftActivity.this,
                                "branch_id");

                        bean.setUserId(userId);
                        bean.setUserName(userName);
                        // Null or empty contact and branch values are stored as empty strings,
                        // never null.
                        if (email != null && !email.isEmpty()) {
                            bean.setEmail(email);
                        } else {
                            bean.setEmail("");
                        }
                        if (phoneNo != null && !phoneNo.isEmpty()) {
                            bean.setPhoneNo(phoneNo);
                        } else {
                            bean.setPhoneNo("");
                        }

                        bean.setCreatedAt(createdAt);
                        bean.setTimeSpent(timeSpent);
                        bean.setBookName(bookName);
                        bean.setBookId(bookId);
                        bean.setBookType(bookType);

                        bean.setSchoolCode(schoolCode);
                        bean.setDbSync("false");
                        if (branchId != null && !branchId.isEmpty()) {
                            bean.setBranchId(branchId);
                        } else {
                            bean.setBranchId("");
                        }

                        if (branchCode != null && !branchCode.isEmpty()) {
                            bean.setBranchCode(branchCode);
                        } else {
                            bean.setBranchCode("");
                        }
                        // Seconds since the epoch, sent later as createdAt.
                        bean.setCreatedMillis(System.currentTimeMillis() / 1000);

                        // Saved locally first, so the report is kept even when pushToServer skips
                        // the upload because the device is offline.
                        helper.addReports(bean);
                        pushToServer(bean);
                    }
                    break;
            }
        }
    };

    public String getRandomToken() {
        // Alphabet of 62 characters: digits, upper case and lower case letters.
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        // 16 picks from 62 symbols give about 95 bits of randomness; uniqueness is not checked
        // against stored reports.
        int len = 16;
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    private void pushToServer(ReportsBean bean) {
        // Offline the push is skipped entirely; the report remains only in the local database.
        if(Utility.isConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("func_name", "log_activity");
                jsonObject.put("studentId", bean.getKidId());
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

                // Sent as a decimal string of seconds, e.g. 1700000000 becomes "1700000000".
                jsonObject.put("createdAt", Long.toString(bean.getCreatedMillis()));
                // A non-numeric or null TIME value throws NumberFormatException or a similar
                // runtime exception, which the JSONException catch below does not handle.
                jsonObject.put("timeSpent", Long.toString(Long.parseLong(bean.getTimeSpent())/1000));
                jsonObject.put("platform", "android");
                jsonObject.put("branchId", bean.getBranchId());
                jsonObject.put("branchCode", bean.getBranchCode());
                jsonObject.put("studentClassId", bean.getSchoolClassId());

                // The JSON object is sent as a UTF-8 application/json body.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // This activity is passed as the IHTTPCallBack with PUSH_REPORTS_CODE, so the
                // reply reaches resultService under that code.
                MyHandler myHandler = new MyHandler(this, ServerConstants.at("http://203.0.113.10/app/php/index.php"), ServerConstants.POST, "REPORTS", ServerConstants.PUSH_REPORTS_CODE, requestBody, this);

                // The analytics event name carries the full payload text, including contact
                // details.
                setAnalyticsText("Report_Pushed_To_Server ===>>" + jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resultService(String responseData, int REQUESTFOR) {
        // Only the report-push reply is handled, and only by writing it to the verbose log; other
        // codes are ignored.
        switch (REQUESTFOR) {
            case ServerConstants.PUSH_REPORTS_CODE:
                Log.v(TAG, responseData);
                break;
        }
    }

    @Override
    public void error(String errorMessage) {

    }

    /**
     * Badge map sorted by key through TreeMap, handed to each new adapter both in its constructor
     * and in addItemsAll.
     */
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList = new TreeMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sm_items_commonlayout;
    }
}
