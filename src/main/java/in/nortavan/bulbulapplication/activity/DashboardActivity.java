/*
 * Builds the home screen and routes the user from it to the app's main sections. onCreate first
 * records the screen size and chooses the storage folder for unzipped content, then wires the
 * tiles to onClick, starts the notification and content services, and fetches a push token on a
 * background thread. onResume refreshes the per-category badges from the local notification
 * database. The unread-count badge is redrawn whenever the UN_READ_COUNT preference changes. Taps,
 * and HOME_OPTIONS values replayed from onNewIntent, branch on the stored USER_ROLE and selected
 * class. Back opens an exit dialog whose answer arrives in onEventListener.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velbevel.activities.util.UnzipManager;
import com.velbevel.smacx.login.LoginHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.db.DbHelper;
import in.nortavan.bulbulapplication.db.DefaultContract;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.service.GetNewContentService;
import in.nortavan.bulbulapplication.service.NotificationService;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity implements
        OnEventListener {

    /**
     * Orientation captured once in onCreate from the current configuration.
     */
    private int currentOrientation;
    private View view;

    TextView learningBadgeTV, booksBadgeTV, videosBadgeTV;
    /**
     * Local notification store, read in onResume to size the category badges.
     */
    DatabaseHelper helper;

    private LoginHelper mLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls run before any view or service work, so later code reading Utility's screen
        // size or UnzipManager.BASE_FOLDER sees values from this launch.
        setDimensions();
        setDirectory();

        helper = new DatabaseHelper(this);

        mLoginHelper = new LoginHelper(this);

        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        learningBadgeTV = (TextView) findViewById(R.id.learningBadgeTVID);
        booksBadgeTV = (TextView) findViewById(R.id.booksBadgeTVID);
        videosBadgeTV = (TextView) findViewById(R.id.videosBadgeTVID);

        view = findViewById(R.id.rootLayout);
        currentOrientation = getResources().getConfiguration().orientation;
        findViewById(R.id.lockLL).setOnClickListener(this);

        BulBulApplication.getInstance().playBackGroundAudioFile();

        // Boolean.parseBoolean returns false for null, so a missing key on a fresh install counts
        // as first launch and both sound settings default to on.
        boolean status = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this, "APP_LAUNCH_FIRST_TIME"));
        if (!status) {
            NortavanUtils.getInstance().saveToSharedPreference(DashboardActivity.this, "SOUND_EFFECTS", true);
            NortavanUtils.getInstance().saveToSharedPreference(DashboardActivity.this, "BG_MUSIC", true);
            BulBulApplication.getInstance().playBackGroundAudioFile();
            NortavanUtils.getInstance().saveToSharedPreference(DashboardActivity.this, "APP_LAUNCH_FIRST_TIME", true);
        }

        NortavanUtils.getInstance().saveToSharedPreference(DashboardActivity.this, "APP_LAUNCH_FIRST_TIME", true);

        findViewById(R.id.img_summer_module).setOnClickListener(this);
        findViewById(R.id.img_interactive_books).setOnClickListener(this);
        findViewById(R.id.img_learning).setOnClickListener(this);
        findViewById(R.id.img_kids_tv).setOnClickListener(this);
        findViewById(R.id.notifications).setOnClickListener(this);


        //Fetch the GCM registration token in the background.

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getToken blocks on a network call, which is why it runs on its own thread
                    // rather than the UI thread. On IOException nothing is stored under
                    // REGISTRATION_ID.
                    InstanceID instanceID = InstanceID.getInstance(DashboardActivity.this);
                    String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                    NortavanUtils.getInstance().saveToSharedPreference(DashboardActivity.this, "REGISTRATION_ID", token);
                    AppEventsLogger.setPushNotificationsRegistrationId(token);
                    Log.i("DashboardActivity", "GcmToken received");
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        // Draws the unread badge once from the stored count; later changes arrive through
        // onSharedPreferenceChanged.
        displayBadge();

        Intent intent = new Intent(this, NotificationService.class);
        startService(intent);

        if (savedInstanceState == null) {
            TextUtils.isEmpty(mLoginHelper.getString("user_id", null));
        }

        Intent getContent = new Intent(this, GetNewContentService.class);
        startService(getContent);

        setLoginDetailsAnalytics();

    }

    private void setLoginDetailsAnalytics(){
        // The role defaults to 1 when none is stored. Roles 1, 2 and 3 are written to the JSON as
        // normal, parent and school users. Any other value leaves the object empty, so the event
        // text becomes "LOGIN_USER_DETAILS{}".
        Integer LoginUserRole= NortavanUtils.getInstance().getSharedPreference(DashboardActivity.this).getInt("USER_ROLE",1);

        String SCHOOL_CODE= NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this,"SCHOOL_CODE");
        String BRANCH_CODE=NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this, "branch_id");
        String USER_PHONE_NUMBER=NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this,"USER_ID");
        String LOGIN_USER_ID=mLoginHelper.getString("user_id", "");

        String CLASS_ID=NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this,"class_id");
        String CLASS_NAME=NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this, "pref_learning_class");

        // With no stored kid profile, the three KID_ fields stay empty strings instead of null.
        KidProfileResponseNew.KidsProfile kidsProfile= NortavanUtils.getInstance().getObjectFromPreferences(DashboardActivity.this,"selected_kids_profile",KidProfileResponseNew.KidsProfile.class);
        String KID_ID="";
        String KID_NAME="";
        String KID_CLASS="";
        if(kidsProfile!=null){
            KID_ID=kidsProfile.getKid_id();
            KID_NAME=kidsProfile.getName();
            KID_CLASS=kidsProfile.getKid_class();
        }

        // Missing values become "" because JSONObject.put with a null value drops the key, and the
        // school and parent payloads should always carry these fields.
        if(SCHOOL_CODE==null||TextUtils.isEmpty(SCHOOL_CODE))
            SCHOOL_CODE="";
        if(BRANCH_CODE==null||TextUtils.isEmpty(BRANCH_CODE))
            BRANCH_CODE="";
        if(CLASS_ID==null||TextUtils.isEmpty(CLASS_ID))
            CLASS_ID="";
        if(CLASS_NAME==null||TextUtils.isEmpty(CLASS_NAME))
            CLASS_NAME="";

        JSONObject jsonObject=new JSONObject();
        try {
            // Normal users send only the type and app version. School and parent users send the
            // same full field set and differ only in LOGIN_USER_TYPE.
            if(LoginUserRole==1){
                jsonObject.put("LOGIN_USER_TYPE","NORMAL_USER");
                jsonObject.put("APP_VERSION","1.7.5");
            }else if(LoginUserRole==3){
                jsonObject.put("LOGIN_USER_TYPE","SCHOOL_USER");
                jsonObject.put("LOGIN_USER_ID",LOGIN_USER_ID);
                jsonObject.put("SCHOOL_CODE",SCHOOL_CODE);
                jsonObject.put("BRANCH_CODE",BRANCH_CODE);
                jsonObject.put("CLASS_ID",CLASS_ID);
                jsonObject.put("APP_VERSION","1.7.5");
                jsonObject.put("USER_PHONE_NUMBER",USER_PHONE_NUMBER);
                jsonObject.put("CLASS_NAME",CLASS_NAME);
                jsonObject.put("KID_ID",KID_ID);
                jsonObject.put("KID_NAME",KID_NAME);
                jsonObject.put("KID_CLASS",KID_CLASS);
            }else if(LoginUserRole==2){
                jsonObject.put("LOGIN_USER_TYPE","PARENT_USER");
                jsonObject.put("LOGIN_USER_ID",LOGIN_USER_ID);
                jsonObject.put("SCHOOL_CODE",SCHOOL_CODE);
                jsonObject.put("BRANCH_CODE",BRANCH_CODE);
                jsonObject.put("CLASS_ID",CLASS_ID);
                jsonObject.put("APP_VERSION","1.7.5");
                jsonObject.put("USER_PHONE_NUMBER",USER_PHONE_NUMBER);
                jsonObject.put("CLASS_NAME",CLASS_NAME);
                jsonObject.put("KID_ID",KID_ID);
                jsonObject.put("KID_NAME",KID_NAME);
                jsonObject.put("KID_CLASS",KID_CLASS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is appended straight after the prefix, giving e.g.
        // LOGIN_USER_DETAILS{"LOGIN_USER_TYPE":"NORMAL_USER","APP_VERSION":...} as a single
        // analytics string.
        setAnalyticsText("LOGIN_USER_DETAILS"+jsonObject.toString());
    }

    /**
     * Sets local storage directory--
     */

    private void setDirectory() {
        /* Create folder if not exists */
        UnzipManager.BASE_FOLDER = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".BulbulTv").getAbsolutePath();
        // When the external folder already exists, the external path is kept unchanged.
        if (!new File(UnzipManager.BASE_FOLDER).exists()) {
            // If the external folder can't be created, the app's internal files directory is used.
            // BASE_FOLDER keeps that path whether or not the second mkdirs succeeds.
            if (!new File(UnzipManager.BASE_FOLDER).mkdirs()) {
                /* Fall back to the app's internal files directory if the external folder can't be created */
                UnzipManager.BASE_FOLDER = new File(getFilesDir().getAbsolutePath(), ".BulbulTv").getAbsolutePath();
                new File(UnzipManager.BASE_FOLDER).mkdirs();
            }
        }
    }

    /**
     * Fetch the device dimensions(Width, Height) and save to utility class
     */

    private void setDimensions() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Pixel sizes for the orientation in effect when this runs, so width and height swap
        // between portrait and landscape.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        Utility.setScreenWidth(screenWidth);
        int screenHeight = displaymetrics.heightPixels;
        Utility.setScreenHeight(screenHeight);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Inherited banner fields: the school title is shown and the subtitle hidden each time the
        // home screen returns to the foreground.
        bannerSchoolTitle.setVisibility(View.VISIBLE);
        bannerSubTitle.setVisibility(View.GONE);

        if (homeBtnIV != null)
            homeBtnIV.setSelected(true);
        setTitle();

        // Each badge shows the number of categorized notifications of its kind, so counts read by
        // another screen in the meantime are reflected here on return.
        int curriculumCount = helper.getNotifications("categorized", "curriculum").size();
        int storiesCOunt = helper.getNotifications("categorized", "story").size();
        int videosCount = helper.getNotifications("categorized", "video").size();

        if (curriculumCount != 0) {
            // The count is padded with a space on each side, e.g. 3 becomes " 3 ". A count of 0
            // hides the badge instead.
            learningBadgeTV.setText(" " + curriculumCount + " ");
            learningBadgeTV.setVisibility(View.VISIBLE);
        } else {
            learningBadgeTV.setVisibility(View.GONE);

        }
        if (storiesCOunt != 0) {
            booksBadgeTV.setText(" " + storiesCOunt + " ");
            booksBadgeTV.setVisibility(View.VISIBLE);

        } else {
            booksBadgeTV.setVisibility(View.GONE);

        }
        if (videosCount != 0) {
            videosBadgeTV.setText(" " + videosCount + " ");
            videosBadgeTV.setVisibility(View.VISIBLE);

        } else {
            videosBadgeTV.setVisibility(View.GONE);

        }
    }

    /**
     * Method used to start auto play of videos Video playlist will be auto
     * shuffled
     */

    private void playVideosAutomatically() {
        try {
            Uri uri = DefaultContract.Book.BOOKS_URI;
            // The pattern "%video" matches any type value ending in "video". The match is
            // case-insensitive in SQLite's default LIKE.
            Cursor cur = getContentResolver().query(uri, null, "type LIKE ?",
                    new String[]{"%" + "video"}, null);
            ArrayList<Favourite> favouritesList = new ArrayList<Favourite>();
            if (cur != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs and the list stays empty.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {

                    Log.i("Dashboard", cur.getString(cur.getColumnIndex("title")) + " - " + cur.getString(cur.getColumnIndex("url")));

                    Favourite favourite = DbHelper.toFavourite(cur);

                    favouritesList.add(favourite);

                    cur.moveToNext();
                }
            }

            if (!favouritesList.isEmpty()) {

                // The playlist is shuffled so each auto-play starts in a different order. It
                // travels to PlayerActivity as one Serializable extra with play-all and fullscreen
                // flags.
                Collections.shuffle(favouritesList);
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("FAV_LIST", (Serializable) favouritesList);
                intent.putExtra("force_fullscreen", true);
                intent.putExtra("IS_PLAY_ALL", true);
                intent.putExtra("fables", "Videos_Auto_Play");
                startActivity(intent);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public void displayBadge() {

        SharedPreferences sharedPreference = NortavanUtils.getInstance().getSharedPreference(DashboardActivity.this);
        // A missing count reads as 0, which hides the badge. For example, 5 shows "5".
        final int unReadCount = sharedPreference.getInt("UN_READ_COUNT", 0);


        TextView notificationCountTextView = (TextView) findViewById(R.id.notifications_count);
        // The lookup is null-checked because this method also runs from the preference listener,
        // not only after the layout is set.
        if (notificationCountTextView != null) {
            notificationCountTextView.setText(String.valueOf(unReadCount));
            notificationCountTextView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Integer LoginUserRole= NortavanUtils.getInstance().getSharedPreference(DashboardActivity.this).getInt("USER_ROLE",1);
        Bundle bundle = Utils.getCommonUserDetails(DashboardActivity.this);
        // Session length is the time since the inherited startTime, formatted by
        // Utils.getSessionTime and sent with the common user details.
        bundle.putString("Time", Utils.getSessionTime(System.currentTimeMillis() - startTime));
        setAnalyticsText("App Duration",bundle);
    }

    @Override
    public void onClick(View view) {
        // The lock check stands apart from the chain below. The chain's ids all differ from
        // lockLL, so exactly one branch still acts on a tap.
        if (view.getId() == R.id.lockLL) {
            Utils.setAnalyticsText(this,
                    getResources().getString(R.string.settings_tapped));
            // The lock sound plays only when SOUND_EFFECTS parses as true; a missing value counts
            // as false.
            if (Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this, "SOUND_EFFECTS"))) {
                BulBulApplication.getInstance().playAudioFile(this, R.raw.lock);
            }
            Intent i = new Intent(getApplicationContext(), GrownUpActivity.class);
            startActivity(i);
        }


        if (view.getId() == R.id.img_interactive_books) {
            setAnalyticsText("HomeScreen_ReadingTapped");
            Intent i = new Intent(this, ReadingCategoryActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        } else if (view.getId() == R.id.img_kids_tv) {
            setAnalyticsText("HomeScreen_BulbulTVTapped");
            Intent i = new Intent(this, NewVideosDashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        } else if (view.getId() == R.id.img_learning) {

            setAnalyticsText("HomeScreen_LearningTapped");
            Integer LoginUserRole= NortavanUtils.getInstance().getSharedPreference(DashboardActivity.this).getInt("USER_ROLE",1);

            // Role 1 is sent to the login screen with screen_type 3. Roles 2 and 3 go to the week
            // list when a class is stored. Role 2 without a class goes to the children list.
            // Everything else, including role 3 without a class, lands on LearningTermsActivity.
            if(LoginUserRole==1){

                Intent intentLearning = new Intent(DashboardActivity.this, NewCommonLoginActivity.class);
                intentLearning.putExtra("screen_type", 3);
                startActivity(intentLearning);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);


            }else {
                String pref_selected_class = NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this, "pref_learning_class");
                String classId = NortavanUtils.getInstance().getFromSharedPreference(DashboardActivity.this,"class_id");

                if (pref_selected_class != null && LoginUserRole==2) {

                    Intent intentLearning = new Intent(DashboardActivity.this, WeeksListActivity.class);
                    intentLearning.putExtra("screen_type", 3);
                    intentLearning.putExtra("title", pref_selected_class);

                    intentLearning.putExtra("clazz", pref_selected_class);
                    intentLearning.putExtra("class_id", classId);

                    startActivity(intentLearning);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }else if(LoginUserRole==2){

                    Intent intentLearning = new Intent(DashboardActivity.this, ParentChildrenListActivity.class);
                    intentLearning.putExtra("screen_type", 3);
                    startActivity(intentLearning);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
                else if (pref_selected_class != null && LoginUserRole==3) {

                    // For school users the stored class name is also passed as "term", besides
                    // "title" and "clazz".
                    Intent intentLearning = new Intent(DashboardActivity.this, WeeksListActivity.class);
                    intentLearning.putExtra("term", pref_selected_class);
                    intentLearning.putExtra("title", pref_selected_class);
                    intentLearning.putExtra("clazz", pref_selected_class);
                    intentLearning.putExtra("class_id", classId);

                    intentLearning.putExtra("screen_type", 3);

                    startActivity(intentLearning);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
                else {


                    Intent i = new Intent(this, LearningTermsActivity.class);
                    i.putExtra("screen_type", 3);

                    startActivity(i);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }

        } else if (view.getId() == R.id.notifications) {
            setAnalyticsText("NotificationTapped");
            Intent i = new Intent(this, NotificationActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.img_summer_module) {
            setAnalyticsText("Summer_Module_Tapped");
            Intent i = new Intent(this, SummerModuleActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        }


    }

    @Override
    protected String getScreenName() {
        return "HomeScreen";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    public void onBackPressed() {
        // This activity is passed as the listener, so the dialog's buttons come back through
        // onEventListener(int).
        MyDialog.ExitDialog(this, this,
                "Are you sure do you want to exit?");

    }

    @Override
    public void onEventListener(int id) {

        // Only the yes button leaves: it stops the alarm, pauses the music, then calls
        // super.onBackPressed so the exit dialog isn't shown again. Any other id just logs the
        // refusal.
        if (id == R.id.yesLL) {
            Utility.stopAlarm(this);
            Utils.setAnalyticsText(this, "PopupWindowYesTapped");
            BulBulApplication.getInstance().pauseBackGroundMusic();
            super.onBackPressed();
        } else {
            Utils.setAnalyticsText(this, "PopupWindowNoTapped");
        }
    }

    @Override
    public void onEventListener(int id, Object data) {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // is_success routes by role: role 1 stays on the dashboard, role 2 opens the children
        // list, and any other role opens LearningTermsActivity.
        if (intent.getBooleanExtra("is_success", false)) {
            Integer LoginUserRole = NortavanUtils.getInstance().getSharedPreference(DashboardActivity.this).getInt("USER_ROLE", 1);

            if (LoginUserRole == 1) {//Normal User

            } else if (LoginUserRole == 2) {
                Intent intent1 = new Intent(DashboardActivity.this, ParentChildrenListActivity.class);
                startActivity(intent1);

            } else {
                Intent intent1 = new Intent(DashboardActivity.this, LearningTermsActivity.class);
                startActivity(intent1);
            }
        } else {

            // HOME_OPTIONS 1 to 4 replay a tap on books, learning, TV or lock through
            // performClick, so analytics and role routing run as for a real tap. A value of 0 or
            // above 4 does nothing, and the default -1 is skipped.
            if (intent.getIntExtra("HOME_OPTIONS", -1) >= 0) {

                switch (intent.getIntExtra("HOME_OPTIONS",-1)) {
                    case 1:
                        findViewById(R.id.img_interactive_books).performClick();
                        break;
                    case 2:
                        findViewById(R.id.img_learning).performClick();
                        break;
                    case 3:
                        findViewById(R.id.img_kids_tv).performClick();
                        break;
                    case 4:
                        findViewById(R.id.lockLL).performClick();
                        break;
                }
            }
        }


    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // check the unread count
        if ("UN_READ_COUNT".equals(key)) {
            displayBadge();
        }
    }

}
