/*
 * Drives a login screen with three panels (sign-in, sign-up and forgot password) whose views
 * already live in the host Activity. The constructor resolves every widget through initialiseViews
 * and then attaches click handlers that switch which panel is visible, update the title and the
 * toggle link, and log analytics events. The three submit handlers read the typed identifier and
 * password, validate them, decide whether the identifier is a mobile number or an e-mail address,
 * and pass the result to the Activity's LoginCallBack with a login type of "PHONE" or "EMAIL".
 * onBackPressConsume lets the Activity's back handling step from a secondary panel back to sign-in
 * before leaving the screen.
 */
package com.velbevel.smacx.login.api.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.R;
import com.velbevel.smacx.login.analytics.FbAnalyticsHelper;
import com.velbevel.smacx.login.api.Iso2Phone;
import com.velbevel.smacx.login.api.Utils;
import com.velbevel.smacx.login.listeners.LoginCallBack;

public class LoginHolder {


    private TextView mSignUpHandle;
    private TextView mForgotHandle;
    private TextView mTitile;
    private TextView mShow;
    private RelativeLayout mLoginLayout;
    private RelativeLayout mSignUpLayout;
    private RelativeLayout mForgotPasswordLayout;
    private EditText mEmailIdView;
    private EditText mSignUp_EmailIdView;
    private EditText mSignUp_PasswordView;
    private EditText mPasswordView;
    private EditText mSignUp_ConfirmPasswordView;
    private EditText mForgotPwd_EmailIdView;
    private Button mSignInButton;
    private Button  mForgotPassword;
    private Button  mSignUpButton;
    private ImageView imgClose;
    private ImageView loginSocialFb;
    private ImageView signUpSocialFb;
    private TextView  mPrivicySinin;
    private TextView  mPrivicyPolice;
    /**
     * Last identifier and password accepted by a submit handler. On the mobile path mEmailId is
     * set to null and mMobile gets the number. The e-mail path leaves any earlier mMobile value as
     * it was.
     */
    private String mEmailId;
    private String mMobile;
    private String mPassword;


    private final FbAnalyticsHelper fbAnalytics;
    private LoginHelper loginHelper;
    private LoginCallBack mLoginCallBack;
    private Activity activity;
    /**
     * Login-type tags passed to LoginCallBack and saved under LOGIN_TYPE; note that MOBILE's value
     * is "PHONE".
     */
    private static final String FACEBOOK = "FACEBOOK";
    private static final String GPLUS = "GPLUS";
    private static final String MOBILE = "PHONE";
    private static final String EMAIL = "EMAIL";

    public TextView getTitleView() {

        return mTitile;
    }


    /**
     * Call this only after the Activity has set its content view, because initialiseViews looks up
     * every widget by id and the listener setup below uses them straight away. The Activity must
     * also implement LoginCallBack, or the cast throws ClassCastException.
     */
    public LoginHolder(Activity activity) {
        this.activity = activity;
        mLoginCallBack = (LoginCallBack) this.activity;
        loginHelper = new LoginHelper(this.activity);
        fbAnalytics = new FbAnalyticsHelper(this.activity);
        initialiseViews();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close works as "back" only from forgot password, where it restores the sign-in
                // panel and its labels. From any other panel it finishes the Activity.
                if (mForgotPasswordLayout.getVisibility() == View.VISIBLE) {
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mTitile.setText(LoginHolder.this.activity.getResources().getString(R.string.sign_in));
                    mSignUpHandle.setText(LoginHolder.this.activity.getResources().getString(R.string.signup));
                    mForgotPasswordLayout.setVisibility(View.GONE);
                } else {
                    LoginHolder.this.activity.finish();
                }
            }
        });
        loginSocialFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login type is saved and the event is sent before the connectivity check.
                // Both therefore happen even when the device is offline and the Facebook login is
                // never started.
                loginHelper.saveString("LOGIN_TYPE", FACEBOOK);
                fbAnalytics.sendEventFB("SignInPage_Facebook_Tapped");
                if (Utils.checkConnectivity(LoginHolder.this.activity))
                    mLoginCallBack.fbLogin(FACEBOOK);
                else
                    showToast(LoginHolder.this.activity.getString(R.string.internet_connection_error));

            }
        });
        signUpSocialFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the sign-in Facebook button; only the analytics event name differs,
                // so the tap can be told apart by page.
                loginHelper.saveString("LOGIN_TYPE", FACEBOOK);
                fbAnalytics.sendEventFB("SignUpPage_Facebook_Tapped");
                if (Utils.checkConnectivity(LoginHolder.this.activity))
                    mLoginCallBack.fbLogin(FACEBOOK);
                else
                    showToast(LoginHolder.this.activity.getString(R.string.internet_connection_error));
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnSignInButton();

            }
        });
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnSignUpButton();

            }
        });
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnForgotPasswordButton();
            }
        });

        mSignUpHandle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A GONE login layout means sign-up or forgot password is on screen, so a tap
                // returns to sign-in; otherwise it opens sign-up. The title and the link text are
                // swapped each time so the link always names the other panel.
                if (mLoginLayout != null && mLoginLayout.getVisibility() == View.GONE) {
                    fbAnalytics.sendEventFB("SignUpPage_Login_Tapped");
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mSignUpLayout.setVisibility(View.GONE);
                    mTitile.setText(LoginHolder.this.activity.getResources().getString(R.string.sign_in));
                    mSignUpHandle.setText(LoginHolder.this.activity.getResources().getString(R.string.signup));
                } else {
                    fbAnalytics.sendEventFB("SignInPage_SignUp_Tapped");
                    mLoginLayout.setVisibility(View.GONE);
                    mSignUpLayout.setVisibility(View.VISIBLE);
                    mTitile.setText(LoginHolder.this.activity.getResources().getString(R.string.signup_allcaps));
                    mSignUpHandle.setText(LoginHolder.this.activity.getResources().getString(R.string.signin));
                }

                // Forgot password is hidden after either branch. A tap while it is showing finds
                // the login layout GONE and so lands on sign-in.
                if (mForgotPasswordLayout != null) {
                    mForgotPasswordLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself holds the toggle state: "Show" means the sign-up password
                // is masked. The check ignores case, and only the sign-up password field changes,
                // never the sign-in one.
                if (mShow.getText().toString().equalsIgnoreCase("Show")) {
                    mSignUp_PasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShow.setText("Hide");
                } else {
                    mSignUp_PasswordView.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShow.setText("Show");
                }
            }
        });


        mForgotHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in link text is set here so that the handler at mSignUpHandle sees the
                // login layout GONE and takes the user back to sign-in.
                if (mLoginLayout != null) {
                    mLoginLayout.setVisibility(View.GONE);
                }
                if (mForgotPasswordLayout != null) {
                    mTitile.setText(LoginHolder.this.activity.getResources().getString(R.string.forgot_password_header));
                    mForgotPasswordLayout.setVisibility(View.VISIBLE);
                    mSignUpHandle.setText(LoginHolder.this.activity.getResources().getString(R.string.signin));

                }
            }
        });
    }

    /**
     * Empty input gets its own message; input must be a valid e-mail address or mobile number.
     */
    private void clickOnForgotPasswordButton() {

        // An empty field gets its own short toast. Otherwise the mobile test runs before the
        // e-mail test, so a string that passes both is sent as a phone number. The mobile path
        // passes a country code, and the e-mail path passes null in its place.
        if (mForgotPwd_EmailIdView != null) {
            String email = mForgotPwd_EmailIdView.getText().toString();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isValidEmail(email) && !Utils.isValidMobileNumber(email)) {
                showToast(activity.getResources().getString(R.string.valid_email));
            } else {
                mEmailId = email;
                if (Utils.isValidMobileNumber(email)) {
                    mMobile = email;
                    mEmailId = null;
                    // The dialling code comes from Iso2Phone.getPhone applied to the country name
                    // that Utils.getCountryName gives for this Activity.
                    String coutryCOde = Iso2Phone.getPhone(Utils.getCountryName(activity));
                    mLoginCallBack.forgotPassword(mMobile, coutryCOde, MOBILE);
                }

                else if (Utils.isValidEmail(email))
                    mLoginCallBack.forgotPassword(mEmailId, null, EMAIL);
                else showToast(activity.getResources().getString(R.string.valid_email));
            }
        }
    }

    /**
     * The checks run in this order: both fields present, then the password rule, then the
     * identifier format. The first failure shows one toast and LoginCallBack is not called.
     * Example: "abc" with a password that passes the rule gives the valid_email toast.
     */
    private void clickOnSignUpButton() {
        // Records "GOOGLE" under LOGIN_TYPE, replacing any "FACEBOOK" value stored earlier by a
        // social button.
        loginHelper.saveString("LOGIN_TYPE", "GOOGLE");
        fbAnalytics.sendEventFB("SignUpPage_SignUp_Clicked");
        final String userEmailValue = mSignUp_EmailIdView.getText().toString();
        final String userPwdValue = mSignUp_PasswordView.getText().toString();
        if (TextUtils.isEmpty(userEmailValue) || TextUtils.isEmpty(userPwdValue)) {
            showToast(activity.getResources().getString(R.string.email_password_empty));
        } else {
            if (!Utils.isValidPassword(userPwdValue)) {
                showToast(activity.getResources().getString(R.string.password_char));
            } else if (!Utils.isValidEmail(userEmailValue) && !Utils.isValidMobileNumber(userEmailValue)) {
                showToast(activity.getResources().getString(R.string.valid_email));
            } else {
                mEmailId = userEmailValue;
                mPassword = userPwdValue;
                // As in forgot password, the mobile test comes first, so mEmailId is cleared and
                // the number goes out with a country code and type "PHONE".
                if (Utils.isValidMobileNumber(mEmailId)) {
                    mMobile = userEmailValue;
                    mEmailId = null;
                    fbAnalytics.sendEventFB("SignUpPage_Mobile_Entered");
                    String coutryCOde = Iso2Phone.getPhone(Utils.getCountryName(activity));
                    mLoginCallBack.createAccount(mMobile, mPassword, coutryCOde, MOBILE);
                }

                else if (Utils.isValidEmail(mEmailId)) {
                    fbAnalytics.sendEventFB("SignUpPage_Email_Entered");
                    mLoginCallBack.createAccount(mEmailId, mPassword, null, EMAIL);
                } else showToast(activity.getResources().getString(R.string.valid_email));
            }
        }


    }

    /**
     * Mirrors clickOnSignInButton's sibling clickOnSignUpButton with the same validation order. It
     * reads the sign-in fields, sends no analytics events of its own, and finishes in
     * accountSignIn instead of createAccount.
     */
    private void clickOnSignInButton() {

        loginHelper.saveString("LOGIN_TYPE", "GOOGLE");
        final String userEmailValue = mEmailIdView.getText().toString();
        final String userPwdValue = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(userEmailValue) || TextUtils.isEmpty(userPwdValue)) {
            showToast(activity.getResources().getString(R.string.email_password_empty));
        } else {
            if (!Utils.isValidPassword(userPwdValue)) {
                showToast(activity.getResources().getString(R.string.password_char));
            } else if (!Utils.isValidEmail(userEmailValue) && !Utils.isValidMobileNumber(userEmailValue)) {
                showToast(activity.getResources().getString(R.string.valid_email));
            } else {
                mEmailId = userEmailValue;
                mPassword = userPwdValue;
                // A mobile identifier is sent with a country code and "PHONE"; an e-mail is sent
                // with a null country code and "EMAIL".
                if (Utils.isValidMobileNumber(mEmailId)) {
                    mMobile = userEmailValue;
                    mEmailId = null;
                    String coutryCOde = Iso2Phone.getPhone(Utils.getCountryName(activity));
                    mLoginCallBack.accountSignIn(mMobile, mPassword, coutryCOde, MOBILE);
                }

                else if (Utils.isValidEmail(mEmailId))
                    mLoginCallBack.accountSignIn(mEmailId, mPassword, null, EMAIL);
                else showToast(activity.getResources().getString(R.string.valid_email));
            }
        }

    }



    /**
     * Uses the Activity context and LENGTH_LONG. The empty-field toast in forgot password instead
     * uses the application context and LENGTH_SHORT.
     */
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Resolves every widget from the Activity's current layout; a missing id gives null and a
     * NullPointerException on first use. The Terms text views must be resolved before termsOfUse
     * runs on them.
     */
    private void initialiseViews() {
        imgClose = (ImageView) activity.findViewById(R.id.textView_cancel);
        mLoginLayout = (RelativeLayout) activity.findViewById(R.id.rtl_login);
        mSignUpLayout = (RelativeLayout) activity.findViewById(R.id.rlt_signup);
        mForgotPasswordLayout = (RelativeLayout) activity.findViewById(R.id.rtl_fogetpassword);
        loginSocialFb = (ImageView) activity.findViewById(R.id.imgFb_login);
        signUpSocialFb = (ImageView) activity.findViewById(R.id.imgFb_signup);
        mPrivicyPolice = (TextView) activity.findViewById(R.id.textView_byloggingin);
        mPrivicySinin = (TextView) activity.findViewById(R.id.textView_bylogging_in);
        mEmailIdView = (EditText) activity.findViewById(R.id.editText_mobile_emaail);
        mPasswordView = (EditText) activity.findViewById(R.id.editText_password);
        mSignUp_EmailIdView = (EditText) activity.findViewById(R.id.editText_email);
        mSignUp_PasswordView = (EditText) activity.findViewById(R.id.editText_create_pasward);
        mTitile = (TextView) activity.findViewById(R.id.textView_login);
        mShow = (TextView) activity.findViewById(R.id.txt_show);
        mForgotPwd_EmailIdView = (EditText) activity.findViewById(R.id.editText_mobile_emaail_foget);
        mForgotPassword = (Button) activity.findViewById(R.id.btn_foget_pass);
        mSignInButton = (Button) activity.findViewById(R.id.button_login);
        mSignUpHandle = (TextView) activity.findViewById(R.id.textView_signup);
        mSignUpButton = (Button) activity.findViewById(R.id.button_sign_up);
        mPrivicySinin.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivicySinin.setHighlightColor(android.graphics.Color.TRANSPARENT);
        // Fires on both gaining and losing focus, since hasFocus is not read. Either way the root
        // view's background is set to app_bg_blue.
        mEmailIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEmailIdView.getRootView().setBackgroundResource(R.color.app_bg_blue);
            }
        });

        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEmailIdView.getRootView().setBackgroundResource(R.color.app_bg_blue);
            }
        });
        termsOfUse(mPrivicyPolice, activity.getResources().getString(R.string.txt_terms_conditions_signup));
        termsOfUse(mPrivicySinin, activity.getResources().getString(R.string.txt_terms_conditions_signin));
        mForgotHandle = (TextView) activity.findViewById(R.id.textView_password);
    }


    /**
     * Turns msg into a spannable with two clickable phrases, "Term & Conditions" and "Privacy
     * Policy", found by their first occurrence. Both phrases must appear in msg: indexOf returns
     * -1 otherwise, and setSpan rejects a negative start. Example: if "Privacy Policy" starts at
     * 30, its span covers 30 to 44, since the phrase has 14 characters and the end is exclusive.
     */
    void termsOfUse(TextView view, String msg) {

        SpannableString ss = new SpannableString(msg);

        // Both spans keep the link colour from super.updateDrawState and drop only the underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }

            @Override
            public void onClick(View widget) {

            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }

            @Override
            public void onClick(View widget) {

                // Opens the privacy page with ACTION_VIEW. If no installed app handles the intent,
                // the exception is caught and only printed.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://www.app-vendor.example/privacy/")));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        };

        int startIndex6 = msg.indexOf("Term & Conditions");
        int endIndex6 = startIndex6 + "Term & Conditions".length();

        int startIndex7 = msg.indexOf("Privacy Policy");
        int endIndex7 = startIndex7 + "Privacy Policy".length();


        ss.setSpan(clickableSpan, startIndex6, endIndex6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan1, startIndex7, endIndex7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ss);
        // LinkMovementMethod is what sends taps to the ClickableSpans. The transparent highlight
        // stops a coloured box from flashing over the phrase on tap.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Returns true when it has handled back by going from sign-up or forgot password to sign-in,
     * and false when sign-in is showing so the caller can do the default back action. Sign-up is
     * checked first, and the panel it leaves is set INVISIBLE rather than GONE.
     */
    public boolean onBackPressConsume() {
        if (mSignUpLayout != null && mSignUpLayout.getVisibility() == View.VISIBLE) {
            mSignUpLayout.setVisibility(View.INVISIBLE);
            if (mLoginLayout != null) {
                mLoginLayout.setVisibility(View.VISIBLE);
                mTitile.setText(activity.getResources().getString(R.string.sign_in));
                mSignUpHandle.setText(activity.getResources().getString(R.string.signup));
            }
            return true;

        }
        if (mForgotPasswordLayout != null && mForgotPasswordLayout.getVisibility() == View.VISIBLE) {
            mForgotPasswordLayout.setVisibility(View.INVISIBLE);
            if (mLoginLayout != null) {
                mLoginLayout.setVisibility(View.VISIBLE);
                mTitile.setText(activity.getResources().getString(R.string.sign_in));
                mSignUpHandle.setText(activity.getResources().getString(R.string.signup));
            }
            return true;

        }
        return false;

    }


}
