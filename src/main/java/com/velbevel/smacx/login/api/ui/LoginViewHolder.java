/*
 * Drives a single activity screen that holds three panels: sign-in, sign-up and forgot password.
 * It finds their views in the activity's layout, wires their click handlers, and switches which
 * panel is visible along with the title and toggle-link texts. Each submit handler reads its
 * fields, validates them through Utils and sorts the entry into mobile or email. It then hands the
 * result to the activity through its LoginCallBack methods, with mobile requests carrying a
 * dialling code from Iso2Phone. The hosting activity also calls onBackPressConsume, so the back
 * key steps back to sign-in before leaving the screen.
 */
package com.velbevel.smacx.login.api.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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

public class LoginViewHolder {

    /**
     * Type tags passed as the last argument of the callback methods or stored under LOGIN_TYPE;
     * note that MOBILE's value is "PHONE".
     */
    private static final String EMAIL = "EMAIL";
    private static final String MOBILE = "PHONE";
    private static final String GPLUS = "GPLUS";
    private static final String FACEBOOK = "FACEBOOK";
    /**
     * The host activity doubles as the callback target; the constructor casts it, so it must
     * implement LoginCallBack or a ClassCastException is thrown.
     */
    private final Activity activity;
    private final LoginCallBack mLoginCallBack;
    private final LoginHelper loginHelper;
    private final FbAnalyticsHelper fbAnalytics;

    private EditText mEmailIdView;
    private EditText mForgotPwd_EmailIdView;
    /**
     * mEmailId, mMobile and mPassword hold the last submitted values; a mobile submission sets
     * mEmailId back to null after copying it into mMobile.
     */
    private String mEmailId;
    private EditText mPasswordView;
    private RelativeLayout mLoginLayout;
    private RelativeLayout mForgotPasswordLayout;
    private String mPassword;
    private ImageView loginSocialFb, imgClose;
    private EditText mSignUp_PasswordView;
    private EditText mSignUp_EmailIdView;
    private RelativeLayout mSignUpLayout;
    private TextView mSignUpHandle;
    private EditText mSignUp_ConfirmPasswordView;
    private TextView mTitile;
    private TextView mShow;
    private Button mForgotPassword, mSignInButton, mSignUpButton;
    private String mMobile;
    private TextView mForgotHandle;
    private TextView mPrivicyPolice,mPrivicySinin;
    private ImageView signUpSocialFb;

    /**
     * Exposes the shared title view whose text every panel switch rewrites.
     */
    public TextView getTitleView() {
        return mTitile;
    }

    /**
     * The activity's content view must already be set, since every view is looked up with
     * findViewById and the listeners below are attached to the results without null checks.
     */
    public LoginViewHolder(final Activity activity) {
        this.activity = activity;
        this.mLoginCallBack = (LoginCallBack) this.activity;
        loginHelper = new LoginHelper(activity);
        fbAnalytics = new FbAnalyticsHelper(this.activity);

        // Must run before any listener is attached, because it fills every view field those
        // listeners use.
        initialiseViews();

        // The close button backs out of forgot password to sign-in; from any other panel, sign-up
        // included, it finishes the activity.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForgotPasswordLayout.getVisibility() == View.VISIBLE) {
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mTitile.setText(activity.getResources().getString(R.string.sign_in));
                    mSignUpHandle.setText(activity.getResources().getString(R.string.signup));
                    mForgotPasswordLayout.setVisibility(View.GONE);
                } else {
                    activity.finish();
                }
            }
        });
        // The login type and the analytics event are recorded before the connectivity check, so
        // both happen even when offline and only a toast follows.
        loginSocialFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.saveString("LOGIN_TYPE", FACEBOOK);
                fbAnalytics.sendEventFB("SignInPage_Facebook_Tapped");
                if (Utils.checkConnectivity(activity)) {
                    mLoginCallBack.fbLogin(FACEBOOK);
                } else {
                    showToast(activity.getString(R.string.internet_connection_error));
                }
            }
        });

        // Same behaviour as the sign-in Facebook button apart from the analytics event name.
        signUpSocialFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.saveString("LOGIN_TYPE", FACEBOOK);
                fbAnalytics.sendEventFB("SignUpPage_Facebook_Tapped");
                if (Utils.checkConnectivity(activity)) {
                    mLoginCallBack.fbLogin(FACEBOOK);
                } else {
                    showToast(activity.getString(R.string.internet_connection_error));
                }
            }
        });

        //******************* login ***********************
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnSignInButton();
            }
        });
        //******************* signUp ***********************
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnSignUpButton();
            }
        });

        //*******************password ***********************
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnForgotPasswordButton();
            }
        });

        // switches between the sign-in and sign-up layouts
        mSignUpHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in is GONE both while sign-up shows and while forgot password shows, so
                // from forgot password this branch also returns to sign-in.
                if (LoginViewHolder.this.mLoginLayout != null && LoginViewHolder.this.mLoginLayout.getVisibility() == View.GONE) {
                    fbAnalytics.sendEventFB("SignUpPage_Login_Tapped");
                    LoginViewHolder.this.mLoginLayout.setVisibility(View.VISIBLE);
                    LoginViewHolder.this.mSignUpLayout.setVisibility(View.GONE);
                    LoginViewHolder.this.mTitile.setText(LoginViewHolder.this.activity.getResources().getString(R.string.sign_in));
                    LoginViewHolder.this.mSignUpHandle.setText(LoginViewHolder.this.activity.getResources().getString(R.string.signup));
                } else {
                    // Any other state, meaning sign-in is visible, moves to sign-up, and the
                    // handle text then offers the way back.
                    fbAnalytics.sendEventFB("SignInPage_SignUp_Tapped");
                    LoginViewHolder.this.mLoginLayout.setVisibility(View.GONE);
                    LoginViewHolder.this.mSignUpLayout.setVisibility(View.VISIBLE);
                    LoginViewHolder.this.mTitile.setText(LoginViewHolder.this.activity.getResources().getString(R.string.signup_allcaps));
                    LoginViewHolder.this.mSignUpHandle.setText(LoginViewHolder.this.activity.getResources().getString(R.string.signin));
                }
                // After either switch forgot password is hidden, here with INVISIBLE rather than
                // the GONE used by the close button.
                if (LoginViewHolder.this.mForgotPasswordLayout != null) {
                    LoginViewHolder.this.mForgotPasswordLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's own text holds the state: "Show", in any case, reveals the sign-up
                // password and relabels to "Hide"; any other text hides it again.
                if (mShow.getText().toString()
                        .equalsIgnoreCase("Show")) {
                    // Only the sign-up password field is toggled; the sign-in password field keeps
                    // its input type.
                    mSignUp_PasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShow.setText("Hide");
                } else {
                    mSignUp_PasswordView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShow.setText("Show");
                }
            }
        });

        mForgotHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens forgot password; the title and handle are updated only when that layout
                // was found.
                if (mLoginLayout != null) {
                    mLoginLayout.setVisibility(View.GONE);
                }
                if (mForgotPasswordLayout != null) {
                    mTitile.setText(activity.getResources().getString(R.string.forgot_password_header));
                    mForgotPasswordLayout.setVisibility(View.VISIBLE);
                    mSignUpHandle.setText(activity.getResources().getString(R.string.signin));
                }
            }
        });
    }

    /**
     * Requires a non-empty entry that is a valid e-mail address or mobile number, and sorts it into
     * mobile or email. Phone requests carry a dialling code looked up from the ISO code that
     * Utils.getCountryName returns. Email requests pass null.
     */
    private void clickOnForgotPasswordButton() {
        // Does nothing when the forgot-password field was not found in the layout.
        if (mForgotPwd_EmailIdView != null) {
            String mEmailOrMobile = mForgotPwd_EmailIdView.getText()
                    .toString();
            if (TextUtils.isEmpty(mEmailOrMobile)) {
                // This toast is short and uses the application context, unlike showToast, which is
                // long and uses the activity.
                Toast.makeText(
                        activity.getApplicationContext(),
                        activity.getResources().getString(
                                R.string.email_empty), Toast.LENGTH_SHORT)
                        .show();
            } else if (!Utils.isValidEmail(mEmailOrMobile) && !Utils.isValidMobileNumber(mEmailOrMobile)) {
                showToast(activity.getResources().getString(R.string.valid_email));
            } else {
                mEmailId = mEmailOrMobile;
                // Mobile is tested first, so an entry that matches both formats is sent as a
                // mobile number.
                if (Utils.isValidMobileNumber(mEmailId)) {
                    mMobile = mEmailOrMobile;
                    mEmailId = null;
                    String isoCode = Utils.getCountryName(activity);
                    String mCountryCode = Iso2Phone.getPhone(isoCode);
                    mLoginCallBack.forgotPassword(mMobile, mCountryCode, MOBILE);
                } else if (Utils.isValidEmail(mEmailId)) {
                    mLoginCallBack.forgotPassword(mEmailId, null, EMAIL);
                } else {
                    showToast(activity.getResources().getString(R.string.valid_email));
                }
            }
        }
    }

    /**
     * Checks run in this order: both fields non-empty, then the password rule, then the email or
     * mobile format. The first check that fails shows its toast and stops.
     */
    private void clickOnSignUpButton() {
        // The type is stored before validation, so it is written even when a check below fails.
        loginHelper.saveString("LOGIN_TYPE", "GOOGLE");
        fbAnalytics.sendEventFB("SignUpPage_SignUp_Clicked");
        String mEmailOrMobile = mSignUp_EmailIdView.getText().toString();
        String mPasswordString = mSignUp_PasswordView
                .getText().toString();
        if (!TextUtils.isEmpty(mEmailOrMobile)
                && !TextUtils.isEmpty(mPasswordString)) {
            if (!Utils.isValidPassword(mPasswordString)) {
                showToast(activity.getResources().getString(R.string.password_char));
            } else if (!Utils.isValidEmail(mEmailOrMobile) && !Utils.isValidMobileNumber(mEmailOrMobile)) {
                showToast(activity.getResources().getString(R.string.valid_email));
            } else {
                mEmailId = mEmailOrMobile;
                mPassword = mPasswordString;
                // Mobile wins over email here as in the other handlers; each branch logs its own
                // analytics event before calling createAccount.
                if (Utils.isValidMobileNumber(mEmailId)) {
                    mMobile = mEmailOrMobile;
                    mEmailId = null;
                    fbAnalytics.sendEventFB("SignUpPage_Mobile_Entered");
                    String isoCode = Utils.getCountryName(activity);
                    String mCountryCode = Iso2Phone.getPhone(isoCode);
                    mLoginCallBack.createAccount(mMobile, mPassword, mCountryCode, MOBILE);
                } else if (Utils.isValidEmail(mEmailId)) {
                    fbAnalytics.sendEventFB("SignUpPage_Email_Entered");
                    mLoginCallBack.createAccount(mEmailId, mPassword, null, EMAIL);
                } else {
                    showToast(activity.getResources().getString(R.string.valid_email));
                }
            }
        } else {
            showToast(activity.getResources().getString(R.string.email_password_empty));
        }
    }

    /**
     * Validates exactly like the sign-up handler but sends no analytics events and calls
     * accountSignIn; input is not trimmed, so surrounding spaces reach the format checks.
     */
    private void clickOnSignInButton() {
        loginHelper.saveString("LOGIN_TYPE", "GOOGLE");
        String mEmailOrMobile = mEmailIdView.getText().toString();
        String mPasswordString = mPasswordView.getText().toString();
        if (!TextUtils.isEmpty(mEmailOrMobile)
                && !TextUtils.isEmpty(mPasswordString)) {
            if (!Utils.isValidPassword(mPasswordString)) {
                showToast(activity.getResources().getString(R.string.password_char));
            } else if (!Utils.isValidEmail(mEmailOrMobile) && !Utils.isValidMobileNumber(mEmailOrMobile)) {
                showToast(activity.getResources().getString(R.string.valid_email));
            } else {
                mEmailId = mEmailOrMobile;
                mPassword = mPasswordString;
                if (Utils.isValidMobileNumber(mEmailId)) {
                    mMobile = mEmailOrMobile;
                    mEmailId = null;
                    String isoCode = Utils.getCountryName(activity);
                    String mCountryCode = Iso2Phone.getPhone(isoCode);
                    mLoginCallBack.accountSignIn(mMobile, mPassword, mCountryCode, MOBILE);
                } else if (Utils.isValidEmail(mEmailId)) {
                    mLoginCallBack.accountSignIn(mEmailId, mPassword, null, EMAIL);
                } else {
                    showToast(activity.getResources().getString(R.string.valid_email));
                }
            }
        } else {
            showToast(activity.getResources().getString(R.string.email_password_empty));
        }
    }

    /**
     * Long toast on the activity context, used for every validation and connectivity message
     * except the empty forgot-password entry.
     */
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up every view by id, then sets up link handling, the focus listeners and both terms
     * texts; mForgotHandle is found last but still before the constructor attaches its listener.
     */
    private void initialiseViews() {
        imgClose = (ImageView) activity.findViewById(R.id.textView_cancel);
        mLoginLayout = (RelativeLayout) activity.findViewById(R.id.rtl_login);
        mSignUpLayout = (RelativeLayout) activity
                .findViewById(R.id.rlt_signup);
        mForgotPasswordLayout = (RelativeLayout) activity
                .findViewById(R.id.rtl_fogetpassword);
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
        // termsOfUse sets the same movement method and highlight again, so these two calls repeat
        // its work for the sign-in terms text.
        mPrivicySinin.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivicySinin.setHighlightColor(Color.TRANSPARENT);
        // Any focus change, gained or lost, on either sign-in field sets the root view's
        // background to the app blue; hasFocus is never read.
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
        //******************forgot password
        mForgotHandle = (TextView) activity.findViewById(R.id.textView_password);
    }

    /**
     * Turns the phrases "Term & Conditions" and "Privacy Policy" inside the given text into
     * clickable, non-underlined spans and enables link taps on the view. Only the privacy span
     * starts an activity when tapped; if no browser can handle it, the exception is caught and its
     * stack trace printed.
     */
    void termsOfUse(TextView tv, String language) {
        SpannableString ss = new SpannableString(language);

        ClickableSpan license = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour set by super but removes the underline; the privacy span
                // below does the same.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.appmaker.example/privacy/"));
                    activity.startActivity(browserIntent);
                } catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Span bounds come from the literal phrase: if "Term & Conditions" starts at index 10, the
        // span covers 10 to 27 because the phrase is 17 characters, and "Privacy Policy" adds 14
        // the same way. Both phrases must appear, as indexOf gives -1 for an absent one.
        int s = language.indexOf("Term & Conditions");
        int e = s + "Term & Conditions".length();

        int s1 = language.indexOf("Privacy Policy");
        int e1 = s1 + "Privacy Policy".length();

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        ss.setSpan(license, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(privacy, s1, e1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from being tinted.
        tv.setHighlightColor(Color.TRANSPARENT);
    }
    /**
     * Returns true when it handled back by leaving sign-up or forgot password for sign-in, so the
     * caller should skip its default; false means neither panel was visible. Sign-up is checked
     * first.
     */
    public boolean onBackPressConsume() {
        if (mSignUpLayout != null && mSignUpLayout.getVisibility() == View.VISIBLE) {
            // Panels are hidden with INVISIBLE here, which still counts as not VISIBLE for the
            // later checks on these layouts.
            mSignUpLayout.setVisibility(View.INVISIBLE);
            if (mLoginLayout != null) {
                mLoginLayout.setVisibility(View.VISIBLE);
                mTitile.setText(activity.getResources().getString(R.string.sign_in));
                mSignUpHandle.setText(activity.getResources().getString(R.string.signup));
            }
            return true;

        } else if (mForgotPasswordLayout != null && mForgotPasswordLayout.getVisibility() == View.VISIBLE) {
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
