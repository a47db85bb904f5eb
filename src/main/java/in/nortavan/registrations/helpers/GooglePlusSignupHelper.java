/*
 * Signs a user in through Google+ and turns the result into a signup. initGooglePlusLogin builds
 * and connects a GoogleApiClient; failures with a resolution open the resolution UI, whose result
 * must come back through onActivityResult to reconnect. Once connected, the current person becomes
 * a ProfileBean and GetAccessTokenTask fetches an OAuth token off the main thread. onPostExecute
 * then starts the signup through RegistrationUtil. The flags mSignInClicked, mIntentInProgress and
 * gotAccessToken are shared across these callbacks and decide whether a resolution is shown and
 * whether signup runs.
 */
package in.nortavan.registrations.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import in.nortavan.registrations.ProfileBean;
import in.nortavan.registrations.RegistrationType;
import in.nortavan.registrations.SMACxCallBackManager;
import in.nortavan.registrations.listeners.OnRegistrationListener;

import java.io.IOException;

/**
 * Util class to handle GooglePlus login stuffs.
 */
public class GooglePlusSignupHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SMACxCallBackManager {

    /**
     * Request codes for the sign-in resolution and for the token consent screen; onActivityResult
     * tells the two flows apart by them.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int RC_SIGN_IN_ACCESS_TOKEN = 1;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity is open, so a further connection failure does not launch a
     * second one.
     */
    private boolean mIntentInProgress;
    /**
     * Set by initGooglePlusLogin and cleared on connection or when a resolution returns without
     * RESULT_OK; failures open the resolution UI only while it is set.
     */
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;
    private Activity activity;
    private ProfileBean gplusProfile;
    private String access_token;
    private String accountName;
    /**
     * Set once a token is stored in the profile; onPostExecute starts signup only when it is true,
     * and revokeGplusAccess clears a token only when it is true.
     */
    private boolean gotAccessToken;

    /*
        Constructor to set the calling activity
        @param activity Calling activity
     */
    public GooglePlusSignupHelper(Activity activity) {
        this.activity = activity;
    }

    /*
        Function to initiate google plus login
     */
    public void initGooglePlusLogin() {
        if (activity == null) {
            return;
        }
        mSignInClicked = true;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        // connect() is asynchronous; if the client is not connecting right afterwards, the last
        // stored failure is resolved directly, which does nothing when no failure with a
        // resolution was stored.
        if (!mGoogleApiClient.isConnecting()) {
            resolveSignInError();
        }
    }

    /**
     * Function to resolve signin errors
     */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(activity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Failures with a resolution open the resolution UI while sign-in is requested and no
     * resolution is already showing, and its result returns as RC_SIGN_IN.
     * Failures without one are not reported to the listener.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
        if (activity != null && mGoogleApiClient != null && result.hasResolution()
                && mSignInClicked && !mIntentInProgress) {
            try {
                mIntentInProgress = true;
                result.startResolutionForResult(activity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }

        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        mSignInClicked = false;
        // Get user's information
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


    /**
     * Fetches the current user's profile and then requests an access token
     */
    @SuppressWarnings("deprecation")
    private void getProfileInformation() {
        if (activity != null) {
            try {
                // Reading the person and account needs a connected client; any exception here,
                // including one from reshaping the photo URL, is reported through sendError.
                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

                    Person currentPerson = Plus.PeopleApi
                            .getCurrentPerson(mGoogleApiClient);

                    accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    gplusProfile = RegistrationUtil.getGooglePlusProfileBean(activity,
                            currentPerson);
                    // The token is fetched in a background task because GoogleAuthUtil.getToken
                    // blocks on the network and must not run on the main thread.
                    new GetAccessTokenTask().execute();

                } else {
                    sendError("GooglePlus Person information is null");
                }

            } catch (Exception e) {
                e.printStackTrace();
                sendError(e.getMessage());
            }
        }
    }

    public void getAccessToken() {
        try {
            String SCOPES = "https://www.googleapis.com/auth/plus.login";
            access_token = GoogleAuthUtil
                    .getToken(activity, accountName, "oauth2:"
                            + SCOPES);
            if (access_token != null) {
                gplusProfile.setAccessToken
                        (access_token);
                gotAccessToken = true;
            }
        } catch (IOException e) {
            sendError(e.getMessage());
        } catch (UserRecoverableAuthException e) {
            // The user must grant access first. The consent screen is started with
            // RC_SIGN_IN_ACCESS_TOKEN, and onActivityResult fetches the profile and token again
            // once it returns while connected.
            if (activity != null) {
                Intent recover = e.getIntent();
                activity.startActivityForResult
                        (recover, RC_SIGN_IN_ACCESS_TOKEN);
            }
            gotAccessToken = false;
        } catch (GoogleAuthException e) {
            sendError(e.getMessage());
        }
    }

    public void revokeGplusAccess() {
        if (activity != null && gotAccessToken && mGoogleApiClient != null && mGoogleApiClient
                .isConnected()) {
            try {
                GoogleAuthUtil.clearToken(activity, access_token);
            } catch (Exception e) {
                sendError(e.getMessage());
            }
        }
    }


    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {

        // Returns true for any request code once a client has been built, and false before
        // initGooglePlusLogin has run.
        if (mGoogleApiClient != null) {
            if (requestCode == RC_SIGN_IN) {
                // A cancelled resolution clears mSignInClicked, so if the reconnect below fails
                // again it does not reopen the resolution UI.
                if (responseCode != Activity.RESULT_OK) {
                    mSignInClicked = false;
                }

                mIntentInProgress = false;

                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }
            if (requestCode == RC_SIGN_IN_ACCESS_TOKEN) {
                // After consent, a connected client goes straight back to fetching the profile and
                // token; otherwise reconnecting leads there through onConnected.
                if (!mGoogleApiClient.isConnected()) {
                    if (!mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                } else {
                    getProfileInformation();
                }

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null or empty messages are dropped without a callback. Errors reach the activity on its UI
     * thread, also when the token task reports them.
     */
    private void sendError(final String error) {
        if (activity != null && activity instanceof OnRegistrationListener &&!TextUtils.isEmpty
                (error)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnRegistrationListener) activity).onSignupError(error);
                }
            });
        }
    }

    public class GetAccessTokenTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            getAccessToken();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the token attempt; when consent was needed
            // gotAccessToken is false, and signup waits for the retry from onActivityResult.
            if (gotAccessToken) {
                if (activity != null && gplusProfile != null) {

                    RegistrationUtil.performSignup(activity,gplusProfile, RegistrationType
                            .GPLUS);
                }
            }

        }
    }

}
