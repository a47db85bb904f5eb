/*
 * Drives a Google+ sign-in for an activity and turns it into a server sign-up. initGooglePlusLogin
 * builds and connects a GoogleApiClient. A resolvable connection failure opens the Play services
 * resolution screen, and the activity must pass that screen's result back through onActivityResult
 * so the client reconnects. Once connected, the current person is copied into a ProfileBean,
 * GetAccessTokenTask fetches an OAuth token off the UI thread, and with a token
 * RegistrationUtil.performSignup sends the profile. mIntentInProgress and mSignInClicked stop a
 * second resolution from starting while one is on screen, and gotAccessToken gates both the
 * sign-up and revokeGplusAccess.
 */
package com.velbevel.smacx.login.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velbevel.smacx.login.OnRegistrationListener;
import com.velbevel.smacx.login.ProfileBean;
import com.velbevel.smacx.login.SMACxCallBackManager;
import in.nortavan.registrations.RegistrationType;
import com.velbevel.smacx.login.util.RegistrationUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

public class GooglePlusSignupHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SMACxCallBackManager {
    /**
     * True while a resolution screen started with RC_SIGN_IN is showing; cleared when its result
     * arrives or when it fails to start.
     */
    private boolean mIntentInProgress;
    /**
     * Set when sign-in starts and cleared on connection or when the user cancels the resolution;
     * resolvable failures are acted on only while it is set.
     */
    private boolean mSignInClicked;

    private ConnectionResult mConnectionResult;
    private GoogleApiClient mGoogleApiClient;
    private Activity activity;

    /**
     * Request codes that onActivityResult uses to tell the connection-resolution result apart from
     * the token-consent result.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int RC_SIGN_IN_ACCESS_TOKEN = 1;

    private String access_token;
    /**
     * Written by the background token fetch, then read on the UI thread in onPostExecute and later
     * by revokeGplusAccess.
     */
    private boolean gotAccessToken;
    private String accountName;
    private ProfileBean gplusProfile;

    public GooglePlusSignupHelper(Activity activityOnLoginListener){
        activity = activityOnLoginListener;
    }

    /**
     * Does nothing without an activity. Until this runs, mGoogleApiClient is null and
     * onActivityResult returns false. Each call builds a new client.
     */
    public void initGooglePlusLogin(){
        if(activity == null) {
            return;
        }

        mSignInClicked = true;

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mGoogleApiClient.connect();

        if (!mGoogleApiClient.isConnecting()) {
            resolveSignInError();
        }
    }

    /**
     * Opens the Play services screen that can fix the stored failure. If the pending intent can no
     * longer be sent, it clears the in-progress flag and reconnects, so onConnectionFailed runs
     * again with a fresh result.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(activity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(activity == null) {
            return;
        }

        if (mGoogleApiClient == null) {
            return;
        }

        // Resolvable failures are acted on while sign-in is requested, and others are reported as errors.
        // The resolution result comes back through onActivityResult with RC_SIGN_IN.
        if (result.hasResolution()) {
            if (!mIntentInProgress && mSignInClicked) {
                mConnectionResult = result;
                resolveSignInError();
            }
        } else {
            sendError("GooglePlus connection failed: " + result.getErrorCode());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Clearing the flag keeps later resolvable failures from reopening the resolution screen
        // until a new sign-in starts.
        mSignInClicked = false;

        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects whatever the cause of the suspension, so onConnected runs again and fetches
        // the profile again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Runs from onConnected or after the token-consent screen. Any exception from the People API
     * or from the profile mapping becomes an error callback.
     */
    private void getProfileInformation() {
        if(activity == null) {
            return;
        }

        try {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

                gplusProfile = RegistrationUtil.getGooglePlusProfileBean(activity, person);

                // The profile must exist before the task starts, because getAccessToken stores the
                // token into it; the blocking token call runs in the task.
                new GetAccessTokenTask().execute();
            } else {
                sendError("GooglePlus Person information is null");
            }
        } catch (Exception e) {
            e.printStackTrace();

            sendError(e.getMessage());
        }
    }

    /**
     * doInBackground fetches the token on a worker thread. onPostExecute runs on the UI thread and
     * starts sign-up only if a token arrived and a profile exists; getAccessToken has already
     * reported any errors.
     */
    public class GetAccessTokenTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            getAccessToken();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(gotAccessToken) {
                if(activity != null && gplusProfile != null) {
                    RegistrationUtil.performSignup(activity, gplusProfile, RegistrationType.GPLUS);
                }
            }
        }
    }

    /**
     * Blocks on the network, so it must not run on the UI thread. It requests a plus.login token
     * for accountName, so getProfileInformation must run first. If consent is needed, the consent
     * screen opens with RC_SIGN_IN_ACCESS_TOKEN and onActivityResult then reloads the profile,
     * which fetches the token again.
     */
    public void getAccessToken() {
        try {
            String SCOPES = "https://www.googleapis.com/auth/plus.login";
            access_token = GoogleAuthUtil.getToken(
                    activity,
                    accountName,
                    "oauth2:" + SCOPES);

            if(access_token != null) {
                gplusProfile.setAccessToken(access_token);

                gotAccessToken = true;
            }
        } catch (IOException e) {
            sendError(e.getMessage());
        } catch (UserRecoverableAuthException e) {
            if(activity != null) {
                // Supply the result intent to resolve an ongoing or new
                // authorization flow.
                Intent approvalUIIntent = e.getIntent();
                activity.startActivityForResult(approvalUIIntent, RC_SIGN_IN_ACCESS_TOKEN);
            }

            gotAccessToken = false;
        } catch (GoogleAuthException e) {
            sendError(e.getMessage());
        }
    }

    /**
     * Clears the cached token only when one was obtained and the client is still connected;
     * otherwise it does nothing.
     */
    public void revokeGplusAccess() {
        if(activity == null) {
            return;
        }

        if (gotAccessToken) {
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                try {
                    GoogleAuthUtil.clearToken(activity, access_token);
                } catch (Exception e) {
                    sendError(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns true for any request code once the client exists. For RC_SIGN_IN, a cancelled result
     * clears mSignInClicked so a further resolvable failure does not reopen the screen, then the
     * client reconnects. After token consent, the profile reloads if connected; otherwise a
     * reconnect triggers the reload through onConnected.
     */
    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (mGoogleApiClient != null) {
            if (requestCode == RC_SIGN_IN) {
                if (responseCode != Activity.RESULT_OK) {
                    mSignInClicked = false;
                }

                mIntentInProgress = false;

                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }

            if (requestCode == RC_SIGN_IN_ACCESS_TOKEN) {
                if (mGoogleApiClient.isConnected()) {
                    getProfileInformation();
                } else if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Errors reach the activity only if it implements OnRegistrationListener, on its UI thread,
     * also when the token task reports them. Null or empty messages are dropped.
     */
    private void sendError(final String error) {
        if(activity == null) {
            return;
        }

        if(activity instanceof OnRegistrationListener && !TextUtils.isEmpty(error)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnRegistrationListener) activity).onSignUpError(error);
                }
            });
        }
    }
}
