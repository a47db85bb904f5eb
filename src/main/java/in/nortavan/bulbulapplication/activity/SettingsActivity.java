/*
 * Builds a settings screen that reads and writes user preferences through the shared-preference
 * helper singleton and shows them in switches, a radio group, labels and a timer dialog. onCreate
 * must run first: it stores the screen size, inflates the layout, writes first-run download
 * defaults, binds every view field and registers the click, check and preference listeners that
 * the other methods rely on. Rows that open a web page store the tapped row id in layoutId and
 * show a confirmation dialog; its yes answer comes back through onEventListener, which picks the
 * page from layoutId and opens a web view for a result. Returning from that web view with
 * RESULT_OK restarts background music, and changes to the user name or learning class keys in the
 * login helper's preferences refresh the greeting and class rows until onDestroy unregisters the
 * listener.
 */
package in.nortavan.bulbulapplication.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.fragments.PlaylistDialogFragment;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

/**
 * The activity is its own listener for view clicks, confirmation dialog events, switch changes and
 * preference changes, so each callback below switches on a view id or key to tell its sources
 * apart.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, OnEventListener, CompoundButton.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {



    private TextView contactUsTV,contactUs2TV,timerTV;
    private TextView ageLevelTV;
    private View helpLL;

    private boolean alwaysNotify;
    private boolean wifiOnly;
    private boolean wifiOrMobileOnly;
    /**
     * Id of the last tapped web-link or account row; onEventListener reads it after the dialog's
     * yes answer, so it must be assigned before MyDialog.ExitDialog is shown.
     */
    private int layoutId;
    private boolean isBackGroundMusicOn;
    private boolean isSoundEffectsOn;
    private String ageType;

    private static final int ACCOUNTS_REQ_CODE = 100;
    private LoginHelper mLoginHelper;
    private View mLearningClassView;


    private SwitchCompat bgToggleButton;
    private SwitchCompat soundEffectsToggleButton;
    private View aboutLL;
    private View versionLL;
    private FrameLayout content;
    private LinearLayout bgMusicLL;
    private LinearLayout soundEffectsLL;
    private TextView bgTextView;
    private TextView soundEffectsText;
    private TextView txt_version;
    private View privacyLL;
    private LinearLayout howToPlayLL;
    private RadioGroup rgOffline;
    private TextView txt_account_username;

    /**
     * Timer length in minutes, loaded from GROWNUP_TIMER_VALUE, changed live by the seek bar and
     * written back only when the timer is started.
     */
    int progressChanged = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Screen size is stored before anything else because the contact row's bottom margin
        // further down is computed from it.
        setDimensions();
        View view = inflateLayout();
        setAnalyticsText("SettingsTapped");


        View appManual = findViewById(R.id.btn_settings);
        if(appManual != null)
        {
            appManual.setVisibility(View.INVISIBLE);
        }
        // Phones and tablets are locked to portrait; TV devices keep their own orientation.
        if (!Utils.isTv(getApplicationContext()))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        mLoginHelper = new LoginHelper(this);
        setHeader("Settings");
            // Boolean values are kept as strings; anything other than "true" in any letter case,
            // including a null for a missing key, parses as false.
            isBackGroundMusicOn = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this, "BG_MUSIC"));
        isSoundEffectsOn = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this, "SOUND_EFFECTS"));
        //Offline Options
        SharedPreferences prefs = NortavanUtils.getInstance().getSharedPreference(this);

//setting default values
        if (!prefs.contains("WIFI_ONLY")) {
            NortavanUtils.getInstance().saveToSharedPreference(this, "WIFI_ONLY", true);
            NortavanUtils.getInstance().saveToSharedPreference(this, "ALWAYS_NOTIFY_ONLY", true);
            NortavanUtils.getInstance().saveToSharedPreference(this,"WIFI_MOBILE_ONLY",false);
        }
            wifiOnly = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this, "WIFI_ONLY"));
            wifiOrMobileOnly = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this,"WIFI_MOBILE_ONLY"));
            alwaysNotify = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this, "ALWAYS_NOTIFY_ONLY"));


        privacyLL =     view.findViewById(R.id.privacyLL);
        aboutLL =       view.findViewById(R.id.aboutLL);
        versionLL =     view.findViewById(R.id.versionLL);
        helpLL =        view.findViewById(R.id.helpLL);
        mLearningClassView = view.findViewById(R.id.layout_class);

        // Role 1, which is also the default when USER_ROLE is unset, hides the class row;
        // displayUserName applies the same rule again later.
        if (Integer.valueOf(NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1)) == 1) {
            mLearningClassView.setVisibility(View.GONE);
        }

        txt_account_username = (TextView) view.findViewById(R.id.txt_account_username);
        txt_version =  (TextView)       view.findViewById(R.id.txt_version);
        ageLevelTV   =  (TextView)      view.findViewById(R.id.ageLevelTV);
        txt_grade   =   (TextView)      view.findViewById(R.id.txt_grade);
        bgToggleButton = (SwitchCompat) view.findViewById(R.id.bgToggleButton);
        soundEffectsToggleButton = (SwitchCompat) view.findViewById(R.id.soundEffectsToggleButton);
        rgOffline = (RadioGroup) view.findViewById(R.id.rgOffline);
        // OFFLINE_OPTIONS holds a code from 1 to 3, defaulting to 1; any other stored value leaves
        // no radio button checked.
        switch (NortavanUtils.getInstance().getSharedPreference(this).getInt("OFFLINE_OPTIONS", 1))
        {


            case 1:
                rgOffline.check(R.id.rbWifiOnly);
                break;
            case 2:
                rgOffline.check(R.id.rbWifiOrMobile);
                break;
            case 3:
                rgOffline.check(R.id.rbAlwaysNotify);
                break;
        }
        // The listener is attached after the initial check so that restoring the saved choice does
        // not write it straight back.
        rgOffline.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Each selection persists its code at once, mirroring the mapping above: Wi-Fi
                // only is 1, Wi-Fi or mobile is 2, always notify is 3.
                switch (checkId)
                {
                    case R.id.rbWifiOnly:
                        NortavanUtils.getInstance().saveToInt(SettingsActivity.this,"OFFLINE_OPTIONS",1);
                        break;
                    case R.id.rbWifiOrMobile:
                        NortavanUtils.getInstance().saveToInt(SettingsActivity.this,"OFFLINE_OPTIONS",2);
                        break;
                    case R.id.rbAlwaysNotify:
                        NortavanUtils.getInstance().saveToInt(SettingsActivity.this,"OFFLINE_OPTIONS",3);
                        break;

                }
            }
        });
        contactUsTV = (TextView) findViewById(R.id.contactUsTVID);
        contactUsTV.setOnClickListener(this);
        contactUs2TV = (TextView) findViewById(R.id.contactUs2TVID);
        contactUs2TV.setOnClickListener(this);
        howToPlayLL = (LinearLayout) findViewById(R.id.howToPlayLLID);
        howToPlayLL.setOnClickListener(this);
       timerTV = (TextView)findViewById(R.id.timerViewTVID);

        // A saved value of 15 shows "Duration: 15 Minutes "; zero, also the default when nothing
        // is saved, shows a fixed text instead.
        progressChanged = NortavanUtils.getInstance().getInt(this,"GROWNUP_TIMER_VALUE",0);
        if(progressChanged != 0){
            timerTV.setText("Duration: "+progressChanged+" Minutes ");
        }else{
            timerTV.setText("Duration: "+"00:30");
        }

        timerTV.setOnClickListener(this);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Orientation value 1 is portrait; the bottom margin is a tenth of the height there and a
        // tenth of the width otherwise, so a 1920-pixel-high portrait screen gets 192 pixels.
        if (getResources().getConfiguration().orientation == 1) {
            param2.setMargins(0,(int) getResources().getDimension(R.dimen.ten), 0, Utility.getScreenHeight() / 10);
        } else {
            param2.setMargins(0,(int) getResources().getDimension(R.dimen.ten), 0, Utility.getScreenWidth() / 10);
        }
        LinearLayout contactUsLLID = (LinearLayout) findViewById(R.id.contactUsLLID);
        contactUsLLID.setLayoutParams(param2);
        view.findViewById(R.id.profileLayout).setOnClickListener(this);
        view.findViewById(R.id.layout_playlist).setOnClickListener(this);
        view.findViewById(R.id.layout_notifications).setOnClickListener(this);
        view.findViewById(R.id.layout_notifications).setVisibility(View.GONE);
        privacyLL     .setOnClickListener(this);
        aboutLL       .setOnClickListener(this);
        versionLL     .setOnClickListener(this);
        helpLL        .setOnClickListener(this);
        mLearningClassView  .setOnClickListener(this);

        // Switches are set before their listeners are attached, so showing the saved state neither
        // re-saves it nor starts or pauses music.
        bgToggleButton.setChecked(isBackGroundMusicOn);
        soundEffectsToggleButton.setChecked(isSoundEffectsOn);

        bgToggleButton.setOnCheckedChangeListener(this);
        soundEffectsToggleButton.setOnCheckedChangeListener(this);

        // AGE is stored as a string code that setAge turns into a label.
        ageType = NortavanUtils.getInstance().getFromSharedPreference(this, "AGE");
        setAge(ageType);

        // Registered on the login helper's preferences, not the app's own, so only keys written
        // through that helper reach onSharedPreferenceChanged; onDestroy removes it.
        mLoginHelper.getPrefs().registerOnSharedPreferenceChangeListener(this);
        displayUserName();
        txt_version.setText("1.7.5");


         bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        // Marks the settings button as the selected one among the screen's navigation buttons.
        settingsBtnIV.setSelected(true);

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With STACK_CLEARED set, home explicitly starts the dashboard and then finishes;
                // without it, finishing alone returns to whatever screen lies below, with no
                // animation.
                if (getIntent() != null && getIntent().getBooleanExtra("STACK_CLEARED",false)) {
                    Intent intent=new Intent(SettingsActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                } else {

                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        reportsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, NewReportsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The STACK_CLEARED flag is forwarded so the next screen handles its home button
                // the same way.
                if (getIntent() != null && getIntent().getBooleanExtra("STACK_CLEARED",false))
                {
                    intent.putExtra("STACK_CLEARED", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                finish();
            }
        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, CommClassesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (getIntent() != null && getIntent().getBooleanExtra("STACK_CLEARED",false)) {
                    intent.putExtra("STACK_CLEARED", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                finish();

            }
        });

        // Opening this screen from GrownUpActivity jumps straight into the timer dialog.
        if(getIntent()!= null && getIntent().getStringExtra("FROM_SCREEN") != null){
            if(getIntent().getStringExtra("FROM_SCREEN").equalsIgnoreCase("GrownUpActivity")){
                showTimerDialog();
            }
        }

    }

    /**
     * Refreshes the greeting, the class row and the grade label from stored values; called from
     * onCreate and whenever the user name or learning class key changes. The greeting appears only
     * when user_name is set, e.g. a stored name yields "Hi, " followed by it. Role 1 hides the
     * class row, role 2 labels the grade row "Select child profile" and any other role labels it
     * "Change grade". The class name view is looked up each time and may be absent, hence the null
     * checks.
     */
    private void displayUserName() {
        // Set name
        if (txt_account_username != null) {
            if (mLoginHelper.getString("user_name", null) != null) {
                txt_account_username.setText(String.format("Hi, %s", mLoginHelper.getString("user_name", null)));
                txt_account_username.setVisibility(View.VISIBLE);
            } else {
                txt_account_username.setVisibility(View.GONE);
            }
        }
        Integer userRole = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
        if (userRole != 1) {
            mLearningClassView.setVisibility(View.VISIBLE);
        } else {
            mLearningClassView.setVisibility(View.GONE);
        }
        if (userRole == 2) {
            txt_grade.setText("Select child profile");
        } else {
            txt_grade.setText("Change grade");
        }

        TextView classNameTV = (TextView)findViewById(R.id.txt_class_name);

        String className = NortavanUtils.getInstance().getFromSharedPreference(SettingsActivity.this,"pref_learning_class");
        if(className != null && classNameTV !=null) {
            classNameTV.setText(className);
            classNameTV.setVisibility(View.VISIBLE);
        }else if (classNameTV != null) {
            classNameTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setTitle("Settings");


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (!Utils.isTv(getApplicationContext()))
        {
            return;
        }
    }

    /**
     * Codes "0", "1" and "2" map to "0-3", "4-7" and "All"; null or any other code leaves the
     * label's current text unchanged.
     */
    private void setAge(String ageType)
    {
        if (ageType != null && ageType.equalsIgnoreCase("0"))
        {
            ageLevelTV.setText("0-3");
        } else if (ageType != null && ageType.equalsIgnoreCase("1"))
        {
            ageLevelTV.setText("4-7");
        } else if (ageType != null && ageType.equalsIgnoreCase("2"))
        {
            ageLevelTV.setText("All");
        }
    }

    /**
     * Reads the saved BG_MUSIC value rather than the switch state, so callers must save first, as
     * onCheckedChanged does.
     */
    private void setBgMusic() {
        if (Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(SettingsActivity.this, "BG_MUSIC")))
        {
            BulBulApplication.getInstance().playBackGroundAudioFile();
        } else
        {
            BulBulApplication.getInstance().pauseBackGroundMusic();
        }
    }

    /**
     * Bound in onCreate before displayUserName first runs; displayUserName rewrites its text
     * according to the user role.
     */
    private TextView txt_grade;

    @Override
    public void onClick(View view) {
        // The base activity handles its own shared views first; the switch below only reacts to
        // this screen's ids.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.contactUsTVID:

                setAnalyticsText("Settings_ContactUs_Tapped");

                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","+910000000000", null));
                startActivity(callIntent);

                break;

            case R.id.contactUs2TVID:
                setAnalyticsText("Settings_ContactUs_Tapped");
                // A plain-text send intent with only the recipient set, shown through a chooser so
                // the user picks the mail app.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(email, "Send email..."));
                break;
            case R.id.howToPlayLLID:
                showToast("Coming Soon !");
                break;
            case R.id.privacyLL:
                setAnalyticsText("Settings_Privacy_Tapped");
                // The privacy, about and help rows act only with a network connection; offline
                // taps do nothing.
                if (NortavanUtils.getInstance().isNetworkAvailable(this))
                {
                    layoutId = R.id.privacyLL;
                    MyDialog.ExitDialog(SettingsActivity.this, this, "Open in browser?");

                }
                break;
            case R.id.aboutLL:
                setAnalyticsText("Settings_About_Tapped");
                if (NortavanUtils.getInstance().isNetworkAvailable(this))
                {
                    layoutId = R.id.aboutLL;
                    MyDialog.ExitDialog(SettingsActivity.this, this, "Open in browser?");

                }
                break;
            case R.id.helpLL:
                setAnalyticsText("Settings_Help_Tapped");
                if (NortavanUtils.getInstance().isNetworkAvailable(this))
                {
                    layoutId = R.id.helpLL;
                    MyDialog.ExitDialog(SettingsActivity.this, this, "Open in browser?");
                }

                break;
            case R.id.profileLayout:
                Utils.setAnalyticsText(this, "Settings_AccountTapped");
                // A non-empty user_id means logged in and opens the account screen; otherwise the
                // login screen opens, but only when the network is available.
                if (!TextUtils.isEmpty(mLoginHelper.getString("user_id", null))) {
                    Intent intent = new Intent(SettingsActivity.this, NewAccountActivity.class);
                    intent.putExtra("screen_type", 2);
                    startActivity(intent);
                } else  if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                    layoutId = R.id.profileLayout;
                    Intent intent = new Intent(SettingsActivity.this, NewCommonLoginActivity.class);
                    intent.putExtra("screen_type", 2);
                    startActivity(intent);
                }

                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                break;
            case R.id.layout_playlist:
                if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                    layoutId = R.id.layout_playlist;
                    showPlayListDialog();
                }

                break;

            case R.id.layout_notifications:
                if (NortavanUtils.getInstance().isNetworkAvailable(this))
                {
                    layoutId = R.id.layout_notifications;
                    showToast("Clicked on notifications.");
                }
                break;

            // The class row responds only for roles other than 1: role 2 opens the children list,
            // every other role the learning terms screen, both flagged as coming from settings.
            case R.id.layout_class:
                Integer userRole = NortavanUtils.getInstance().getSharedPreference(SettingsActivity.this).getInt("USER_ROLE", 1);
                if (userRole != 1)
                {

                    NortavanUtils.getInstance().getFromSharedPreference(SettingsActivity.this, "pref_learning_class");

                    Intent intent;
                    if (userRole == 2) {
                        intent = new Intent(this, ParentChildrenListActivity.class);
                    } else {
                            intent = new Intent(this, LearningTermsActivity.class);
                    }
                    intent.putExtra("from_settings", true);
                    intent.putExtra("screen_type", 2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
                break;
            case R.id.timerViewTVID:
                setAnalyticsText("Settings_Parental_Control_Tapped");
                showTimerDialog();
                break;
        }

    }
    /**
     * The minutes are reloaded from preferences on every opening, so seek bar moves made before a
     * cancel are discarded. The dialog cannot be cancelled by back or outside taps, so only the
     * start and cancel buttons close it.
     */
    private void showTimerDialog(){

        progressChanged = NortavanUtils.getInstance().getInt(this,"GROWNUP_TIMER_VALUE",0);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.timer_layout);
        final TextView timerValueTV = (TextView)dialog.findViewById(R.id.timerValueTVID);
        TextView cancelTV = (TextView)dialog.findViewById(R.id.cancelTVID);
        TextView startTimerTV = (TextView)dialog.findViewById(R.id.startTimerTVID);
        SeekBar seek_bar = (SeekBar) dialog.findViewById(R.id.seek_bar_id);
        // The seek bar starts at the saved minutes, and the label matches it, e.g. "10 Min".
        seek_bar.setProgress(progressChanged);
        timerValueTV.setText(progressChanged +" Min");
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {



            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                progressChanged = progress;
                timerValueTV.setText(progressChanged + " Min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        startTimerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero minutes is refused with a toast and the dialog stays open; any other value
                // is saved, the alarm is scheduled and the dialog closes.
                if(progressChanged!= 0) {
                    Utility.showToast(SettingsActivity.this, "Timer Started !");
                    NortavanUtils.getInstance().saveToInt(SettingsActivity.this,"GROWNUP_TIMER_VALUE",progressChanged);

                    // Minutes are converted to milliseconds for the alarm, so 15 minutes becomes
                    // 900000.
                    Utility.startAlarm(SettingsActivity.this,progressChanged * 60 * 1000);
                    dialog.dismiss();
                    // After starting, the label switches from the "Duration:" prefix to "Timer:".
                    timerTV.setText("Timer: "+progressChanged +" Minutes ");
                }else{
                    Utility.showToast(SettingsActivity.this, "Invalid Time !");
                }
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();



    }
    /**
     * The playlist dialog needs a logged-in user, detected by a non-empty user_id; otherwise a
     * toast asks the user to log in.
     */
    private void showPlayListDialog() {
        if (!TextUtils.isEmpty(mLoginHelper.getString("user_id", null))) {
            new PlaylistDialogFragment().show(getSupportFragmentManager(), "dialog");
        } else {
            Toast.makeText(this, "Login into the app to access this feature.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * val is the id of the dialog button pressed; only yes acts. Background music is paused before
     * the web view opens, and request code 2000 makes onActivityResult resume it. The page and
     * TYPE extra come from layoutId, which the privacy, help and about rows set just before
     * showing the dialog.
     */
    @Override
    public void onEventListener(int val)
    {
        if(val == R.id.yesLL)
        {
            BulBulApplication.getInstance().pauseBackGroundMusic();
            Intent intent = new Intent(SettingsActivity.this,WebViewActivity.class);
            if(layoutId == R.id.privacyLL)
            {
                Utils.setAnalyticsText(this, "Settings_PrivacyPolicyTapped");
                intent.putExtra("WEB_URL","http://www.app.example/privacy/");
                intent.putExtra("TYPE",1);

            } else if(layoutId == R.id.helpLL )
            {
                Utils.setAnalyticsText(this, "Settings_HelpTapped");
                intent.putExtra("WEB_URL","http://www.app.example/");
                intent.putExtra("TYPE",2);
            }else if(layoutId == R.id.aboutLL)
            {
                Utils.setAnalyticsText(this, "Settings_TermsOfServiceTapped");
                intent.putExtra("WEB_URL","http://www.app.example/");
                intent.putExtra("TYPE",3);
            }
            startActivityForResult(intent, 2000);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        }
    }

    /**
     * Only RESULT_OK is handled: 2000 is the web view return that resumes music, and 1000 re-reads
     * AGE and refreshes the age label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 2000) {
                BulBulApplication.getInstance().playBackGroundAudioFile();
            } else if (requestCode == 1000) {
                ageType = NortavanUtils.getInstance().getFromSharedPreference(this, "AGE");
                setAge(ageType);
            }
        }
    }

    /**
     * Each case saves the new switch state under its preference key and records an analytics
     * event. Background music is applied at once through setBgMusic after saving, while sound
     * effects are only stored for other code to read.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Bundle mBundle = new Bundle();

        switch (compoundButton.getId()) {
            case R.id.bgToggleButton:

                if (isChecked) {
                    mBundle.putString("BACKGROUND_MUSIC", "ON");
                    Utils.setAnalyticsText(this, "Settings_BackgroundToggledOn");
                } else {
                    mBundle.putString("BACKGROUND_MUSIC", "OFF");
                    Utils.setAnalyticsText(this, "Settings_BackgroundToggledOff");
                }
                NortavanUtils.getInstance().saveToSharedPreference(SettingsActivity.this, "BG_MUSIC", isChecked);
                setBgMusic();
                break;
            case R.id.soundEffectsToggleButton:
                if (isChecked) {
                    mBundle.putString("SOUND_EFFECTS", "ON");
                    Utils.setAnalyticsText(this, "Settings_SoundEffectsToggledOn");
                } else {
                    mBundle.putString("SOUND_EFFECTS", "OFF");
                    Utils.setAnalyticsText(this, "Settings_SoundEffectsToggledOff");
                }
                NortavanUtils.getInstance().saveToSharedPreference(SettingsActivity.this, "SOUND_EFFECTS", isChecked);
                break;
            case R.id.alwaysNotifyToggleButton:
                setAnalyticsText("Settings_Download_Notify_Tapped");
                NortavanUtils.getInstance().saveToSharedPreference(this,"ALWAYS_NOTIFY_ONLY",isChecked);
                break;
            case R.id.wifiOnlyToggleButton:
                setAnalyticsText("Settings_Download_Wifionly_Tapped");
                NortavanUtils.getInstance().saveToSharedPreference(this, "WIFI_ONLY", isChecked);
                break;
            case R.id.wifiOrMobileToggleButton:
                setAnalyticsText("Settings_Download_WifiorMobileData_Tapped");
                NortavanUtils.getInstance().saveToSharedPreference(this, "WIFI_MOBILE_ONLY", isChecked);
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the destroyed activity stops receiving
        // preference changes.
        mLoginHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onEventListener(int event, Object o)
    {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the user name and learning class keys affect what displayUserName shows; other keys
        // are ignored.
        if ("user_name".equalsIgnoreCase(key) || "pref_learning_class".equalsIgnoreCase(key)) {
            displayUserName();
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource this screen supplies to the base activity.
        return R.layout.activity_settings_material;
    }

    @Override
    public String getHeaderTitle() {
        return "Settings";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation runs without a transition animation, like the plain home path.
        overridePendingTransition(0,0);
    }


    /**
     * Stores the full display size in pixels in Utility for the layout code in onCreate.
     */
    private void setDimensions() {
        // Get Screen Dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Utility.setScreenWidth(displaymetrics.widthPixels);
        Utility.setScreenHeight(displaymetrics.heightPixels);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected String getScreenName() {
        return "Settings";
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_settings;
    }

}
