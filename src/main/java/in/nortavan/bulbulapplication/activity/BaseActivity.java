/*
 * Provides a shared screen frame that subclass activities build on. onCreate prepares the login
 * helper and services, then inflateLayout swaps in a common background layout. That layout gets a
 * bottom bar of navigation icons, a floating plus menu, header branding and school logos, and the
 * subclass's own layout from getLayoutId is placed into the content frame. Lifecycle callbacks
 * start or pause background music depending on the subclass type, and refresh a notification badge
 * from the local database for the stored class id. The plus button calls open and close, which
 * rotate the toggle icon through two animator sets and stagger scale animations of the visible
 * menu icons through one Handler, whose pending callbacks onDestroy clears.
 */
package in.nortavan.bulbulapplication.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.api.LoginFactory;
import com.velbevel.smacx.login.api.LoginService;
import com.velbevel.smacx.login.model.DeviceDetails;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.utils.AnalyticsConstants;
import in.nortavan.bulbulapplication.utils.Constants;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses shape the frame by overriding getLayoutId, getTitleDrawableId, getHeaderTitle,
 * showWaterMark, getScreenName and getScreenType. The class also acts as the click listener for
 * the header back layout and as a listener on two shared preference stores.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener, AnalyticsConstants {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Request code compared against in onRequestPermissionsResult; any runtime permission request
     * meant for that handler must use this value.
     */
    public static final int PERMISSION_READ_STATE = 100;
    public ImageView mImageToggle;
    protected LoginHelper mLoginHelper;
    protected LoginService mService;
    /**
     * One listener instance is passed to each ImageLoader.displayImage call in inflateLayout, for
     * both the school logo and the watermark.
     */
    protected AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    protected VideoService mVideoService;
    /**
     * Container of the floating menu icons, assigned in inflateLayout; showAnim and hideAnim walk
     * its children, and onPause checks it for null because it stays unset when inflateLayout
     * returns early.
     */
    private LinearLayout down;
    private LinearLayout backImageLayout;
    private TextView headerTextView;
    /**
     * Gates the plus button; the click handler only toggles the menu while this is true.
     */
    private boolean mIconAnimated = true;
    /**
     * True while the floating menu is closed; it starts true to match the close(false) that
     * inflateLayout performs before wiring the toggle.
     */
    private boolean mHidden = true;
    /**
     * Duration in milliseconds applied to both rotation animator sets in
     * createDefaultIconAnimation.
     */
    private static final int ANIMATION_DURATION = 300;
    private static final float CLOSED_PLUS_ROTATION = 0;
    /**
     * Shared by the four floating menu entries. It first collapses the menu without animation,
     * then builds a DashboardActivity intent with FLAG_ACTIVITY_CLEAR_TOP, so an existing
     * dashboard in the back stack is brought forward instead of stacked. menu_1 to menu_3 send
     * HOME_OPTIONS 1 to 3. menu_4 ignores that intent and opens GrownUpActivity after logging
     * analytics.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            close(false);
            Intent intent = new Intent(BaseActivity.this,DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            switch (view.getId()) {
                case R.id.menu_1:
                    intent.putExtra(HOME_OPTIONS,1);
                    startActivity(intent);
                    break;
                case R.id.menu_2:
                    intent.putExtra(HOME_OPTIONS,2);
                    startActivity(intent);
                    break;
                case R.id.menu_3:
                    intent.putExtra(HOME_OPTIONS,3);
                    startActivity(intent);
                    break;
                case R.id.menu_4:
                    Utils.setAnalyticsText(BaseActivity.this,getResources().getString(R.string.settings_tapped));
                    // SOUND_EFFECTS is stored as a string; Boolean.parseBoolean yields true only
                    // for "true" in any case, so a missing (null) or any other value means no lock
                    // sound.
                    if (Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(BaseActivity.this, "SOUND_EFFECTS"))) {
                        BulBulApplication.getInstance().playAudioFile(BaseActivity.this,R.raw.lock);
                    }

                    Intent intent1 = new Intent(getApplicationContext(), GrownUpActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    };
    private static final float OPENED_PLUS_ROTATION_LEFT = -90 - 45;
    private static final float OPENED_PLUS_ROTATION_RIGHT = 90 + 45;
    private static final int LABELS_POSITION_LEFT = 0;
    private static final int LABELS_POSITION_RIGHT = 1;
    // Item animations
    private AnimatorSet mOpenAnimatorSet = new AnimatorSet();
    private AnimatorSet mCloseAnimatorSet = new AnimatorSet();
    /**
     * startTime is taken at the end of onCreate and endTime at the start of onDestroy, so a
     * subclass can measure how long the screen lived.
     */
    protected long startTime,endTime;
    /**
     * Overshoot makes the opening rotation pass 135 degrees and settle back, while Anticipate
     * makes the closing rotation pull back briefly before returning to zero.
     */
    Interpolator mOpenInterpolator = new OvershootInterpolator();
    Interpolator mCloseInterpolator = new AnticipateInterpolator();
    /**
     * Created when the activity is constructed on the main thread, so the staggered icon
     * animations posted to it run on the UI thread.
     */
    private Handler mUiHandler = new Handler();
    private ImageView waterMarkView;
    /**
     * Reset and recounted by each showAnim or hideAnim pass as the number of visible menu icons it
     * handled.
     */
    private int counter;
    /**
     * Extra key put on dashboard intents by clickListener, carrying the chosen menu entry number.
     */
    public static final String HOME_OPTIONS = "HOME_OPTIONS";
    /**
     * onPause turns off custom view inflation and private factory injection on this Calligraphy
     * builder whenever it is non-null.
     */
    CalligraphyConfig.Builder builder;

    /**
     * The bottom-bar views are assigned in inflateLayout; they stay null when getLayoutId is
     * negative, which is why onResume null-checks commBadgeTV.
     */
    public TextView commBadgeTV;
    public ImageView homeBtnIV,commBtnIV,reportsBtnIV,settingsBtnIV;
    public RelativeLayout rootLayout;
    public RelativeLayout headerExtraRL;

    /*
    *
    * BEGIN
    * Badge related constants.
    *
    * */

    private DatabaseHelper helper;
    /**
     * Holds the latest "post" notifications for the stored class id; inflateLayout and onResume
     * both refresh it before sizing the badge.
     */
    List<NotificationOneSignal> notiList;
    boolean toggle;

    /*
    *
    * END
    * Badge related constants.
    *
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity_base is set first so a screen with a negative getLayoutId still has content;
        // inflateLayout replaces it otherwise. helper must exist before inflateLayout because that
        // method queries notifications through it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        helper = new DatabaseHelper(this);
        mLoginHelper = new LoginHelper(this);
        Utils.isSpaceAvailable(this);
        inflateLayout();

        // The services are created after inflateLayout, so they are still null inside it; a
        // subclass must not call mService or mVideoService from an inflateLayout override.
        mService = new LoginFactory().newLoginService();
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);
        final Intent pushIntent = getIntent();
        // When the activity was opened from a push that carried a "push" bundle extra, the open is
        // reported to the Facebook AppEventsLogger together with the intent action.
        Bundle push = pushIntent.getBundleExtra("push");
        if (null != push) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logPushNotificationOpen(push, pushIntent.getAction());
        }
        // Both preference stores report to onSharedPreferenceChanged; these registrations are
        // paired with the unregister calls in onDestroy.
        mLoginHelper.getPrefs().registerOnSharedPreferenceChangeListener(this);
        NortavanUtils.getInstance().getSharedPreference(this).registerOnSharedPreferenceChangeListener(this);
        startTime = System.currentTimeMillis();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only PERMISSION_READ_STATE is matched; any other request code falls through the switch
        // untouched.
        switch (requestCode) {
            case PERMISSION_READ_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Sends the device through Retrofit's asynchronous enqueue and returns at once; only a
     * successful response is logged, and the caller gets no result back either way.
     */
    protected void addDevice(DeviceDetails device){
        mService.createDevice(device).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    Log.i(TAG,"Device added");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }



    /**
     * Binds the header back layout to this activity's onClick. A null or empty headerText leaves
     * the current header text in place. Any exception, such as a missing view on a screen without
     * that header, is caught and ignored, so calling this on any screen does not crash.
     */
    public void setHeader(String headerText) {
        try {
            backImageLayout = (LinearLayout)findViewById(R.id.backImageLayout);
            headerTextView = (TextView)findViewById(R.id.headerTextView);
            backImageLayout.setOnClickListener(this);
            if(!TextUtils.isEmpty(headerText)) {
                headerTextView.setText(headerText);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the header back layout is handled; Settings and GrownUp screens log a back_tapped
     * analytics event first, and every screen then finishes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageLayout:
                if(this instanceof SettingsActivity) {
                    Utils.setAnalyticsText(this, getResources().getString(R.string.back_tapped));
                }else if (this instanceof GrownUpActivity){
                    Utils.setAnalyticsText(this, getResources().getString(R.string.back_tapped));
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A caller that used startActivityForResult receives RESULT_OK even when the user simply
        // pressed back.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns true when the top running task's top activity belongs to another package; an empty
     * task list counts as still in the foreground and returns false.
     */
    private boolean isApplicationBroughtToBackground() {

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (!am.getRunningTasks(1).isEmpty()) {
            ActivityManager.RunningTaskInfo topActivity = am.getRunningTasks(1).get(0);
            if (!topActivity.topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        isApplicationBroughtToBackground();
        // Background music is paused on every pause; onResume decides again whether to restart it
        // for the next screen.
        BulBulApplication.getInstance().pauseBackGroundMusic();
        super.onPause();
        // Collapses an open floating menu instantly, without animation, so the screen is shown
        // with it closed when the user returns.
        if (!mHidden && down != null) {
            close(false);
        }

        if (builder != null) {
            builder.disableCustomViewInflation();
            builder.disablePrivateFactoryInjection();
        }
    }

    @Override
    protected void onResume() {
        isApplicationBroughtToBackground();

        // PlayAudioFileActivity and PlayerActivity pause the background music, WebViewActivity
        // leaves it as it is, and every other screen starts it.
        if (!(this instanceof PlayAudioFileActivity)
                && !(this instanceof PlayerActivity)) {
            if (!(this instanceof WebViewActivity)) {
                BulBulApplication.getInstance().playBackGroundAudioFile();
            }
        } else {
            BulBulApplication.getInstance().pauseBackGroundMusic();
        }
        setTitle();

        /*
         *    Logic to show Badge.
         */
        String classId = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
        // Same badge refresh as in inflateLayout. For example, three stored notifications show " 3
        // " padded with spaces, and zero hides the badge with GONE.
        notiList = helper.getClassBasedNotifications("post", classId);
        if (commBadgeTV != null) {
            if (notiList.size() > 0) {
                commBadgeTV.setText(" " + notiList.size() + " ");
                commBadgeTV.setVisibility(View.VISIBLE);
            } else {
                commBadgeTV.setVisibility(View.GONE);
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mLoginHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        NortavanUtils.getInstance().getSharedPreference(this).unregisterOnSharedPreferenceChangeListener(this);
        endTime = System.currentTimeMillis();
        // Passing null removes every pending runnable, including staggered icon animations still
        // queued, so none of them touch views after the activity is destroyed.
        mUiHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change rechecks the top task and pauses the music once another package's
        // activity is on top.
        if(isApplicationBroughtToBackground()) {
            BulBulApplication.getInstance().pauseBackGroundMusic();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy here, before any view is inflated, is what
        // lets its custom fonts apply to this activity's layouts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * <pre>
     *  Invoke this only when Activity has header_logo id
     * </pre>
     *
     * @param resId drawable shown as the header logo
     */
    protected void setTitleDrawableId(@DrawableRes int resId) {
        ImageView headerTitle = (ImageView) findViewById(R.id.header_logo);
        if (headerTitle != null)
            headerTitle.setImageResource(resId);
    }

    /**
     * Default drawable for the header_logo view set in inflateLayout; subclasses override it to
     * brand their screen.
     */
    protected int getTitleDrawableId() {
        return R.drawable.header_bg_template;
    }

    /**
     * Text placed in header_logo_text by inflateLayout, which also selects that view so a long
     * marquee title can scroll; empty by default.
     */
    public String getHeaderTitle() {
        return "";
    }

    /**
     * The watermark is shown only when a subclass returns true and a watermark URL is stored.
     */
    protected boolean showWaterMark() {
        return false;
    }

    protected View inflateLayout() {
        // A negative id keeps the activity_base layout and returns null, leaving the bottom bar,
        // menu and content fields unset.
        int layoutId = getLayoutId();
        if (layoutId < 0){
            return null;
        }

        setContentView(R.layout.common_bg_layout);

        rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);

        // Learning, reading and video screens get the dashboard background matching the current
        // orientation; every other screen gets the home screen background.
        if((isLearning() || isReading() || isVideos())){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rootLayout.setBackgroundResource(R.drawable.dashboard_bg_port);
            }else{
                rootLayout.setBackgroundResource(R.drawable.dashboard_bg_landscape);
            }
        }else{
            rootLayout.setBackgroundResource(R.drawable.home_screen);
        }

        headerExtraRL = (RelativeLayout)findViewById(R.id.headerExtraRLID);

         /*
         *    Logic to show Badge.
         */
        String classId = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
        // Unlike onResume, commBadgeTV is not null-checked here, so common_bg_layout must contain
        // badgeTVID.
        notiList = helper.getClassBasedNotifications("post", classId);
        commBadgeTV = (TextView)findViewById(R.id.badgeTVID);

        if (notiList.size() > 0) {
            commBadgeTV.setText(" " + notiList.size() + " ");
            commBadgeTV.setVisibility(View.VISIBLE);
        } else {
            commBadgeTV.setVisibility(View.GONE);
        }

        homeBtnIV = (ImageView)findViewById(R.id.homeIconIVID);
        commBtnIV = (ImageView)findViewById(R.id.communicationIVID);
        reportsBtnIV = (ImageView)findViewById(R.id.reportsIVID);
        settingsBtnIV = (ImageView)findViewById(R.id.settingsIVID);

        // The home icon only marks itself selected; it starts no activity.
        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeBtnIV.setSelected(true);
            }
        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of these three bar icons skips starting its target when already on that
                // screen, so the same screen is not stacked twice. The NO_ANIMATION flag plus
                // overridePendingTransition swaps the default transition for push_up_in over a
                // held screen.
                if (!(BaseActivity.this instanceof CommClassesActivity)) {
                    Intent intent = new Intent(BaseActivity.this, CommClassesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }
        });

        reportsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(BaseActivity.this instanceof NewReportsActivity)) {
                    Intent intent = new Intent(BaseActivity.this, NewReportsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }
        });

        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(BaseActivity.this instanceof SettingsActivity)) {
                    Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }
        });


        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The ScreenName parameter is added only when getScreenName is non-empty, so the
                // default screen logs BackTapped with an empty bundle.
                if(!TextUtils.isEmpty(getScreenName())) {
                    bundle.putString("ScreenName", getScreenName());
                }
                Utils.setAnalyticsBundleParameters(BaseActivity.this,"BackTapped",bundle);

                finish();
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(getScreenName())) {
                    bundle.putString("ScreenName", getScreenName());
                }
                Utils.setAnalyticsBundleParameters(BaseActivity.this,"SettingsTapped",bundle);
                // Same sound check as menu_4 in clickListener: the lock sound plays only when
                // SOUND_EFFECTS parses as true.
                if (Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(BaseActivity.this, "SOUND_EFFECTS"))) {
                    BulBulApplication.getInstance().playAudioFile(BaseActivity.this,R.raw.lock);
                }

                Intent intent = new Intent(getApplicationContext(), GrownUpActivity.class);
                startActivity(intent);

            }
        });


        // The floating menu setup sits in a try block, so a missing menu view prints a stack trace
        // and the header and content setup below still run.
        try {
            View fabMenu_1 = findViewById(R.id.menu_1);
            View fabMenu_2 = findViewById(R.id.menu_2);
            View fabMenu_3 = findViewById(R.id.menu_3);
            View fabMenu_4 = findViewById(R.id.menu_4);
            // Each non-home type hides the menu entry for its own section. For example,
            // VideosCategoryActivity makes isVideos true, getScreenType returns 4 and menu_3 is
            // set GONE, while type 2 (settings) hides menu_4.
            switch (getScreenType()) {
                case 1:
                    //home
                    break;
                case 2:
                    fabMenu_4.setVisibility(View.GONE);
                    break;
                case 3:
                    fabMenu_2.setVisibility(View.GONE);
                    break;
                case 4:
                    fabMenu_3.setVisibility(View.GONE);
                    break;
                case 5:
                    fabMenu_1.setVisibility(View.GONE);
                    break;
            }

            down = (LinearLayout) findViewById(R.id.menu_down1);

            mImageToggle = (ImageView) findViewById(R.id.plus);

            // close(false) runs before the animators are built, so the icons become INVISIBLE
            // immediately and mHidden is true without any toggle rotation.
            close(false);
            createDefaultIconAnimation();

            findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIconAnimated) {
                        if (mHidden) {
                            open();
                        } else {
                            close(true);
                        }
                    }
                }
            });
            fabMenu_1.setOnClickListener(clickListener);
            fabMenu_2.setOnClickListener(clickListener);
            fabMenu_3.setOnClickListener(clickListener);
            fabMenu_4.setOnClickListener(clickListener);
        }catch(Exception e){
            e.printStackTrace();
        }

        ImageView headerTitle = (ImageView) findViewById(R.id.header_logo);
        // header_logo is used without a null check here, unlike setTitleDrawableId, so the common
        // layout must contain it.
        headerTitle.setImageResource(getTitleDrawableId());
        TextView headerText = (TextView) findViewById(R.id.header_logo_text);
        headerText.setText(getHeaderTitle());
        headerText.setSelected(true);

        content = (FrameLayout) findViewById(R.id.content);
        // Removing old children first lets the content frame hold only the subclass layout.
        content.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the layout's root layout parameters are not applied; it
        // is added with the frame's default parameters.
        View layout = inflater.inflate(layoutId, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        content.addView(layout);
        // The school logo and watermark views are looked up inside the subclass layout, so either
        // may be absent and is checked for null below.
        ImageView schoolLogoView = (ImageView) content
                .findViewById(R.id.image_school_logo);
        waterMarkView = (ImageView) content
                .findViewById(R.id.school_water_mark);
        String schoolLogo = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_LOGO");
        String waterMarkLogo = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_WATER_MARK");

        try {
            // The two login screens use the Constants logo and watermark URLs in place of the
            // values stored in preferences.
            if (this instanceof NewCommonLoginActivity || this instanceof ParentLoginVerificationActivity){
                schoolLogo = Constants.tempLogoUrl;
                waterMarkLogo = Constants.tempWaterMarkUrl;

            }

            // The logo loads only when its URL is non-empty and the view exists, with the bundled
            // logo drawable as the image option's fallback.
            if (!TextUtils.isEmpty(schoolLogo) && schoolLogoView != null) {
                ImageLoader.getInstance().displayImage(schoolLogo,
                        schoolLogoView, NortavanImage.getInstance().getDisplayImageOption(this,R.drawable.logo_bulbul_kidstv,"",""),
                        animateFirstListener);
            }

            // The watermark is shown only when the URL is non-empty, showWaterMark is true and the
            // view exists; failing the first two hides an existing view with GONE.
            if (!TextUtils.isEmpty(waterMarkLogo) && showWaterMark() && waterMarkView != null) {
                waterMarkView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(waterMarkLogo,
                        waterMarkView, NortavanImage.getInstance().getDisplayImageOption(this,R.drawable.logo_bulbul_kidstv,"",""), animateFirstListener);
            } else if(waterMarkView != null) {
                waterMarkView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }

    protected void showSettings() {
        // showSettings makes the button VISIBLE, while hideSettingsButton below uses INVISIBLE so
        // the header keeps its space.
        View view = findViewById(R.id.btn_settings);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideSettingsButton() {
        View view = findViewById(R.id.btn_settings);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    protected void showToast(String message) {
        // No toast is shown once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Get activity layout. If return < 0 it means that we don't want default implementation
     * (with back btn, header, etc).
     *
     * @return the content layout resource, or a negative value for none
     */
    protected int getLayoutId() {
        return -1;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The key match ignores case. When USER_NAME changes and USER_ROLE reads 1 (also the
        // default when missing), a learning-module screen closes itself. For example,
        // WeeksListActivity finishes, while a video screen stays open.
        if ("USER_NAME".equalsIgnoreCase(key)) {
            Integer userRole = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
            if (userRole == 1) {
                if (isLearningModule()) {
                    finish();
                }
            }
        }
    }

    private boolean isLearningModule() {
        // These are the screens closed by onSharedPreferenceChanged for role 1.
        return this instanceof ParentChildrenListActivity
                || this instanceof LearningTermsActivity
                || this instanceof WeeksListActivity
                || this instanceof ParentChildrenListActivity
                || this instanceof WeekGridDetailActivity;
    }

    /**
     * Hides the soft keyboard attached to the given field's window; editText must not be null.
     */
    public void dismissKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setAnalyticsText(String action)
    {
        Utils.setAnalyticsText(this, action);
    }

    public void setAnalyticsText(String action, Bundle bundle)
    {
        Utils.setAnalyticsBundleParameters(this, action, bundle);
    }

    public void _lockOrientation() {
        // Pins the current orientation; the USER_ variants still allow the reverse of that
        // orientation as the user's settings permit, until _unlockOrientation restores
        // UNSPECIFIED.
        if (super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        else
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    public void _unlockOrientation() {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Default type is null; subclasses may override it.
     */
    protected String getType() {
        return null;
    }

    /**
     * The close rotation starts before the open one is cancelled. The flag is set before hideAnim,
     * so a click arriving mid-animation already sees the menu as closed.
     */
    private void close(boolean animate) {
        mCloseAnimatorSet.start();
        mOpenAnimatorSet.cancel();
        mHidden = true;
        hideAnim(animate);
    }

    /**
     * Mirrors close: this stops any closing rotation, rotates the plus icon open, then staggers
     * the icons in.
     */
    private void open() {
        mCloseAnimatorSet.cancel();
        mOpenAnimatorSet.start();
        mHidden = false;
        showAnim();
    }

    private void createDefaultIconAnimation() {
        // Closing rotates the plus icon from 135 degrees back to 0, and opening from 0 to 135,
        // each over ANIMATION_DURATION.
        ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(mImageToggle, "rotation", 135,
                CLOSED_PLUS_ROTATION);
        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(mImageToggle, "rotation", 0,
                135);

        mOpenAnimatorSet.play(expandAnimator);
        mCloseAnimatorSet.play(collapseAnimator);
        mOpenAnimatorSet.setInterpolator(mOpenInterpolator);
        mCloseAnimatorSet.setInterpolator(mCloseInterpolator);

        mOpenAnimatorSet.setDuration(ANIMATION_DURATION);
        mCloseAnimatorSet.setDuration(ANIMATION_DURATION);
    }

    /**
     * Walks the menu's children front to back, and each ImageView not set GONE gets a scale-up
     * posted 50 ms after the previous one. For example, three shown icons start at 0, 50 and 100
     * ms, and each becomes VISIBLE when its animation ends.
     */
    private void showAnim() {
        int startOffset = 0;
        counter = 0;
        for (int i = 0; i < down.getChildCount(); i++) {
            View view = down.getChildAt(i);
            if (view instanceof ImageView) {
                if (view.getVisibility() != View.GONE) {
                    counter++;
                    final ImageView fab = (ImageView) view;
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation scaleUpAnim = AnimationUtils.loadAnimation(BaseActivity.this,
                                    R.anim.fab_scale_up);
                            scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    fab.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            fab.startAnimation(scaleUpAnim);
                        }
                    }, startOffset);
                    startOffset += 50;
                }
            }
        }
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, ++counter * 50);
    }

    /**
     * Walks the children back to front so the last icon shrinks first. With animate false, each
     * shown icon becomes INVISIBLE at once. INVISIBLE, unlike GONE, keeps the icon counted by the
     * next showAnim pass.
     */
    private void hideAnim(boolean animate) {
        int startOffset = 0;
        counter = 0;
        for (int i = down.getChildCount() - 1; i >= 0; i--) {
            View view = down.getChildAt(i);
            if (view instanceof ImageView) {
                if (view.getVisibility() != View.GONE) {
                    counter++;
                    final ImageView fab = (ImageView) view;
                    if (animate) {
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Animation scaleDownAnim = AnimationUtils
                                        .loadAnimation(BaseActivity.this,
                                                R.anim.fab_scale_down);
                                scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        fab.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                fab.startAnimation(scaleDownAnim);
                            }
                        }, startOffset);
                        startOffset += 50;
                    } else {
                        fab.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, ++counter * 50);
    }

    protected int getScreenType() {
        // Checks run in this order, so a class matching several groups takes the first;
        // NewCommonLoginActivity is counted as learning and yields 3.
        if (isLearning())
            return 3;
        else if (isVideos())
            return 4;
        else if (isReading())
            return 5;
        else if (isSettings())
            return 2;
        else
            return 1;
    }

    public boolean isLearning() {
        return this instanceof LearningTermsActivity
                || this instanceof NewCommonLoginActivity
                || this instanceof ParentChildrenListActivity
                || this instanceof ParentLoginVerificationActivity
                || this instanceof WeeksListActivity
                || this instanceof WeekGridDetailActivity;
    }

    /**
     * The default empty name makes the back and settings analytics omit ScreenName.
     */
    protected String getScreenName() {
        return "";
    }

    public boolean isSettings() {
        // Settings screens get screen type 2, which hides the menu_4 entry.
        return this instanceof SettingsActivity
                || this instanceof NewAccountActivity;
    }

    public boolean isVideos() {
        // Video screens get the dashboard background and screen type 4.
        return this instanceof VideosCategoryActivity
                || this instanceof VideosByCategoryActivity
                || this instanceof PlaylistVideosActivity;
    }

    public boolean isReading() {
        // Reading screens get the dashboard background and screen type 5.
        return this instanceof ReadingCategoryActivity
                || this instanceof ReadingBooksByCategoryActivity
                || this instanceof BookDescriptionActivity;
    }

    /**
     * Takes a string resource id instead of text; like the String version, it skips the toast
     * while finishing.
     */
    public void showToast(int message) {
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void setTitle() {
        // The banner is hidden when no user_id is stored or USER_ROLE is 1. Otherwise it shows the
        // first space-separated word of school_name, so "Green Valley School" shows "Green".
        if (bannerSchoolTitle != null) {
            Integer role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
            if(TextUtils.isEmpty(mLoginHelper.getString("user_id")) || role == 1) {
                bannerSchoolTitle.setVisibility(View.GONE);
            } else {
                String schoolName = NortavanUtils.getInstance().getFromSharedPreference(this, "school_name");
                if (schoolName != null) {
                    String[] words = schoolName.split(" ");
                    if (words != null && words.length > 0) {
                        bannerSchoolTitle.setText(words[0]);
                    }
                }
            }
        }
    }

    protected void setTitle(String title) {

        if (bannerSchoolTitle != null) {
            Integer role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
            if(TextUtils.isEmpty(mLoginHelper.getString("user_id")) || role == 1) {
                bannerSchoolTitle.setVisibility(View.GONE);
            } else {
                String schoolName = NortavanUtils.getInstance().getFromSharedPreference(this, "school_name");
                if (schoolName != null) {
                    String[] words = schoolName.split(" ");
                    if (words != null && words.length > 0) {
                        bannerSchoolTitle.setText(words[0]);
                    }
                }
            }
        }
        // Beyond the school banner handled as in setTitle(), the given title is written to the
        // subtitle, which is made visible.
        if (bannerSubTitle != null) {
            bannerSubTitle.setText(title);
            bannerSubTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing in this class assigns these views; setTitle skips each banner while it is null.
     */
    protected ImageView backBtn;

    protected MagicTextView bannerSubTitle;
    protected MagicTextView bannerSchoolTitle;
    protected FrameLayout content;
    protected TextView logoutTV;
    protected ImageView logoutPartIV;

}
