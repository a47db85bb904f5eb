/*
 * Sets up process-wide services when the app starts and then handles OneSignal push notifications.
 * onCreate initialises crash reporting, image loading, Facebook events, a connectivity receiver,
 * the local database, fonts, call-state listening, the download manager, the notification helpers
 * and OneSignal, in that order, then sends user tags. When a notification is received, its
 * asset_info payload is stored as a row through DatabaseHelper. When one is opened, that row is
 * updated and the matching screen starts; curriculum packages come from CacheHelper when cached,
 * otherwise from a Retrofit request whose result is then cached. The class also holds a static
 * self-reference, a looping background-music player that call-state changes pause, category lists
 * shared between screens, and download statuses saved as integers in preferences.
 */
package in.nortavan.bulbulapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.velbevel.activities.listeners.ActivitiesAnalyticsCallBack;
import com.velbevel.bulbul.listener.BooksAnalyticsCallBack;
import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.api.LoginFactory;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.activity.NewCommunicationActivity;
import in.nortavan.bulbulapplication.activity.ReadingBooksByCategoryActivity;
import in.nortavan.bulbulapplication.activity.VideosByCategoryActivity;
import in.nortavan.bulbulapplication.activity.WeekGridDetailActivity;
import in.nortavan.bulbulapplication.activity.WeeksListActivity;
import in.nortavan.bulbulapplication.bean.Categories;
import in.nortavan.bulbulapplication.bean.Category;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.Notifications;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.download.DownloadZipWithManager;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.download.ZipDownloadStatus;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBackTwo;
import in.nortavan.bulbulapplication.receiver.YourConnectionListener;
import in.nortavan.bulbulapplication.utils.CategoryIconResult;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.commons.db.DBHelper;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * ACRA, started in onCreate, collects crash reports and shows the crash_toast_text string as a
 * toast when a crash is reported.
 */
@ReportsCrashes(mailTo = "crash-reports@mail.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class BulBulApplication extends MultiDexApplication implements ActivitiesAnalyticsCallBack,  BooksAnalyticsCallBack,
        SMACxApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static BulBulApplication bulBulApplication;

    /**
     * Static, so the whole process shares one background-music player. MediaPlayer.create returns
     * null when it fails, which is why the play and pause methods check for null.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Filled by screens through the setters. A setter may store null; the getters then return a
     * new empty list that is not kept, so items added to it are lost.
     */
    private List<String> categoryList = new ArrayList<>();
    private List<List<CategoryIconResult>> categoryIconResultList = new ArrayList<>();
    private List<List<CategoryIconResult>> booksCategoryIconResultList = new ArrayList<>();
    private TelephonyManager mTelephonyMgr;
    /**
     * Registered in onCreate for connectivity-change broadcasts.
     */
    private YourConnectionListener reciever;
    /**
     * The "fabula_preferences" file, where download statuses are stored as ints under keys chosen
     * by the caller. It is separate from the preferences read through NortavanUtils.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Keeps the most recent dialog from showProgress so that dismissDialog can close it. Each new
     * call replaces the reference.
     */
    private ProgressDialog progressDialog;
    private DownloadZipWithManager mDownloadZipManager;
    /**
     * Created at the start of onCreate because sendTags reads "user_id" from it.
     */
    LoginHelper mLoginHelper;
    /**
     * Stores a row when a notification is received and updates it when the notification is opened.
     */
    DatabaseHelper helper;
    /**
     * Package list responses cached under the package id with PACKAGE_PREFIX appended.
     */
    private CacheHelper<PackageListResponse> mCacheHelper;
    /**
     * Added after the package id to form the cache key; for example, package "42" is stored under
     * "42_notification".
     */
    private final String PACKAGE_PREFIX = "_notification";

    @Override
    public void onCreate() {
        super.onCreate();
        mLoginHelper = new LoginHelper(this);
        bulBulApplication = this;
        // Loads the raw back_ground sound once. It starts only when playBackGroundAudioFile is
        // called.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.back_ground);
        // Initialised early so that crashes in the rest of startup go through ACRA.
        ACRA.init(this);
        NortavanImage.getInstance().initImageLoader(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        reciever = new YourConnectionListener();
        final IntentFilter filter = new IntentFilter();
        // Connectivity-change broadcasts go to the receiver registered at runtime here rather than
        // to one declared in the manifest.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(reciever, filter);
        Calendar calendar = Calendar.getInstance();
        // Saves the launch time in milliseconds under START_TIME.
        NortavanUtils.getInstance().saveToSharedPreference(this, "START_TIME",calendar.getTimeInMillis());

        // Creates tables for the six classes listed in schemaToCreate, using the app name,
        // database name and version strings. Calling getWritableDatabase opens or creates the
        // database now instead of at the first query.
        DBHelper.getInstance(getApplicationContext(), schemaToCreate(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.db_name), getApplicationContext().getString(R.string.db_version), false).getWritableDatabase();
        // Sets the default font that Calligraphy applies to text views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_helvetica_medium))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Any exception while registering the call listener is only printed, so startup goes on
        // but music will not pause for calls.
        try {
            mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mTelephonyMgr != null)
                mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be set before any of the download-status methods below run, because they read it
        // without a null check.
        sharedPreferences = getSharedPreferences("fabula_preferences", Context.MODE_PRIVATE);
        // The shared download manager that getDownloadZipManagerInstance returns.
        mDownloadZipManager = DownloadZipWithManager.getInstance(this);
        // Must exist before OneSignal starts, because both notification handlers use it.
        helper = new DatabaseHelper(this);
        // Created before OneSignal starts, since its opened handler reads packages from this cache.
        mCacheHelper = new CacheHelper<PackageListResponse>(this, PackageListResponse.class);
        // OneSignal does not ask for location, shows notifications that arrive in the foreground
        // as system notifications, and unsubscribes the device when the user turns notifications
        // off.
        OneSignal.startInit(this)
                .autoPromptLocation(false)
                .setNotificationReceivedHandler(new ExampleNotificationReceivedHandler())
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // Sends tags after OneSignal is initialised, on every launch, so role changes saved in
        // preferences reach the push segments the next time the app starts.
        sendTags();
    }

    /**
     * Builds a JSON object from the saved user data and sends it as OneSignal tags. USER_ROLE
     * defaults to 1. Role 1 sends only the user type and app version. Roles 2 and 3 also send the
     * user id, school, branch, class and phone number. Any other role sends an empty object.
     */
    private void sendTags() {
        Integer userRole = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
        String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        String branchId = NortavanUtils.getInstance().getFromSharedPreference(this, "branch_id");
        String userPhoneNumber = NortavanUtils.getInstance().getFromSharedPreference(this, "USER_ID");
        String loginUserId = mLoginHelper.getString("user_id","");
        String classId = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
        // Null or empty values become "", so the tag keys are still sent, with empty values.
        if(schoolCode == null|| TextUtils.isEmpty(schoolCode)){
            schoolCode ="";
        }
        if(branchId == null|| TextUtils.isEmpty(branchId)){
            branchId ="";
        }
        if(classId == null|| TextUtils.isEmpty(classId)){
            classId ="";
        }

        JSONObject object = new JSONObject();
        try {
            // For example, role 3 with SCHOOL_CODE "S1" and no branch_id gives LOGIN_USER_TYPE
            // SCHOOL_USER, SCHOOL_CODE "S1" and BRANCH_CODE "". JSONObject.put with a null value
            // removes the key, so a missing USER_ID leaves out USER_PHONE_NUMBER.
            if(userRole == 1){
                object.put("LOGIN_USER_TYPE","NORMAL_USER");
                object.put("APP_VERSION",BuildConfig.VERSION_NAME);
            }else if(userRole == 3){
                object.put("LOGIN_USER_TYPE","SCHOOL_USER");
                object.put("LOGIN_USER_ID",loginUserId);
                object.put("SCHOOL_CODE",schoolCode);
                object.put("BRANCH_CODE",branchId);
                object.put("CLASS_ID",classId);
                object.put("APP_VERSION",BuildConfig.VERSION_NAME);
                object.put("USER_PHONE_NUMBER",userPhoneNumber);
            }else if(userRole == 2){
                object.put("LOGIN_USER_TYPE","PARENT_USER");
                object.put("LOGIN_USER_ID",loginUserId);
                object.put("SCHOOL_CODE",schoolCode);
                object.put("BRANCH_CODE",branchId);
                object.put("CLASS_ID",classId);
                object.put("APP_VERSION",BuildConfig.VERSION_NAME);
                object.put("USER_PHONE_NUMBER",userPhoneNumber);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ONE_SIGNAL_TAGS",object.toString());
        OneSignal.sendTags(object);
    }


    // This fires when a notification is opened by tapping on it.
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        /**
         * Callback to implement in your app to handle when a notification is opened from the Android status bar or
         * a new one comes in while the app is running.
         *
         * @param result The message from the user pushing the notification along with any extra data from the notification.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // Reads the action type, the custom data, the notification id and the launch URL from
            // the tapped notification.
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String notificationID = result.notification.payload.notificationID;
            String launchURL = result.notification.payload.launchURL;

            String customKey;

            // customkey and openURL are only logged. Navigation depends only on asset_info.
            if (data != null) {
                customKey = data.optString("customkey", null);
                String openURL = data.optString("openURL", null);

                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

                if (openURL != null)
                    Log.i("OneSignalExample", "openURL to webview with URL value: " + openURL);
            }

            // ActionTaken means an action button was tapped rather than the notification body.
            // Both branches only log the button id.
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

                if (result.action.actionID.equals("id1")) {
                    Log.i("OneSignalExample", "button id called: " + result.action.actionID);
                } else
                    Log.i("OneSignalExample", "button id called: " + result.action.actionID);
            }
            if(data != null){

                // The contains test looks at the whole serialised object, so it also matches
                // "asset_info" inside a value. isNull then requires the key to be present and not
                // JSON null.
                if(data.toString().contains("asset_info")){
                    if(!data.isNull("asset_info")) {
                        try {
                            // asset_info arrives as a string that holds JSON. Every backslash is
                            // removed, which turns escaped quotes into plain quotes before
                            // parsing.
                            String json = data.getString("asset_info").replace("\\", "");
                            JSONObject json1 = new JSONObject(json);

                            // Passes the column name and this id to updateNotification. The row
                            // written when the notification was received has the same id.
                            if(!notificationID.isEmpty()){
                                helper.updateNotification("notification_id", notificationID);
                            }
                            // Any required key that is missing throws JSONException, which is
                            // caught below, so no screen opens. An asset_type not listed here
                            // opens nothing.
                            switch (json1.getString("asset_type")) {
                                case "curriculum":
                                    String class_id = json1.getString("class_id");
                                    String package_id = json1.getString("package_id");
                                    String asset_ids = json1.getString("asset_ids");
                                    // Uses the cached package when it has at least one result.
                                    // Otherwise the package is fetched from the server.
                                    PackageListResponse packageListResponse = mCacheHelper.getObject(package_id + PACKAGE_PREFIX);
                                    if(packageListResponse != null && !packageListResponse.getResult().isEmpty()){
                                        openPackage(packageListResponse, asset_ids,class_id);
                                    }else{
                                        navigateToPackage(package_id,asset_ids, class_id);
                                    }
                                    break;
                                case "video":
                                    String videoCategory = json1.getString("category");
                                    String video_assets = json1.getString("asset_ids");

                                    // Video notifications open the category video list, with the
                                    // category passed as both data and title. The asset ids say
                                    // which items the notification refers to.
                                    Intent intent1 = new Intent(getApplicationContext(), VideosByCategoryActivity.class);
                                    intent1.putExtra("data", videoCategory);
                                    intent1.putExtra("title_res_id", videoCategory);
                                    intent1.putExtra("asset_ids", video_assets);
                                    // NEW_TASK is needed because the start comes from the
                                    // application context, not an activity. REORDER_TO_FRONT
                                    // brings back an existing instance of the screen instead of
                                    // adding another.
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                    break;
                                case "story":
                                    String storyCategory = json1.getString("category");
                                    String story_assets = json1.getString("asset_ids");
                                    // Story notifications open the book list for the category and
                                    // pass the same asset ids.
                                    Intent intent = new Intent(getApplicationContext(), ReadingBooksByCategoryActivity.class);
                                    intent.putExtra("category_name", storyCategory);
                                    intent.putExtra("title_res_id", storyCategory);
                                    intent.putExtra("asset_ids", story_assets);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    break;
                                case "post":
                                    String post_class_id = json1.getString("class_id");
                                    String post_asset_ids = json1.getString("asset_ids");
                                    // Post notifications open the communication screen for the
                                    // class. The "notification" MIME type marks where the intent
                                    // came from.
                                    Intent intent2 = new Intent(getApplicationContext(), NewCommunicationActivity.class);
                                    intent2.putExtra("SELECTED_CLASS", "");
                                    intent2.putExtra("SELECTED_CLASS_ID", post_class_id);
                                    intent2.putExtra("asset_ids", post_asset_ids);
                                    intent2.setType("notification");
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent2);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * The caller makes sure the result is not empty. Only the first PackageCategory is used.
         * If asset ids are given, the week grid detail for that grade opens; if they are null or
         * empty, the weeks list for the class and package opens.
         */
        private void openPackage(PackageListResponse packageListResponse, String asset_ids, String class_id) {
            PackageCategory packageCategory = packageListResponse.getResult().get(0);
            String clazz = packageCategory.getGrade();
            String schoolCode = packageCategory.getSchool_code();
            if (asset_ids != null && !asset_ids.isEmpty()) {
                Intent intent1 = new Intent(getApplicationContext(), WeekGridDetailActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("clazz", clazz);
                intent1.putExtra("school_code", schoolCode);
                intent1.putExtra("title", packageCategory.getTitle());
                intent1.putExtra("asset_ids", asset_ids);
                intent1.putExtra("data", packageCategory);
                startActivity(intent1);
            } else {
                Intent intent = new Intent(getApplicationContext(), WeeksListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("class_id", class_id);
                intent.putExtra("school_code", schoolCode);
                intent.putExtra("title", "");
                intent.putExtra("data", packageCategory);
                intent.putExtra("package_id", packageCategory.getId());
                startActivity(intent);
            }
        }

        /**
         * Asks the VideoService from LoginFactory for the curriculum with this id. The prepared
         * call is given to RetrofitCallBackTwo through run. An unsuccessful response, an empty
         * result or a failure opens nothing.
         */
        private void navigateToPackage(final String packageId, final String asset_ids, final String class_id) {
                final Call<PackageListResponse> call = LoginFactory.getFactory().createService(VideoService.class).getCurriculumListById(packageId);
                new RetrofitCallBackTwo<PackageListResponse>(getApplicationContext()) {
                    @Override
                    public Call<PackageListResponse> run() {
                        return call;
                    }

                    @Override
                    public void onResponse(Call<PackageListResponse> call, retrofit2.Response<PackageListResponse> response) {
                        if (response.isSuccessful()) {
                            PackageListResponse packageListResponse = response.body();
                            if(packageListResponse != null && !packageListResponse.getResult().isEmpty()) {
                                // Caches the response before opening it, so the next tap on this
                                // package skips the network request.
                                mCacheHelper.putObject(packageId + PACKAGE_PREFIX, packageListResponse);
                                openPackage(packageListResponse, asset_ids, class_id);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PackageListResponse> call, Throwable t) {

                    }
                }.execute();

        }
    }

    //This fires when a notification is received while your app is in focus or background.
    private class ExampleNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

        /**
         * Callback to implement in your app to handle when a notification has been received.
         *
         * @param notification Contains a OSNotification object which constains information about the notification.
         */
        @Override
        public void notificationReceived(OSNotification notification) {
            // Runs when a notification arrives while the app is running. Only notifications whose
            // data has asset_info are stored.
            JSONObject data = notification.payload.additionalData;
            String customKey;

            String notifID = notification.payload.notificationID;
            String title = notification.payload.title;
            String body = notification.payload.body;
            String smallIcon = notification.payload.smallIcon;
            String largeIcon = notification.payload.largeIcon;
            String bigPicture = notification.payload.bigPicture;
            String smallIconAccentColor = notification.payload.smallIconAccentColor;
            String sound = notification.payload.sound;
            String ledColor = notification.payload.ledColor;
            int lockScreenVisibility = notification.payload.lockScreenVisibility;
            String groupKey = notification.payload.groupKey;
            String groupMessage = notification.payload.groupMessage;
            String fromProjectNumber = notification.payload.fromProjectNumber;
            String rawPayload = notification.payload.rawPayload;

            Log.i("OneSignalExample", "NotificationID received: " + notifID);

            if (data != null) {
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
                if(data != null){

                    if(data.toString().contains("asset_info")){
                        if(!data.isNull("asset_info")) {
                            try {
                                // Builds an unread row from the title, the body, the id and the
                                // parsed asset_info. If any required key is missing, a
                                // JSONException is thrown and nothing is stored.
                                NotificationOneSignal notificationOneSignal = new NotificationOneSignal();
                                String json = data.getString("asset_info").replace("\\", "");
                                JSONObject json1 = new JSONObject(json);
                                notificationOneSignal.setTitle(title);
                                notificationOneSignal.setMessage(body);
                                notificationOneSignal.setAsset_type(json1.getString("asset_type"));
                                notificationOneSignal.setNotification_id(notifID);
                                notificationOneSignal.setRead("no");
                                // Stores different fields for each asset type: class, package and
                                // assets for curriculum; category and assets for video and story;
                                // class and assets for post. Any other type is still stored, with
                                // only the common fields, because addNotifications runs after the
                                // switch.
                                switch (json1.getString("asset_type")) {
                                    case "curriculum":
                                        String class_id = json1.getString("class_id");
                                        String package_id = json1.getString("package_id");
                                        String asset_ids = json1.getString("asset_ids");
                                        notificationOneSignal.setClass_id(class_id);
                                        notificationOneSignal.setPackage_id(package_id);
                                        notificationOneSignal.setAsset_ids(asset_ids);
                                        break;
                                    case "video":
                                        String videoCategory = json1.getString("category");
                                        String video_assets = json1.getString("asset_ids");
                                        notificationOneSignal.setAsset_ids(video_assets);
                                        notificationOneSignal.setCategory(videoCategory);
                                        break;
                                    case "story":
                                        String storyCategory = json1.getString("category");
                                        String story_assets = json1.getString("asset_ids");
                                        notificationOneSignal.setAsset_ids(story_assets);
                                        notificationOneSignal.setCategory(storyCategory);
                                        break;
                                    case "post":
                                        String post_class_id = json1.getString("class_id");
                                        String post_asset_ids = json1.getString("asset_ids");
                                        notificationOneSignal.setAsset_ids(post_asset_ids);
                                        notificationOneSignal.setClass_id(post_class_id);
                                        break;
                                }
                                helper.addNotifications(notificationOneSignal);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Implements SMACxApplication by returning the manager created in onCreate.
     */
    @Override
    public DownloadZipWithManager getDownloadZipManagerInstance() {
        return mDownloadZipManager;
    }


    /**
     * Gives DBHelper the classes whose tables it creates.
     */
    private List<Class<?>> schemaToCreate() {
        List<Class<?>> clazzes = new ArrayList<>();
        clazzes.add(Category.class);
        clazzes.add(Favourite.class);
        clazzes.add(FileMeta.class);
        clazzes.add(Notifications.class);
        clazzes.add(Categories.class);
        clazzes.add(PackageCategory.class);
        return clazzes;
    }


    public static BulBulApplication getInstance() {
        return bulBulApplication;
    }

    /**
     * May return null if the background sound could not be created.
     */
    public static MediaPlayer getMediaPlayerInstance() {
        return mediaPlayer;
    }

    public List<String> getCategoryList() {
        if (categoryList == null) {
            return new ArrayList<>();
        }
        return categoryList;
    }

    public void setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    public List<List<CategoryIconResult>> getCategoryIconList() {
        if (categoryIconResultList == null) {
            return new ArrayList<>();
        }
        return categoryIconResultList;
    }

    /**
     * Kept apart from the video category icons so that book screens and video screens each keep
     * their own grouping.
     */
    public List<List<CategoryIconResult>> getBooksCategoryIconList() {
        if (booksCategoryIconResultList == null) {
            return new ArrayList<>();
        }
        return booksCategoryIconResultList;
    }

    public void setCategoryIconList(List<List<CategoryIconResult>> categoryIconResultList) {
        this.categoryIconResultList = categoryIconResultList;
    }

    public void setBooksCategoryIconList(List<List<CategoryIconResult>> categoryIconResultList) {
        this.booksCategoryIconResultList = categoryIconResultList;
    }



    /**
     * Plays the raw sound once; its player is released when the sound ends.
     */
    public void playAudioFile(Context context, int title_resource_id) {
        // Each call creates its own player, so sound effects can overlap. Each player is released
        // when its sound ends. If the resource cannot be loaded, create returns null and nothing
        // plays.
        MediaPlayer effect = MediaPlayer.create(context, title_resource_id);
        if (effect != null) {
            effect.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            effect.start();
        }
    }


    public void playBackGroundAudioFile() {
        // Plays only when BG_MUSIC reads as "true"; parseBoolean ignores case and treats null as
        // false. The isPlaying check stops a second start.
        if(Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this,"BG_MUSIC")))
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Sets the music stream to a fraction of its maximum, truncated to an int. For example, a
     * value of 0.5 with a maximum of 15 gives 7.5, so the volume becomes 7. Flag 0 changes the
     * volume without showing a volume panel.
     */
    private void setVolune(float value) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = max * value;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
    }

    /**
     * Pausing keeps the playback position, so a later playBackGroundAudioFile carries on from
     * where it stopped.
     */
    public void pauseBackGroundMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Analytics callbacks from the activities and books modules are passed on to Utils.
     */
    @Override
    public void logEvent(String key) {
        Utils.setAnalyticsText(this, key);
    }

    @Override
    public void logEvent(String key, Bundle bundle) {
        Utils.setAnalyticsBundleParameters(this, key, bundle);
    }

    /**
     * BadTokenException happens when the context's window can no longer show a dialog. In that
     * case the method returns null and progressDialog keeps its earlier value.
     */
    @Override
    public ProgressDialog showProgress(Context context) {
        try {
            progressDialog = MyDialog.showProgress(context);
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
        return progressDialog;
    }

    @Override
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Saves the status and returns the same value to the caller.
     */
    @Override
    public int setSharedInteger(String key, int status) {
        sharedPreferences.edit().putInt(key, status).apply();
        return status;
    }

    /**
     * Converts through getSharedInteger, so unknown stored values come back as YET_TO_BE's status.
     */
    @Override
    public int getSharedIntegerActivities(String key) {
        return getSharedInteger(key).getStatus();
    }

    /**
     * Maps the stored int to a status: 0 is YET_TO_BE, 1 DOWNLOADING, 2 DOWNLOADED and 3
     * READY_2_USE. A missing key or any other value, such as 7, gives YET_TO_BE.
     */
    @Override
    public ZipDownloadStatus getSharedInteger(String key) {
        if (sharedPreferences.contains(key)) {
            switch (sharedPreferences.getInt(key, 0)) {
                case 0:
                    return ZipDownloadStatus.YET_TO_BE;
                case 1:
                    return ZipDownloadStatus.DOWNLOADING;
                case 2:
                    return ZipDownloadStatus.DOWNLOADED;
                case 3:
                    return ZipDownloadStatus.READY_2_USE;
                default:
                    return ZipDownloadStatus.YET_TO_BE;
            }
        } else {
            return ZipDownloadStatus.YET_TO_BE;
        }
    }

    //Listening for call
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Pauses the music when a call rings or is answered. Returning to idle does not restart
        // it.
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                pauseBackGroundMusic();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
