/*
 * Shows a grid of English-language activity items for one package category and opens each item
 * when it is tapped. On creation, loadData fetches the items from the server through VideoService
 * and caches them, or reads that cache when offline. processPackages then filters them and binds
 * them to a new WeekRecyclerItemsAdapter. A tap on an item leads to a purchase/login screen, the
 * video player, or a zip download through DownloadZip, and it records the item in selectedItem so
 * the storage-permission callback can resume it. The shared resultReceiver collects callbacks from
 * the download service, the player and DownloadZip. It toggles the download-all button, stores
 * usage reports and read percentages in DatabaseHelper, sends reports to the server for role 2,
 * and unlocks orientation.
 */
package in.nortavan.bulbulapplication.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class SMKingdomActivity extends BaseActivity implements View.OnClickListener, WeekRecyclerItemsAdapter.OnGridItemClickListener, IHTTPCallBack {
    private static final String TAG = "SMKingdomActivity";
    /**
     * Spacing value handed to VerticalSpaceItemDecoration, which is added once to the grid in
     * onCreate.
     */
    private static final int VERTICAL_ITEM_SPACE = 38;
    ImageView back_button;
    private Context context;
    private RecyclerView mRecyclerView;
    private WeekRecyclerItemsAdapter mAdapter;
    private VideoService mVideoService;
    /**
     * Read from the "data" extra in loadData; its id builds the cache key and its activity ids
     * drive the server query, so a missing extra makes the first use throw.
     */
    private PackageCategory category;
    private CacheHelper<AssetsResponse> mCacheHelper;
    /**
     * Remembers the last tapped item so onRequestPermissionsResult can finish the download after
     * the permission prompt returns.
     */
    private Favourite selectedItem;
    private final String STORIES = "Stories";
    private final String VIDEOS = "Videos";
    private final String RHYMES = "Rhymes";
    private final String ACTIVITIES = "Activities";
    private TextView noDataTV;
    private ProgressDialog progress;
    /**
     * Set by the download-all button and by resultReceiver status code 100, so the button's next
     * tap knows whether to start or cancel.
     */
    private boolean isDownloadingInBG = false;//Default is not downloading
    private ImageView downloadAllIV;
    private DownloadZipWithManager downloadManager;
    private ImageView waterMarkImage;
    PackageCategory packageCategory;
    private ProgressDialog dialog;
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList = new TreeMap<>();
    DatabaseHelper helper;
    /**
     * Read from preferences in onCreate and again in onActivityResult; while false, only grid
     * positions 0 and 1 open directly.
     */
    private boolean isUserPurchased = false;
    private AtomicInteger count = new AtomicInteger(4);


    /**
     * Holds the filtered list from processPackages keyed by header; a second load with the same
     * header replaces the earlier entry.
     */
    private Map<String, List<Favourite>> resultList = new HashMap<>();

    /**
     * Taken from the USER_ROLE preference with 1 as default; 3 is labelled SCHOOL in analytics and
     * anything else PARENT, while 2 alone stores and sends usage reports.
     */
    Integer role;
    /**
     * Request code sent with the storage permission prompt in verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Read and write are requested together in one prompt, though verifyStoragePermissions checks
     * only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sm_items_commonlayout;
    }

    /**
     * Views, role, the video service and the cache helper are all set up before loadData, because
     * the offline branch of loadData fills the grid synchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerSchoolTitle  = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle     = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView)findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        // Defaults to 1 when no role has been stored, which falls into the PARENT branch of every
        // analytics bundle.
        role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
        context = this;
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);
        backBtn.setOnClickListener(this);

        noDataTV = (TextView) findViewById(R.id.noDataTVID);
        noDataTV.setText("We will add the Activities very soon...");

        mCacheHelper = new CacheHelper<AssetsResponse>(this, AssetsResponse.class);

        // Column count comes from an integer resource, so it can differ between resource
        // configurations.
        int mNoOfColumns = context.getResources().getInteger(R.integer.num_columns);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, mNoOfColumns));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // Vertical swipes on the grid only play a sound cue.
        mRecyclerView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(SMKingdomActivity.this, R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(SMKingdomActivity.this, R.raw.swipe_down);
            }
        });

        if (getIntent() != null) {
            packageCategory = (PackageCategory) getIntent().getSerializableExtra("package_details");
        }

        isUserPurchased = NortavanUtils.getInstance().getBoolean(this, "user_purchased");

        // loadData relies on mVideoService, mCacheHelper, mRecyclerView and noDataTV, all set
        // above; helper and downloadAllIV are assigned only after it returns.
        loadData();

        // Only a warning: loadData has already picked the cached or online path through its own
        // Constants.checkConnectivity check.
        if (!Utility.isConnected(this)) {
            Utility.showToast(this, getResources().getString(R.string.no_internet));
        }

        helper = new DatabaseHelper(this);

        downloadAllIV = (ImageView) findViewById(R.id.downloadAllIVID);
        // Application-wide download manager; here it is used only to cancel when the download-all
        // button is tapped a second time.
        downloadManager = ((SMACxApplication) getApplication()).getDownloadZipManagerInstance();

        downloadAllIV.setOnClickListener(this);

    }

    /**
     * Dispatches the download-all toggle and the back button; other view ids fall through to the
     * base class handling done by super.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.downloadAllIVID:
                //Download all assets from this category
                if (!isDownloadingInBG) {
                    // The flag and the selected state change before the service starts, so a
                    // second tap goes to the cancel branch even before any status arrives.
                    downloadAllIV.setSelected(true);
                    isDownloadingInBG = true;
                    Intent service = new Intent(this, DownloadPackageService.class);
                    service.putExtra("package", category);
                    service.putExtra("force_download", true);
                    // The receiver lets DownloadPackageService report status back as result code
                    // 100, which resets the button when it reports 100.
                    service.putExtra("receiver", resultReceiver);
                    startService(service);
                } else {
                    downloadManager.cancelDownloading();
                    isDownloadingInBG = false;
                    downloadAllIV.setSelected(false);
                }
                break;
            case R.id.btn_back:
                finish();
                // Passing zero for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Both branches use a null type, so the offline cache read and the online cache write share
     * one key, for example "abc_" for category id "ABC".
     */
    private void loadData() {
        category = (PackageCategory) getIntent().getSerializableExtra("data");
        if (!Constants.checkConnectivity(this)) {
            List<Favourite> activityList = getCacheAssetsResponse(null);
            processPackages("Activities", activityList);
        } else {
            loadCategoriesSchoolLogin("Activities", "Activity", null, category.getActivities());
        }
    }

    /**
     * A null id list shows an empty grid at once, which also raises the content-not-available
     * dialog in processPackages. Otherwise the result of the label query is cached and shown, and
     * any unsuccessful response or failure shows an empty list.
     */
    private void loadCategoriesSchoolLogin(final String header, final String label, final String type, String actIds) {
        NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        if (actIds == null) {
            processPackages(header, new ArrayList<Favourite>());
            return;
        }
        // Swaps single quotes for double quotes so the id list reads as JSON, e.g. ['a','b']
        // becomes ["a","b"].
        actIds = actIds.replaceAll("[']", "\"");

        final Call<AssetsResponse> assetsResponseCall = mVideoService.getAssetsDataByLabel(label, type, actIds);
        // The anonymous RetrofitCallBack supplies the prepared call through run() and gets the
        // outcome in onResponse or onFailure.
        new RetrofitCallBack<AssetsResponse>(this) {
            @Override
            public void onResponse(Call<AssetsResponse> call, Response<AssetsResponse> response) {
                if (response.isSuccessful()) {
                    AssetsResponse assetsResponse = response.body();
                    try {
                        // Cache failures are caught and printed so the fetched items are still
                        // shown.
                        mCacheHelper.putObject(formatCacheKey(category.getId(), type), assetsResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    processPackages(header, assetsResponse.getResult());
                } else {
                    processPackages(header, new ArrayList<Favourite>());
                }
            }

            @Override
            public void onFailure(Call<AssetsResponse> call, Throwable t) {
                // Utils.checkSuccess is given the throwable for its own error handling before the
                // empty grid is shown.
                Utils.checkSuccess(SMKingdomActivity.this, null, t);
                processPackages(header, new ArrayList<Favourite>());

            }

            @Override
            public Call<AssetsResponse> run() {
                return assetsResponseCall;
            }
        }.execute();
    }

    /**
     * Each call builds a fresh adapter instead of updating the old one, so later updateList calls
     * in onResume and onActivityResult act on the latest adapter.
     */
    private void processPackages(String header, List<Favourite> result) {

        List<Favourite> filteredItems = getEnglishList(result, "ENGLISH");

        resultList.put(header, filteredItems);

        mAdapter = new WeekRecyclerItemsAdapter(this, this, badgeCountsList);
        mAdapter.addItemsAll(filteredItems, badgeCountsList);
        // An empty result hides the grid, shows the placeholder text and opens a dialog; a
        // non-empty result only hides the placeholder.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
            MyDialog.simpleDialog(this, null, null, getString(R.string.curriculum_content_not_available));
        } else {
            noDataTV.setVisibility(View.GONE);
        }
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Builds "<id>_<type>" in lower case, with an empty type when null or blank, e.g. id "Pk12"
     * and type "Video" give "pk12_video", and type null gives "pk12_".
     */
    private String formatCacheKey(String id, String type) {
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        return String.format("%s_%s", id, type).toLowerCase();
    }

    /**
     * Returns an empty list when nothing is cached under the key; otherwise it returns the cached
     * response's result list.
     */
    private List<Favourite> getCacheAssetsResponse(String type) {
        return mCacheHelper.getObject(formatCacheKey(category.getId(), type)) == null ? new ArrayList<Favourite>() : mCacheHelper.getObject(formatCacheKey(category.getId(), type)).getResult();
    }

    /**
     * Keeps items whose subCategories equals the given string ignoring case and whose language is
     * not "no" in any case. A null language is kept, a null subCategories is dropped, and a null
     * list throws in the for-each.
     */
    private List<Favourite> getEnglishList(List<Favourite> list, String english) {
        List<Favourite> items = new ArrayList<>();
        for (Favourite item : list) {
            if (item.getLanguage() != null) {
                if ("no".equalsIgnoreCase(item.getLanguage())) {
                    continue;
                }
            }
            if (item.getSubCategories() == null) {
                continue;
            }
            if (!item.getSubCategories().equalsIgnoreCase(english)) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Pauses background music and remembers the item before branching. Positions other than 0 and
     * 1 go to the login options screen unless the user has purchased, and types outside the listed
     * ones do nothing further.
     */
    @Override
    public void onClick(int position, Favourite item) {
        BulBulApplication.getInstance().pauseBackGroundMusic();
        selectedItem = item;
        String type = item.getType();

        setAnalyticsText("Summer_Module_Activity_Item_Tapped");
        // Without a purchase only the first two grid positions play; for example position 2 opens
        // SMLoginOptionsActivity with request code 105.
        if (position != 0 && position != 1&&!isUserPurchased) {
            Intent intent = new Intent(SMKingdomActivity.this, SMLoginOptionsActivity.class);
            intent.putExtra("summer_module", true);
            startActivityForResult(intent, 105);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        } else {
            // Video and rhyme items need the network and open PlayerActivity fullscreen, with an
            // analytics bundle and the shared receiver so the player can report back.
            if ("video".equalsIgnoreCase(type) || "rhymes".equalsIgnoreCase(type)) {
                if (!Utils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error);
                    return;
                }
                Intent intent = new Intent(SMKingdomActivity.this, PlayerActivity.class);
                intent.putExtra("DATA", item);
                intent.putExtra("force_fullscreen", true);

                // The rhyme flag chooses the bundle key (RhymeName or VideoName) and the event
                // name sent to the player.
                boolean isRhyme = "rhymes".equalsIgnoreCase(type) ? true : false;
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
                String activityUrl = "image".equalsIgnoreCase(type) ? item.getUrl() : item.getActivity_link();
                // When permission is missing, the prompt is shown and nothing else happens here;
                // onRequestPermissionsResult continues the download for selectedItem.
                if (verifyStoragePermissions(this) == true) {
                    Bundle bundle = new Bundle();
                    String storedSchoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
                    bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
                    bundle.putString("SchoolCode", storedSchoolCode);
                    bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");
                    if (role == 3) {
                        bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
                    } else {
                        String parentemail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                        String parentmobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                        if (!TextUtils.isEmpty(parentemail)) {
                            bundle.putString("ParentEmail", parentemail);
                        }
                        if (!TextUtils.isEmpty(parentmobile)) {
                            bundle.putString("ParentPhone", parentmobile);
                        }
                    }
                    if ("image".equalsIgnoreCase(type)) {
                        bundle.putString("BookName", item.getTitle());
                    } else {
                        bundle.putString("ActivityName", item.getTitle());
                    }

                    File f = activityUrl != null ? new File(activityUrl) : null;
                    if (f != null) ((SMACxApplication) getApplication()).getSharedInteger(f.getName());
                    // Only links matching Patterns.WEB_URL are downloaded; a null or non-URL link
                    // shows a toast instead.
                    if (activityUrl != null && Patterns.WEB_URL.matcher(activityUrl).matches()) {
                        // Orientation stays locked during the download until onResume or a
                        // code-300 result with no data unlocks it.
                        _lockOrientation();
                        // The boolean argument is true for every type except plain "activity", so
                        // it is true for fabula_activity and image items.
                        DownloadZip download_zip = new DownloadZip(this, activityUrl, !"activity".equalsIgnoreCase(item.getType()),
                                bundle,
                                resultReceiver);
                        download_zip.execute();
                    } else {
                        showToast("Link is not available.");
                    }
                    setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
                }
            }
        }
    }

    /**
     * Builds the analytics bundle with the curriculum title from the "title" extra, the stored
     * school code and the role label. Role 3 adds the school email; other roles add the parent
     * email and phone only when each is non-empty.
     */
    private Bundle prepareAnalyticsBundle(String itemTitle, boolean is_rhyme_item) {
        Bundle bundle = new Bundle();
        String storedSchoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");

        String curriculum_title = getIntent().getStringExtra("title");
        bundle.putString("CurriculumName", curriculum_title);
        bundle.putString("SchoolCode", storedSchoolCode);
        bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");
        if (role == 3) {
            bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
        } else {
            String parentemail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
            String parentmobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
            if (!TextUtils.isEmpty(parentemail)) {
                bundle.putString("ParentEmail", parentemail);
            }
            if (!TextUtils.isEmpty(parentmobile)) {
                bundle.putString("ParentPhone", parentmobile);
            }
        }
        return bundle;
    }

    /**
     * Runs the download for selectedItem when the first result is a grant; a denial leaves the tap
     * without effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BulBulApplication.getInstance().pauseBackGroundMusic();
            // This bundle also carries is_fabula_activity, and the link goes straight to
            // DownloadZip without the URL check or orientation lock used in the tap path.
            String activityUrl = "image".equalsIgnoreCase(selectedItem.getType()) ? selectedItem.getUrl() : selectedItem.getActivity_link();
            Bundle bundle = new Bundle();
            String storedSchoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
            bundle.putString("CurriculumName", getIntent().getStringExtra("title"));
            bundle.putBoolean("is_fabula_activity", "fabula_activity".equalsIgnoreCase(selectedItem.getType()));
            if ("image".equalsIgnoreCase(selectedItem.getType())) {
                bundle.putString("BookName", selectedItem.getTitle());
            } else {
                if ("activity".equalsIgnoreCase(selectedItem.getType()) || "fabula_activity".equalsIgnoreCase(selectedItem.getType())) {
                    bundle.putString("ActivityName", selectedItem.getTitle());
                }
            }
            bundle.putString("ROLE", role == 3 ? "SCHOOL" : "PARENT");
            if (role == 3) {
                bundle.putString("SchoolEmail", NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_EMAIL"));
            } else {
                String parentemail = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_EMAIL");
                String parentmobile = NortavanUtils.getInstance().getFromSharedPreference(this, "PARENT_MOBILE");
                if (!TextUtils.isEmpty(parentemail)) {
                    bundle.putString("ParentEmail", parentemail);
                }
                if (!TextUtils.isEmpty(parentmobile)) {
                    bundle.putString("ParentPhone", parentmobile);
                }
            }
            bundle.putString("SchoolCode", storedSchoolCode);

            DownloadZip download_zip = new DownloadZip(this, activityUrl, !"activity".equalsIgnoreCase(selectedItem.getType()),

                    bundle, resultReceiver);
            download_zip.execute();


            setAnalyticsText("Curriculum_ContentScreen_Item_Tapped", bundle);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so true is returned at once.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        // Only the write permission decides the result; when it is missing, both permissions are
        // requested and false tells the caller to wait for onRequestPermissionsResult.
        if (activity.getApplicationContext().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }


    /**
     * Every returning activity, including the login screen started with code 105, makes the
     * purchase flag be read again and pushed into the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isUserPurchased = NortavanUtils.getInstance().getBoolean(this, "user_purchased");
        if(mAdapter!=null) {
            mAdapter.updateList(isUserPurchased);
        }
    }

    /**
     * Refreshes the adapter with the current purchase flag and releases any orientation lock taken
     * before a download.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != homeBtnIV) {
            homeBtnIV.setSelected(true);
        }
        setTitle("Alphabet Kingdom");
        if(mAdapter!=null) {
            mAdapter.updateList(isUserPurchased);
        }
        _unlockOrientation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * The Handler is built while the activity is constructed on the main thread, so every result
     * below runs on the main thread and can touch views. Codes 100 and 200 read resultData without
     * a null check, so senders must always pass a bundle for them.
     */
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 100: //To send the download status to Activities
                    int downloadStatus = resultData.getInt("progress");
                    // Status 100 marks the background download as finished and 200 as running; any
                    // other value leaves the button unchanged.
                    if (downloadStatus == 100) {
                        isDownloadingInBG = false;
                        downloadAllIV.setSelected(false);
                    } else if (downloadStatus == 200){
                        isDownloadingInBG = true;
                        downloadAllIV.setSelected(true);
                    }
                    break;
                case 200:
                    // Assembles a usage report from the stored kid profile, login data, shared
                    // preferences and the result bundle. Kid fields stay unset when no profile has
                    // been saved.
                    ReportsBean reportsBean = new ReportsBean();


                    KidProfileResponseNew.KidsProfile kid = NortavanUtils.getInstance().getObjectFromPreferences(SMKingdomActivity.this, "selected_kids_profile", KidProfileResponseNew.KidsProfile.class);
                    // Random 16-character id from getRandomToken, so each report gets its own key.
                    String reportId = getRandomToken();
                    reportsBean.setReportId(reportId);
                    if (kid != null) {
                        String id = kid.getKid_id();
                        String name = kid.getName();
                        String kidclass = kid.getKid_class();
                        String schoolClassId = kid.getMclass().getId();
                        reportsBean.setKidId(id);
                        reportsBean.setKidName(name);
                        reportsBean.setKidClass(kidclass);
                        reportsBean.setSchoolClassId(schoolClassId);
                    }

                    String userId = mLoginHelper.getString("user_id", null);
                    String userName = mLoginHelper.getString("user_name", null);
                    String parentemail = NortavanUtils.getInstance().getFromSharedPreference(SMKingdomActivity.this, "PARENT_EMAIL");
                    String parentmobile = NortavanUtils.getInstance().getFromSharedPreference(SMKingdomActivity.this, "PARENT_MOBILE");
                    String storedSchoolCode = NortavanUtils.getInstance().getFromSharedPreference(SMKingdomActivity.this, "SCHOOL_CODE");
                    // Local time with millisecond precision, shared by the report and the
                    // read-percentage record.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String time = sdf.format(new Date());
                    String timeSpent = resultData.getString("TIME");
                    String bookName = resultData.getString("ActivityName");
                    String bookId = resultData.getString("book_id");
                    String bookType = resultData.getString("book_type");
                    String tag = NortavanUtils.getInstance().getFromSharedPreference(SMKingdomActivity.this, "branch_code");
                    String clubName = NortavanUtils.getInstance().getFromSharedPreference(SMKingdomActivity.this, "branch_id");
                    reportsBean.setUserId(userId);
                    reportsBean.setUserName(userName);
                    // Missing email, phone and branch values are stored as empty strings rather
                    // than null.
                    if (parentemail == null || parentemail.isEmpty()) reportsBean.setEmail("");
                    else
                        reportsBean.setEmail(parentemail);
                    if (parentmobile == null || parentmobile.isEmpty())
                        reportsBean.setPhoneNo("");
                    else reportsBean.setPhoneNo(parentmobile);
                    reportsBean.setCreatedAt(time);
                    reportsBean.setTimeSpent(timeSpent);
                    reportsBean.setBookName(bookName);
                    reportsBean.setBookId(bookId);
                    reportsBean.setBookType(bookType);
                    reportsBean.setSchoolCode(storedSchoolCode);
                    reportsBean.setDbSync("false");
                    if (tag == null || tag.isEmpty()) reportsBean.setBranchId("");
                    else
                        reportsBean.setBranchId(tag);
                    if (clubName == null || clubName.isEmpty())
                        reportsBean.setBranchCode("");
                    else reportsBean.setBranchCode(clubName);
                    // Integer division turns milliseconds into whole seconds, e.g. 5250 becomes 5.
                    reportsBean.setCreatedMillis(System.currentTimeMillis() / 1000);
                    // Only role 2 saves the report locally and tries to send it; other roles skip
                    // both steps.
                    if (role == 2) {
                        helper.addReports(reportsBean);
                        pushToServer(reportsBean);
                    }

                    BooksReadPercentage percentage = new BooksReadPercentage();

                    percentage.setUserId(userId);
                    percentage.setUserType(Integer.toString(role));
                    // Defaults to -1 when the sender gives no percentage, and the check below then
                    // leaves the stored status alone.
                    int progress = resultData.getInt("item_read_status_percentage", -1);
                    percentage.setPercentage(progress);
                    String loginuserId = NortavanUtils.getInstance().getFromSharedPreference(SMKingdomActivity.this, "USER_ID");
                    percentage.setLoginUserId(loginuserId);

                    percentage.setBookId(bookId);
                    percentage.setBookType(bookType);
                    percentage.setCreatedAt(time);

                    BooksReadPercentage existingStatus = helper.getBookStatus(bookId);
                    // Keeps only the highest progress: with 40 stored, 70 replaces it (delete,
                    // then add) and refreshes the grid, while 30 or -1 changes nothing.
                    if (progress > 0) {
                        if (progress > existingStatus.getPercentage()) {
                            helper.deleteBookStatus(bookId);
                            helper.addBookStatusInfo(percentage);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    setAnalyticsText("Book_Read_Status=====>>>" + percentage.toString());
                    break;
                // Code 300 unlocks orientation only when it arrives without a data bundle.
                case 300:
                    if (resultData == null) {
                        _unlockOrientation();
                    }
                    break;
            }
        }
    };

    /**
     * Picks 16 characters from a 62-character alphabet with SecureRandom, giving 62^16 possible
     * tokens.
     */
    public String getRandomToken() {
        SecureRandom random = new SecureRandom();
        int sl = 16;
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(sl);
        for (int i = 0; i < sl; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /**
     * Sends nothing when offline; the report still stays in the local database written just before
     * this call.
     */
    private void pushToServer(ReportsBean reports) {
        if (Utility.isConnected(this)) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("func_name", "log_activity");
                jsonObj.put("studentId", reports.getKidId());
                jsonObj.put("schoolCode", reports.getSchoolCode());
                jsonObj.put("activityId", reports.getBookId());
                jsonObj.put("activityName", reports.getBookName());
                jsonObj.put("activityType", reports.getBookType());
                jsonObj.put("email", reports.getEmail());
                jsonObj.put("phoneNo", reports.getPhoneNo());
                jsonObj.put("studentClass", reports.getKidClass());
                jsonObj.put("studentName", reports.getKidName());
                jsonObj.put("userId", reports.getUserId());
                jsonObj.put("userName", reports.getUserName());
                jsonObj.put("createdAt", Long.toString(reports.getCreatedMillis()));
                // TIME holds milliseconds and is sent as whole seconds, e.g. "12500" becomes "12".
                // A null or non-numeric value makes parseLong throw NumberFormatException, which
                // this catch does not handle.
                jsonObj.put("timeSpent", Long.toString(Long.parseLong(reports.getTimeSpent()) / 1000));
                jsonObj.put("platform", "android");
                jsonObj.put("branchId", reports.getBranchId());
                jsonObj.put("branchCode", reports.getBranchCode());
                jsonObj.put("studentClassId",reports.getSchoolClassId());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());
                String serverurl = in.nortavan.http.ServerConstants.at("http://203.0.113.10/app/php/index.php");
                Context mContext = this;
                // This activity is passed as the IHTTPCallBack together with PUSH_REPORTS_CODE,
                // the code resultService checks for.
                new MyHandler(this, serverurl, ServerConstants.POST, "REPORTS", ServerConstants.PUSH_REPORTS_CODE, body, mContext);
                setAnalyticsText("Report_Pushed_To_Server ===>>" + jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only responses tagged with the report push code are handled, and they are only logged.
     */
    @Override
    public void resultService(String response, int call_back_code) {
        if (call_back_code == ServerConstants.PUSH_REPORTS_CODE) {
            Log.v(TAG, response);
        }
    }

    /**
     * Errors from MyHandler requests are ignored here.
     */
    @Override
    public void error(String error) {

    }
}
