/*
 * Runs a phone-number login screen. The user enters a 10-digit number and picks a country code
 * from a popup, and the submit button sends a sign-in request through LoginService. The reply is
 * handled in the callbacks of a RetrofitCallBack. The first role in the reply picks the path:
 * "staff" goes to processStaffResponse, and anything else goes to processParentLogin. Both paths
 * write school, branch and profile values to shared preferences and then either finish with
 * RESULT_OK or open ParentLoginVerificationActivity. The "screen_type" extra of the launching
 * intent controls which nav button is highlighted, the is* overrides, and whether screen_type 3 is
 * passed on to the next screen.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.smacx.login.api.Iso2Phone;
import com.velbevel.smacx.login.api.LoginFactory;
import com.velbevel.smacx.login.api.LoginService;
import com.velbevel.smacx.login.api.model.LoginResponse;
import com.velbevel.smacx.login.api.model.SignInRequestBody;
import com.velbevel.smacx.login.model.DeviceDetails;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.service.NotificationService;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.registrations.AppPropertiesUtil;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The launching intent is read again and again after creation, so its "screen_type" and
 * "summer_module" extras hold for the whole life of the screen.
 */
public class NewCommonLoginActivity extends BaseActivity {

    private EditText etUserId;
    LinearLayout countrySelectionLL;
    TextView countryCodeTV;
    private LoginService mService;
    /**
     * Set once from the "summer_module" extra. When true, a parent login saves the session here
     * and returns RESULT_OK instead of opening the verification screen.
     */
    private boolean fromSummerModule = false;

    /**
     * Starts as India's code and changes only through the popup. It is read when the request body
     * is built and when the verification intent is filled, so the value at submit time is what
     * gets sent.
     */
    String countryCode = "+91";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing zero to overridePendingTransition right after finish turns off the exit
                // animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);

        if (getIntent() != null) {

            fromSummerModule = getIntent().getBooleanExtra("summer_module", false);

        }

        countrySelectionLL = findViewById(R.id.countryCodeSelectionLLID);
        countryCodeTV = findViewById(R.id.countryCodeTVID);

        // The service is created once here, and validateLogin's run() calls doLogin on it for
        // every submit.
        mService = LoginFactory.getFactory().newLoginService();

        etUserId = (EditText) findViewById(R.id.etUserId);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }


        });
        Utils.addKeyPadDoneClickListener(this, R.id.btnSubmit, etUserId);
        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button does nothing on the learning screen (screen_type 3). Otherwise
                // the flags make DashboardActivity the root of a new task and clear the activities
                // that were there before.
                if (getIntent().getIntExtra("screen_type", -1) != 3) {
                    Intent mIntent = new Intent(NewCommonLoginActivity.this, DashboardActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        countrySelectionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(countrySelectionLL);

            }
        });
    }

    private void submitLogin() {
        // Both analytics events are recorded before validation, so they are logged even when the
        // number is rejected.
        setAnalyticsText("MobileNumberEntered");
        setAnalyticsText("Login_Submit_Tapped");
        String userId = etUserId.getText().toString().trim();

        // Only leading and trailing whitespace is removed, and only the length is checked. For
        // example, "98765 43210" has 11 characters and is rejected. The 10-character rule applies
        // whatever country code is chosen.
        if (TextUtils.isEmpty(userId) || userId.length() != 10) {
            Toast.makeText(NewCommonLoginActivity.this,"Please enter valid phone number",Toast.LENGTH_SHORT).show();
            return;
        }

        // When there is no connection, the request is never built and only the network error toast
        // is shown.
        if (Utils.isNetworkAvailable(NewCommonLoginActivity.this)) {
            validateLogin(userId);
        } else {
            showToast(R.string.network_error);
        }
    }

    private void validateLogin(final String mobile) {

        Iso2Phone.getPhone(com.velbevel.smacx.login.api.Utils.getCountryName(this));

        // The body carries the chosen country code, the number as uid, provider "PHONE", a null
        // school id, the device's unique id, platform "ANDROID" and the push id saved under
        // "REGISTRATION_ID".
        final SignInRequestBody body = new SignInRequestBody();
        body.setCountryCode(countryCode);
        body.setUid(mobile);
        body.setProvider("PHONE");
        body.setSchoolId(null);
        body.setDeviceId(com.velbevel.smacx.login.api.Utils.getDeviceUniqueId(this));
        body.setPlatform("ANDROID");
        String pushID = NortavanUtils.getInstance().getFromSharedPreference(NewCommonLoginActivity.this, "REGISTRATION_ID");
        body.setPushId(pushID);

        // The anonymous RetrofitCallBack gives the Call to make through run(), and execute()
        // starts it. The outcome arrives in onResponse or onFailure.
        new RetrofitCallBack<LoginResponse>(NewCommonLoginActivity.this) {
            @Override
            public Call<LoginResponse> run() {
                return mService.doLogin(body);
            }

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A successful reply with a null or empty roles array falls through both checks,
                // so no screen or message appears.
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    if (loginResponse.getRoles() != null && loginResponse.getRoles().length > 0) {
                        String role = loginResponse.getRoles()[0].getName();
                        String school_code = loginResponse.getSchool().getCode();
                        // The role is compared without regard to case. A null role name makes
                        // equalsIgnoreCase return false, so the user is treated as a parent. A
                        // staff user with an empty school code gets the not-authorized toast.
                        if ("staff".equalsIgnoreCase(role)) {
                            if (!TextUtils.isEmpty(school_code)) {
                                processStaffResponse(response, mobile);
                            } else {
                                showToast(getString(R.string.not_authorized_school_error_message));
                            }

                        } else {
                            processParentLogin(response, school_code, mobile);
                        }
                    }

                } else {
                    // An HTTP error status and a transport failure both show the same login error
                    // dialog.
                    MyDialog.simpleDialog(NewCommonLoginActivity.this, null, null, getString(R.string.login_error_message));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                MyDialog.simpleDialog(NewCommonLoginActivity.this, null, null, getString(R.string.login_error_message));
            }
        }.execute();

    }


    /**
     * USER_ID is read again from the text field, not taken from the mobile parameter. Both
     * branches then save the session id from the response headers and store the school code.
     */
    private void processParentLogin(Response<LoginResponse> response, String code, String mobile) {
        NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "USER_ID", etUserId.getText().toString().trim());

        // The summer path writes the same school and branch values as the verification path. It
        // then finishes the login on this screen.
        if (fromSummerModule) {
            LoginResponse loginResponse = response.body();
            AppPropertiesUtil.saveSesssionId(NewCommonLoginActivity.this, response.headers());
            NortavanUtils.getInstance().saveToSharedPreference(this, "SCHOOL_CODE", code);
            LoginResponse.Organization organization = loginResponse.getOrganization();

            if (organization != null) {
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "school_name", organization.getName());
            }

            // When at least one branch exists, the logo and watermark come from the first branch.
            // Otherwise they fall back to the school object.
            if (organization != null && organization.getBranch() != null && organization.getBranch().length > 0) {
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_LOGO"
                        , organization.getBranch()[0].getLogo());
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK"
                        , organization.getBranch()[0].getWaterMark());
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "branch_code", loginResponse.getOrganization().getBranch()[0].getId()); //Branch Id
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "branch_id", loginResponse.getOrganization().getCode()); //Branch Code

            } else {
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_LOGO", loginResponse.getSchool().getLogo());
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK"
                        , loginResponse.getSchool().getWaterMark());
            }

            if (loginResponse != null && loginResponse.getProfile_picture() != null) {
                NortavanUtils.getInstance().saveToSharedPreference(this, "profile_picture"
                        , loginResponse.getProfile_picture());
            }

            NortavanUtils.getInstance().getFromSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK");

            NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "PARENT_MOBILE", mobile);
            // The session is written before RESULT_OK and finish(), so whatever receives the
            // result finds the user name, id and role already stored.
            setLoginSession(response);
            NortavanUtils.getInstance().saveBoolean(NewCommonLoginActivity.this, "user_purchased", true);
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        } else {

            LoginResponse loginResponse = response.body();
            AppPropertiesUtil.saveSesssionId(NewCommonLoginActivity.this, response.headers());

            NortavanUtils.getInstance().saveToSharedPreference(this, "SCHOOL_CODE", code);

            // This path leaves this activity on the back stack. handleIntent later closes it when
            // it receives a new intent with "is_success" set.
            Intent intent = new Intent(NewCommonLoginActivity.this, ParentLoginVerificationActivity.class);
            intent.putExtra("code", loginResponse.getVerificationCode());
            intent.putExtra("user_id", loginResponse.getUserId());
            intent.putExtra("country_code", countryCode);
            DeviceDetails details = new DeviceDetails();
            details.setPush_id(AppPropertiesUtil.getGCMID(NewCommonLoginActivity.this));
            details.setUser_id(loginResponse.getUserId());
            // Device details are built from the stored push id and the returned user id and passed
            // to addDevice before the verification screen starts.
            addDevice(details);
            intent.putExtra("user_name", loginResponse.getName());
            LoginResponse.Organization organization = loginResponse.getOrganization();

            if (loginResponse != null && loginResponse.getProfile_picture() != null) {
                NortavanUtils.getInstance().saveToSharedPreference(this, "profile_picture"
                        , loginResponse.getProfile_picture());
            }

            if (organization != null) {
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "school_name", organization.getName());
            }

            if (organization != null && organization.getBranch() != null && organization.getBranch().length > 0) {
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_LOGO"
                        , organization.getBranch()[0].getLogo());
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK"
                        , organization.getBranch()[0].getWaterMark());
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "branch_code", loginResponse.getOrganization().getBranch()[0].getId()); //Branch Id
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "branch_id", loginResponse.getOrganization().getCode()); //Branch Code

            } else {
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_LOGO", loginResponse.getSchool().getLogo());
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK"
                        , loginResponse.getSchool().getWaterMark());
            }

            // The watermark is read back after one of the two branches above has stored it, so the
            // extra matches the source actually used.
            String schoolWaterMark = NortavanUtils.getInstance().getFromSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK");

            NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "PARENT_MOBILE", mobile);
            intent.putExtra("SCHOOL_WATER_MARK", schoolWaterMark);
            // Role 2 marks a parent for the verification screen. processStaffResponse sends 3.
            intent.putExtra("USER_ROLE", 2);
            intent.putExtra("mobile_number", mobile);
            // Screen type 3 is passed on only when this screen was itself opened with it, so the
            // learning context survives the next step.
            if (getIntent().getIntExtra("screen_type", -1) == 3)
                intent.putExtra("screen_type", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }

    /**
     * Only the summer parent path calls this. The user name goes both to shared preferences and to
     * mLoginHelper, and "pref_learning_class" is cleared through both the object and the string
     * save methods. NotificationService is started last.
     */
    private void setLoginSession(Response<LoginResponse> response) {
        LoginResponse loginResponse = response.body();
        String loggedInUserId = loginResponse.getUserId();
        String loggedInUserName = loginResponse.getName();
        NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "USER_NAME", loggedInUserName);
        mLoginHelper.saveString("user_name", loggedInUserName);
        NortavanUtils.getInstance().saveObjectToSharedPreference(NewCommonLoginActivity.this, "pref_learning_class", null);
        mLoginHelper.saveString("user_id", loggedInUserId);

        // role 2 is the parent role
        NortavanUtils.getInstance().saveToInt(NewCommonLoginActivity.this, "USER_ROLE", 2);
        NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "pref_learning_class", null);

        startService(new Intent(NewCommonLoginActivity.this, NotificationService.class));
    }

    /**
     * NotificationService starts before any check, so it runs even when this method ends in a
     * not-authorized toast. The role and school code are checked again here, so the method rejects
     * bad input even when it is not called from validateLogin.
     */
    private void processStaffResponse(Response<LoginResponse> response, String mobile) {
        startService(new Intent(NewCommonLoginActivity.this, NotificationService.class));
        NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "USER_ID", etUserId.getText().toString().trim());
        LoginResponse loginResponse = response.body();
        AppPropertiesUtil.saveSesssionId(NewCommonLoginActivity.this, response.headers());
        if (loginResponse.getRoles() != null && loginResponse.getRoles().length > 0) {
            String role = loginResponse.getRoles()[0].getName();
            String school_code = loginResponse.getSchool().getCode();
            if ("staff".equalsIgnoreCase(role) && !TextUtils.isEmpty(school_code)) {
                // The staff logo always comes from the school object, while the watermark may come
                // from a branch.
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_LOGO"
                        , loginResponse.getSchool().getLogo());
                if (loginResponse.getOrganization() == null || loginResponse.getOrganization().getBranch() == null) {
                    NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK"
                            , loginResponse.getSchool().getWaterMark());
                } else {
                    // the last branch in the list is used
                    int count = loginResponse.getOrganization().getBranch().length;
                    // With three branches, index 2 supplies the watermark and the branch code.
                    // With an empty array, neither key is written, so any earlier values stay.
                    if (count > 0) {
                        NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_WATER_MARK"
                                , loginResponse.getOrganization().getBranch()[count - 1].getWaterMark());
                        NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "branch_code"
                                , loginResponse.getOrganization().getBranch()[count - 1].getId());
                    }
                }

                if (loginResponse != null && loginResponse.getOrganization() != null) {
                    NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "branch_id",
                            loginResponse.getOrganization().getCode());
                    NortavanUtils.getInstance().saveToSharedPreference(this, "school_name"
                            , loginResponse.getOrganization().getName());
                }

                if (loginResponse != null && loginResponse.getProfile_picture() != null) {
                    NortavanUtils.getInstance().saveToSharedPreference(this, "profile_picture"
                            , loginResponse.getProfile_picture());
                }
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "pref_learning_class", null);
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_CODE", school_code);

                DeviceDetails details = new DeviceDetails();
                details.setPush_id(AppPropertiesUtil.getGCMID(NewCommonLoginActivity.this));
                details.setUser_id(loginResponse.getUserId());
                addDevice(details);
                // The mobile number is stored under the "SCHOOL_EMAIL" key.
                NortavanUtils.getInstance().saveToSharedPreference(NewCommonLoginActivity.this, "SCHOOL_EMAIL", mobile);

                Intent intent = new Intent(NewCommonLoginActivity.this, ParentLoginVerificationActivity.class);
                intent.putExtra("code", loginResponse.getVerificationCode());
                intent.putExtra("user_id", loginResponse.getUserId());
                intent.putExtra("country_code", countryCode);
                intent.putExtra("user_name", loginResponse.getName());
                // Role 3 marks staff for the verification screen.
                intent.putExtra("USER_ROLE", 3);
                intent.putExtra("mobile_number", mobile);

                if (getIntent().getIntExtra("screen_type", -1) == 3)
                    intent.putExtra("screen_type", 3);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            } else {
                showToast(getString(R.string.not_authorized_school_error_message));
            }
        } else {
            showToast(getString(R.string.not_authorized_school_error_message));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On the learning screen the home button is shown as selected, and on every other screen
        // the settings button is. The null checks cover buttons that may not exist in the layout.
        if (getIntent().getIntExtra("screen_type", -1) == 3) {
            if (homeBtnIV != null) {
                homeBtnIV.setSelected(true);
            }
        } else {
            if (settingsBtnIV != null) {
                settingsBtnIV.setSelected(true);
            }
        }
        // The title is set on every resume, not just once in onCreate.
        setTitle("Login");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() elsewhere still returns the original launch
        // intent. isLearning and the screen_type checks in handleIntent therefore use the first
        // intent, not this new one.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only a new intent with "is_success" true does anything. In that case the activity always
        // finishes, and it opens another screen first only when it was launched for learning.
        if (intent.getBooleanExtra("is_success", false)) {
            if (isLearning()) {
                Intent myIntent;
                // The role comes from preferences with 1 as the default. Role 1 only logs, role 2
                // opens the children list, and any other value, such as the staff role 3, opens
                // LearningTermsActivity.
                Integer role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
                if (role == 1) {
                    Log.i("SignInOptionsActivity", "handleIntent: login as normal user");
                } else if (role == 2) {
                    myIntent = new Intent(this, ParentChildrenListActivity.class);
                    if (getIntent().getIntExtra("screen_type", -1) == 3)
                        myIntent.putExtra("screen_type", 3);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                } else {
                    myIntent = new Intent(this, LearningTermsActivity.class);
                    if (getIntent().getIntExtra("screen_type", -1) == 3)
                        myIntent.putExtra("screen_type", 3);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }

            }
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }


    @Override
    public String getHeaderTitle() {
        return "Login";
    }

    @Override
    public boolean isReading() {
        // Screen type 5 means reading, 4 means videos and 3 means learning, and each value is read
        // from the launch intent. The default of -1 matches none of them.
        return getIntent().getIntExtra("screen_type", -1) == 5;
    }

    @Override
    public boolean isVideos() {
        return getIntent().getIntExtra("screen_type", -1) == 4;
    }

    @Override
    public boolean isLearning() {
        return getIntent().getIntExtra("screen_type", -1) == 3;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // As with the back button in the banner, the exit animation is turned off.
        overridePendingTransition(0, 0);
    }

    private void showPopup(View v) {
        // The popup is anchored to the country row. Each choice changes both the code that will be
        // sent and the visible label.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_country_selection, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_india:
                        countryCode = "+91";
                        countryCodeTV.setText("+91-India");
                        return true;

                    case R.id.menu_us:
                        countryCode = "+1";
                        countryCodeTV.setText("+1-US");
                        return true;

                }
                // An unknown menu id returns false and leaves countryCode and the label as they
                // were.
                return false;
            }
        });
        popup.show();
    }

}
