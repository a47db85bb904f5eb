/*
 * Starts a Facebook login from an Activity that also implements OnRegistrationListener and reports
 * how it ends. initFacebookLogin sets up the SDK, creates a CallbackManager, registers a callback
 * with LoginManager, and then asks for public_profile and user_friends read permissions. On
 * success the access token goes to GraphRequestUtil, which fetches the profile and continues the
 * sign-up. A cancel or an error goes to the activity's onSignUpError. The activity's result must
 * reach onActivityResult, because the registered callback only fires once that result reaches the
 * CallbackManager.
 */
package com.velbevel.smacx.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookSignupHelper implements SMACxCallBackManager {

    private Activity activity;
    /**
     * Static, so every instance shares one manager: each initFacebookLogin replaces it, and once
     * set it stays non-null, so later instances also forward results into it.
     */
    private static CallbackManager callbackManager;

    public FacebookSignupHelper(Activity activity)
    {
        this.activity = activity;
    }



    public void initFacebookLogin() {
        // An activity that is not a listener gets no login and no error; the call silently does
        // nothing.
        if (activity != null && activity instanceof OnRegistrationListener)
        {
            FacebookSdk.sdkInitialize(activity);

            callbackManager = CallbackManager.Factory.create();
            // The callback is registered before logInWithReadPermissions so that the result of
            // this login attempt finds it.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>()
                    {
                        @Override
                        public void onSuccess(LoginResult loginResult)
                        {
                            if(loginResult != null) {
                                // The constructor itself sends the profile request, so the object
                                // is not kept.
                                new GraphRequestUtil(activity, loginResult.getAccessToken());
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                    if(activity instanceof OnRegistrationListener) {
                        ((OnRegistrationListener) activity).onSignUpError("Facebook login cancelled");
                    }
                        }

                        @Override
                        public void onError(FacebookException e)
                        {
                            // The exception message is passed on as it is, even when it is null.
                            sendError(e.getMessage());
                        }
                    });
            LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    Arrays.asList("public_profile","user_friends"));
        }
    }







    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true whenever a manager exists, whatever the request code, so callers cannot
        // tell whether the result was Facebook's.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;
    }

    private void sendError(String error){
        if(activity != null && activity instanceof OnRegistrationListener){
            ((OnRegistrationListener)activity).onSignUpError(error);
        }
    }


}
