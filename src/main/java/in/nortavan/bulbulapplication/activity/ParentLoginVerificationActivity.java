/*
 * Lets a user finish a phone login by entering the one-time code passed in the launching intent,
 * either by typing it in full or by pressing submit. The text watcher set up in onCreate and
 * onClick both compare the entry with verificationCode, and on a match both run the same steps:
 * store the user's name, id and role, start NotificationService and open NewCommonLoginActivity. A
 * one-second Timer started in onCreate counts down from 60 and then reveals the resend button. A
 * resend calls the login service again, swaps in the new code and restarts the countdown. After
 * more than one successful resend, the expired countdown becomes a tappable link that opens a
 * support menu.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velbevel.smacx.login.api.Iso2Phone;
import com.velbevel.smacx.login.api.LoginFactory;
import com.velbevel.smacx.login.api.LoginService;
import com.velbevel.smacx.login.api.Utils;
import com.velbevel.smacx.login.api.model.LoginResponse;
import com.velbevel.smacx.login.api.model.SignInRequestBody;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.service.NotificationService;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;
import in.nortavan.widgets.PinEntryEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ParentLoginVerificationActivity extends BaseActivity {
    private EditText etVerficationCode ;
    /**
     * Expected code. It starts as the intent's "code" extra and is replaced by each successful
     * resend, so the watcher and the submit button both compare against the latest value.
     */
    String verificationCode;
    private LoginService mService;
    Button resendBtn;
    TextView timerTV;
    /**
     * Replaced on every startTimer call, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    Timer timer;
    /**
     * Counts resends whose response carried at least one role; when the countdown ends, startTimer
     * shows the support link only once this exceeds 1.
     */
    int resendcount=0;
    /**
     * Seconds left on the countdown. startTimer resets it to 60, and each tick lowers it until it
     * equals timerEndValue.
     */
    int timerCounter=60;
    int timerEndValue=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView)findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        setAnalyticsText( "Login_Verification_Screen_Entered");
        this.mService = LoginFactory.getFactory().newLoginService();
        findViewById(R.id.btn_submit).setOnClickListener(this);
        timerTV = (TextView) findViewById(R.id.timerTVID);
        resendBtn = (Button) findViewById(R.id.btn_resend);
        resendBtn.setOnClickListener(this);
        etVerficationCode = (EditText)findViewById(R.id.et_schoolverificncode);
        timerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches the exact text startTimer writes after the second resend, trailing space
                // included, so the two strings must change together; before that, taps on the
                // countdown do nothing.
                if (timerTV.getText().toString().equalsIgnoreCase("Still having trouble in login ")) {
                    showPopup(view);
                }
            }
        });
        // If the intent has no "code" extra this stays null: the watcher's normal branch then
        // never matches and never shows the dialog, and submit always shows the dialog.
        verificationCode = getIntent().getStringExtra("code");
        etVerficationCode =(PinEntryEditText) findViewById(R.id.et_schoolverificncode);
        etVerficationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Read from the intent on every edit, since the watcher holds no copy of the
                // number.
                String enteredPhoneNumber = getIntent().getStringExtra("mobile_number");
                // These fixed numbers log in with any five-digit code
                if (enteredPhoneNumber.equalsIgnoreCase("1111111111") || enteredPhoneNumber.equalsIgnoreCase("9999999999")) {
                    // For these numbers verificationCode is never consulted; the login runs as
                    // soon as the entry reaches five characters.
                    if(s.toString().length()==5){
                        String loginUserId = getIntent().getStringExtra("user_id");
                        String userName = getIntent().getStringExtra("user_name");
                        int userRoleid = getIntent().getIntExtra("USER_ROLE", 0);
                        // Same login steps as the matching-code branch below and as onClick;
                        // anything changed in what is stored or launched has to change in all
                        // three places.
                        NortavanUtils.getInstance().saveToSharedPreference(ParentLoginVerificationActivity.this, "USER_NAME", userName);
                        mLoginHelper.saveString("user_name", userName);
                        NortavanUtils.getInstance().saveObjectToSharedPreference(ParentLoginVerificationActivity.this, "pref_learning_class", null);
                        mLoginHelper.saveString("user_id", loginUserId);
                        NortavanUtils.getInstance().saveToInt(ParentLoginVerificationActivity.this, "USER_ROLE", userRoleid);
                        NortavanUtils.getInstance().saveToSharedPreference(ParentLoginVerificationActivity.this, "pref_learning_class", null);
                        startService(new Intent(ParentLoginVerificationActivity.this, NotificationService.class));
                        Intent mcommaonLogin = new Intent(ParentLoginVerificationActivity.this, NewCommonLoginActivity.class);
                        mcommaonLogin.putExtra("is_success", true);
                        // If NewCommonLoginActivity is already on the back stack, every activity
                        // above it, this screen included, is removed.
                        mcommaonLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mcommaonLogin);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        NortavanUtils.getInstance().saveBoolean(ParentLoginVerificationActivity.this, "user_purchased", true);
                        setAnalyticsText( "OTP_SubmitTapped");
                        // Runs after the saves above, so it reads the user_id just stored through
                        // mLoginHelper.
                        setLoginDetailsAnalytics();
                }
                } else {
                    // The entry is checked on every change, so a matching code logs the user in
                    // without pressing submit.
                    if (s.toString().equals(verificationCode)) {


                        String loginUserId = getIntent().getStringExtra("user_id");
                        String userName = getIntent().getStringExtra("user_name");
                        int userRoleid = getIntent().getIntExtra("USER_ROLE", 0);
                        NortavanUtils.getInstance().saveToSharedPreference(ParentLoginVerificationActivity.this, "USER_NAME", userName);
                        mLoginHelper.saveString("user_name", userName);
                        NortavanUtils.getInstance().saveObjectToSharedPreference(ParentLoginVerificationActivity.this, "pref_learning_class", null);
                        mLoginHelper.saveString("user_id", loginUserId);
                        NortavanUtils.getInstance().saveToInt(ParentLoginVerificationActivity.this, "USER_ROLE", userRoleid);
                        NortavanUtils.getInstance().saveToSharedPreference(ParentLoginVerificationActivity.this, "pref_learning_class", null);
                        startService(new Intent(ParentLoginVerificationActivity.this, NotificationService.class));

                        Intent mcommaonLogin = new Intent(ParentLoginVerificationActivity.this, NewCommonLoginActivity.class);
                        mcommaonLogin.putExtra("is_success", true);
                        mcommaonLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mcommaonLogin);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        NortavanUtils.getInstance().saveBoolean(ParentLoginVerificationActivity.this, "user_purchased", true);
                        setAnalyticsText( "OTP_SubmitTapped");
                        setLoginDetailsAnalytics();

                    } else {

                        // Only a wrong entry of full length is rejected: with code "1234", typing
                        // "123" does nothing, while "1235" shows the dialog.
                        if(verificationCode != null && s.length()==verificationCode.length()){
                            MyDialog.simpleDialog(ParentLoginVerificationActivity.this, null,
                                    getString(R.string.please_enter_valid_code), null);
                            // Clearing fires afterTextChanged again with empty text, which is
                            // shorter than the code, so the dialog is not shown a second time.
                            etVerficationCode.setText(null);
                            setAnalyticsText( "OTP_SubmitTapped");
                        }



                    }
                }
            }
        });



        // The countdown starts with the screen, so the resend button appears only after the first
        // 60 seconds.
        startTimer();

    }
    /**
     * Builds a JSON description of the logged-in user according to the stored role and sends it as
     * a single analytics event.
     */
    private void setLoginDetailsAnalytics() {
        JSONObject jsonObject=new JSONObject();
        SharedPreferences sharedPreferences = NortavanUtils.getInstance().getSharedPreference(this);
        // A missing role reads as 1, so the event then reports a normal user.
        Integer integer = sharedPreferences.getInt("USER_ROLE", 1);

        String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
        String schoolBranchId = NortavanUtils.getInstance().getFromSharedPreference(this, "branch_id");
        String userPhoneNo = NortavanUtils.getInstance().getFromSharedPreference(this, "USER_ID");
        String userId = mLoginHelper.getString("user_id", "");
        String classID = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
        // Blanking null or empty values to "" keeps these keys in the JSON for roles 2 and 3.
        if (schoolCode == null || TextUtils.isEmpty(schoolCode)) {
            schoolCode = "";
        }
        if (schoolBranchId == null || TextUtils.isEmpty(schoolBranchId)) {
            schoolBranchId = "";
        }
        if (classID == null || TextUtils.isEmpty(classID)) {
            classID = "";
        }

        // Role 1 sends only the user type and app version, while roles 3 and 2 send the same
        // fields apart from LOGIN_USER_TYPE. Any other role leaves the object empty, and the event
        // becomes "LOGIN_USER_DETAILS{}".
        try {
            if (integer.intValue() == 1) {
                jsonObject.put("LOGIN_USER_TYPE","NORMAL_USER");
                jsonObject.put("APP_VERSION","1.7.5");
            }
            else if(integer.intValue()  == 3)
            {
                jsonObject.put("LOGIN_USER_TYPE","SCHOOL_USER");
                jsonObject.put("LOGIN_USER_ID",userId);
                jsonObject.put("SCHOOL_CODE",schoolCode);
                jsonObject.put("BRANCH_CODE",schoolBranchId);
                jsonObject.put("CLASS_ID",classID);
                jsonObject.put("APP_VERSION","1.7.5");
                // userPhoneNo is not blanked like the others; org.json's put drops the key when
                // the value is null.
                jsonObject.put("USER_PHONE_NUMBER",userPhoneNo);
            }
            else if(integer.intValue() == 2)
            {
                jsonObject.put("LOGIN_USER_TYPE","PARENT_USER");
                jsonObject.put("LOGIN_USER_ID",userId);
                jsonObject.put("SCHOOL_CODE",schoolCode);
                jsonObject.put("BRANCH_CODE",schoolBranchId);
                jsonObject.put("CLASS_ID",classID);
                jsonObject.put("APP_VERSION","1.7.5");
                jsonObject.put("USER_PHONE_NUMBER",userPhoneNo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is appended directly to the event name rather than sent as separate
        // parameters.
        setAnalyticsText( "LOGIN_USER_DETAILS" + jsonObject.toString());
    }

    /**
     * Shown from the countdown text once it has turned into the support link.
     */
    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_filters, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the tap as handled; any other item returns false and is
                // left to default handling.
                switch (item.getItemId()) {
                    case R.id.menu_phone:
                        Intent intent= new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","+910000000000",null));
                        startActivity(intent);
                        return true;

                    case R.id.menu_email:
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(i, "Send email..."));
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Each call resets the counter and creates a fresh Timer, so it is also the restart used after
     * a resend.
     */
    private void startTimer() {
        timerCounter=60;
        timerEndValue=0;
        timer = new Timer();
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Ticks run on the Timer's background thread, and the views may only be changed on
                // the main thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a zero initial delay, tick 1 shows 60 and tick 60 shows 1. Tick 61,
                        // about 60 seconds after start, finds the counter at 0, stops the timer
                        // and reveals the resend button.
                        if(timerCounter==timerEndValue){
                            timer.cancel();
                            // True only after at least two successful resends; otherwise the
                            // countdown text is simply cleared.
                            if(resendcount>1) {
                                timerTV.setText("Still having trouble in login ");
                                timerTV.setPaintFlags(timerTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }else {
                                timerTV.setText("");
                            }
                            resendBtn.setVisibility(View.VISIBLE);
                        }else{
                            timerTV.setText("Time Left : 00:00:"+String.valueOf(timerCounter));
                            timerCounter--;

                        }

                    }
                });
            }
        };
        timer.scheduleAtFixedRate(task, 0L, 1000L);
    }

    /**
     * Returns a watcher that records an "OTPEntered" analytics event after every edit.
     */
    @NonNull
    private TextWatcher addTextChangeListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setAnalyticsText( "OTPEntered");
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Called first so BaseActivity can handle clicks on its own views before this screen's
        // buttons are checked.
        super.onClick(view);
        if(view.getId()==R.id.btn_submit){
            setAnalyticsText( "OTP_SubmitTapped");
            dismissKeyBoard(etVerficationCode);
            // Trimmed before comparison, so surrounding spaces do not cause a mismatch.
            String enteredVerificationCode = etVerficationCode.getText().toString().trim();
            // An empty entry gets a toast instead of the invalid-code dialog.
            if (TextUtils.isEmpty(enteredVerificationCode)) {
                showToast("Please enter verification code");
            } else if (verificationCode != null && verificationCode.equals(enteredVerificationCode)) {


                String loginUserId = getIntent().getStringExtra("user_id");
                String userName = getIntent().getStringExtra("user_name");
                int userRoleid = getIntent().getIntExtra("USER_ROLE", 0);
                NortavanUtils.getInstance().saveToSharedPreference(ParentLoginVerificationActivity.this, "USER_NAME", userName);
                mLoginHelper.saveString("user_name", userName);
                NortavanUtils.getInstance().saveObjectToSharedPreference(ParentLoginVerificationActivity.this, "pref_learning_class", null);
                mLoginHelper.saveString("user_id", loginUserId);
                NortavanUtils.getInstance().saveToInt(ParentLoginVerificationActivity.this, "USER_ROLE", userRoleid);
                NortavanUtils.getInstance().saveToSharedPreference(ParentLoginVerificationActivity.this, "pref_learning_class", null);
                startService(new Intent(ParentLoginVerificationActivity.this, NotificationService.class));


                Intent mcommaonLogin = new Intent(this, NewCommonLoginActivity.class);
                mcommaonLogin.putExtra("is_success", true);
                mcommaonLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mcommaonLogin);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                NortavanUtils.getInstance().saveBoolean(this, "user_purchased", true);

            } else {
                MyDialog.simpleDialog(this, null, getString(R.string.please_enter_valid_code), null);
            }
        }else if(R.id.btn_resend==view.getId()){
            resendOTP();
        }
    }

    private void resendOTP() {
        // A resend is the same sign-in request the login screen makes, and it yields a fresh
        // verification code.
        callLoginAPI();
    }

    private void callLoginAPI() {
        // Both values come from the intent that opened this screen, so every resend targets the
        // same number.
        String mobile_number = getIntent().getStringExtra("mobile_number");
        // The resend asks for the code again with the country code chosen on the login screen.
        String countryCode = getIntent().getStringExtra("country_code");
        SignInRequestBody loginRequest = new SignInRequestBody();
        loginRequest.setCountryCode(countryCode);
        loginRequest.setUid(mobile_number);
        loginRequest.setProvider("PHONE");
        loginRequest.setSchoolId(null);
        loginRequest.setDeviceId(Utils.getDeviceUniqueId(this));
        loginRequest.setPlatform("ANDROID");
        String registrationID = NortavanUtils.getInstance().getFromSharedPreference(this, "REGISTRATION_ID");
        loginRequest.setPushId(registrationID);
        // run() supplies the call that execute() issues, and the outcome arrives in onResponse or
        // onFailure.
        new RetrofitCallBack<LoginResponse>(this){

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Only a successful response with at least one role changes anything. An
                // unsuccessful response or an empty role list keeps the old code and the finished
                // countdown, and no message is shown.
                if (response.isSuccessful()) {
                    LoginResponse responseBody = response.body();
                    if (responseBody.getRoles() != null && responseBody.getRoles().length > 0) {
                        verificationCode=responseBody.getVerificationCode();
                        // Cancelling first stops the old task, so two timers never lower the same
                        // counter.
                        if(timer!=null){
                            timer.cancel();
                        }
                        // Incremented before the restart; startTimer reads resendcount only when
                        // this new countdown reaches zero.
                        resendcount++;
                        startTimer();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable error) {
                // A transport failure shows the not-authorized message but does not restart the
                // countdown.
                showToast(getString(R.string.not_authorized_school_error_message));
            }

            @Override
            public Call<LoginResponse> run() {
                return mService.doLogin(loginRequest);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing extra reads as -1, so the settings button is selected unless the screen type
        // is 3.
        int screenType = getIntent().getIntExtra("screen_type", -1);
        if (screenType == 3) {
            // Null checks guard against layouts that lack the bottom buttons.
            if (homeBtnIV != null) {
                homeBtnIV.setSelected(true);
            }
        } else {
            if (settingsBtnIV != null) {
                settingsBtnIV.setSelected(true);
            }
        }
        setTitle("OTPAuth");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the exit animation, as the back button in onCreate does.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, so runOnUiThread no longer touches this screen's views after it is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getHeaderTitle() {
        return "Authentication";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learningauth;
    }

    @Override
    protected String getScreenName() {
        return "OTPAuth";
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_authentication;
    }

    @Override
    protected boolean showWaterMark() {
        return true;
    }
}
