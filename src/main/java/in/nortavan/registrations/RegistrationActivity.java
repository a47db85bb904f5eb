/*
 * Shows a signup screen with Facebook and Google Plus buttons, passes the chosen type to a
 * SignupManager, and receives the outcome through the OnRegistrationListener callbacks. The
 * SignupManager built in initView is also kept as the callback manager, so activity results reach
 * the signup helpers it starts. After a successful signup with a non-empty user ID, the user
 * details are saved through AppPropertiesUtil and the activity finishes. The same stored-ID check
 * runs right after setup in onCreate, so a user who already has a saved ID leaves this screen at
 * once.
 */
package in.nortavan.registrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velbevel.bulbultv.R;

import in.nortavan.registrations.listeners.OnRegistrationListener;

public class RegistrationActivity extends Activity implements
        OnRegistrationListener {

    /* Signup Manager callback. */
    private SMACxCallBackManager callBackManager;
    /**
     * Holds the same object as callBackManager once initView has run; both are null before that.
     */
    private SignupManager signupManager;

    /* Signup layout */
    private LinearLayout mSignupLayout;
    /* Google plus Signup view */
    private Button gPlusSigninButton;
    /* Facebook Signup view */
    private Button facebookLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the buttons and the
        // layout by ID.
        setContentView(R.layout.activity_signup);
        initView();
        // Runs after the views are built, so the activity finishes at once when a user ID is
        // already stored.
        startStreamActivity();
    }

    /*
     * On activity result.
     * @see
     * android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null only if a result arrives before initView has run; otherwise SignupManager picks the
        // helper for the active signup type.
        if (callBackManager != null) {
            callBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initializes views
     */
    private void initView() {

        signupManager = new SignupManager(this);
        // Kept under the interface type as well, so onActivityResult can forward results without
        // depending on SignupManager itself.
        callBackManager = signupManager;

        mSignupLayout = (LinearLayout) findViewById(R.id.signup_layout);
        gPlusSigninButton = (Button) findViewById(R.id.gPlus_button);
        facebookLoginButton = (Button) findViewById(R.id.facebook_button);
        gPlusSigninButton.setOnClickListener(clickListener);
        facebookLoginButton.setOnClickListener(clickListener);
        mSignupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a short Toast.
     * @param message The message to be displayed.
     */
    private void showToast(String message) {
        Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Click listener for clicks on views in the signup activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons share this listener, so the view ID picks the signup type; clicks from
            // any other view do nothing.
            switch (view.getId()) {
                case R.id.facebook_button:
                    // A signup starts only when Constants.checkConnectivity returns true;
                    // otherwise this listener shows nothing itself.
                    if (Constants.checkConnectivity(RegistrationActivity.this)) {
                        if (signupManager != null) {
                            signupManager.performSignup(RegistrationType.FACEBOOK);
                        } else {
                            showToast(getString(R.string.network_error));
                        }
                    }
                    break;
                case R.id.gPlus_button:
                    if (Constants.checkConnectivity(RegistrationActivity.this)) {
                        if (signupManager != null) {
                            signupManager.performSignup(RegistrationType.GPLUS);
                        } else {
                            showToast(getString(R.string.network_error));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoginError(String error) {
        // The error text is ignored, and the user sees only a fixed message.
        showToast("Login failed");
    }

    @Override
    public void onSignupError(String error) {
        showToast("Sign up failed");
    }

    @Override
    public void onSignupSuccess(UserBean userBean) {
        // Details are stored only when the bean carries a non-empty user ID, and they are written
        // before startStreamActivity reads the ID back, so that call finds it and finishes.
        if(userBean != null && !TextUtils.isEmpty(userBean.getUserId())){
            AppPropertiesUtil.setUserID(this, userBean.getUserId());
            AppPropertiesUtil.setUserName(this, userBean.getName());
            AppPropertiesUtil.setProfilePicUrl(this, userBean.getProfilePicURL());
            AppPropertiesUtil.setUserProfileComplete(this, true);
            startStreamActivity();
        }
        // Shown whether or not the details above were stored, including when the bean is null.
        showToast("Sign up success");
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        showToast("Login success");
    }

    private void startStreamActivity(){
        // An empty or missing stored user ID keeps the activity open; any non-empty ID finishes
        // it.
        if(!TextUtils.isEmpty(AppPropertiesUtil.getUserID(this))){
            this.finish();
        }
    }
}
