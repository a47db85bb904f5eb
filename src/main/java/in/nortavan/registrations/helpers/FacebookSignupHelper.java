/*
 * Runs a Facebook login for an activity that implements OnRegistrationListener and turns its
 * outcome into either a profile request or a signup error. initFacebookLogin registers a callback
 * on a fresh CallbackManager and opens the login. The activity must then forward its results to
 * onActivityResult, which feeds them to that manager and so fires the callback. A success hands
 * the access token to GraphRequestUtil, which fetches the profile and starts signup; cancel and
 * error go to onSignupError.
 */
package in.nortavan.registrations.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import in.nortavan.registrations.SMACxCallBackManager;
import in.nortavan.registrations.listeners.OnRegistrationListener;

import java.util.Arrays;

/**
 * Util class to handle Facebook login stuffs.
 */
public class FacebookSignupHelper implements SMACxCallBackManager {

    private Activity activity;
    /**
     * Static, so it is shared by every instance; each outcome nulls it, which makes
     * onActivityResult return false until the next initFacebookLogin.
     */
    private static CallbackManager callbackManager;

    public FacebookSignupHelper(Activity activity) {
        this.activity = activity;

    }

    /*
        Function to initialise Facebook login
     */
    public void initFacebookLogin() {
        if (activity != null && activity instanceof OnRegistrationListener) {

            // The SDK is initialised on every login attempt, before the CallbackManager and
            // LoginManager are used.
            FacebookSdk.sdkInitialize(activity);
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Cleared while the forwarded onActivityResult call is still running,
                            // so that call still returns true while later ones return false.
                            callbackManager = null;
                            //Getting profile information from Facebook
                            if (loginResult != null) {
                                new GraphRequestUtil(activity, loginResult.getAccessToken());
                            }
                        }

                        @Override
                        public void onCancel() {
                            callbackManager = null;
                            if (activity instanceof OnRegistrationListener) {
                                ((OnRegistrationListener) activity)
                                        .onSignupError("Facebook login cancelled");
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            callbackManager = null;
                            // sendError drops a null or empty exception message, so such a failure
                            // reaches no listener.
                            sendError(exception.getMessage());

                        }
                    });
            LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    Arrays.asList(
                            "public_profile", "user_friends"));
        }
    }


    /**
     * Must be forwarded from the activity's onActivityResult, or the callback above never fires.
     * Returns true for any request code while an initialised login awaits its result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;

    }

    private void sendError(String error) {
        if (activity != null && activity instanceof OnRegistrationListener && !TextUtils.isEmpty
                (error)) {
            ((OnRegistrationListener) activity).onSignupError(error);
        }
    }
}
