/*
 * Starts a Facebook or Google Plus signup for one activity and routes that activity's results back
 * to the helper it started. performSignup builds a new helper for each request and records its
 * type as the active one. onActivityResult then uses that type to choose which helper gets the
 * result.
 */
package in.nortavan.registrations;

import android.app.Activity;
import android.content.Intent;

import in.nortavan.registrations.helpers.FacebookSignupHelper;
import in.nortavan.registrations.helpers.GooglePlusSignupHelper;

/**
 * SignupManager allows for signup via Facebook, Google Plus
 */
public class SignupManager implements SMACxCallBackManager {

    private FacebookSignupHelper facebookHelper;
    private GooglePlusSignupHelper gPlusHelper;
    private RegistrationType activeSignupType;
    private Activity activity;

    /**
     * The activity may be null; in that case performSignup does nothing.
     */
    public SignupManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null type does nothing, and each call replaces any earlier helper of the same type.
     */
    public void performSignup(RegistrationType signupType) {
        if ((signupType != null) && (activity != null)) {
            if (signupType == RegistrationType.FACEBOOK) {
                facebookHelper = new FacebookSignupHelper(activity);
                // Recorded so that onActivityResult sends later results to the Facebook helper
                // rather than to a Google Plus helper built earlier.
                activeSignupType = signupType;
                facebookHelper.initFacebookLogin();
            } else if (signupType == RegistrationType.GPLUS) {
                gPlusHelper = new GooglePlusSignupHelper(activity);
                activeSignupType = signupType;
                gPlusHelper.initGooglePlusLogin();
            }
        }
    }

    /*
     * On activity result.
     * @see
     * android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)  {

        // Each result goes to only one helper: the one for the most recently started signup.
        if( activeSignupType == RegistrationType.FACEBOOK && facebookHelper != null ){
            facebookHelper.onActivityResult(requestCode, resultCode, data);
            return true;
        } else if(gPlusHelper != null)  {
            gPlusHelper.onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;
    }
}
