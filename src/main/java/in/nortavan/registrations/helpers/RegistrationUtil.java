/*
 * Turns a Facebook or Google+ profile into a registration request and starts it on a background
 * thread. The social helpers first build a ProfileBean with getFacebookProfileBean or
 * getGooglePlusProfileBean, then call performSignup, which picks the per-network method by type.
 * Each of those fills a RegistrationBean with the profile id, the token, a UserBean holding name
 * and picture, and the device and push identifiers. startSignup then checks connectivity and runs
 * a SignupThread given a SignupHandler bound to the calling thread.
 */
package in.nortavan.registrations.helpers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.velbevel.bulbultv.R;
import com.facebook.AccessToken;
import com.google.android.gms.plus.model.people.Person;

import in.nortavan.registrations.AppPropertiesUtil;
import in.nortavan.registrations.Constants;
import in.nortavan.registrations.ProfileBean;
import in.nortavan.registrations.RegistrationBean;
import in.nortavan.registrations.RegistrationType;
import in.nortavan.registrations.UserBean;
import in.nortavan.registrations.handlers.SignupHandler;
import in.nortavan.registrations.listeners.OnRegistrationListener;
import in.nortavan.registrations.tasks.SignupThread;

import org.json.JSONObject;

public class RegistrationUtil {
    private static final String TAG = RegistrationUtil.class.getSimpleName();

    public static void performSignup(Context context, ProfileBean profile, RegistrationType
            registrationType) {
        // A null or unhandled type leaves the call with no effect and no callback.
        if (registrationType != null) {
            if (registrationType == RegistrationType.FACEBOOK) {
                performFacebookLogin(context, profile);
            } else if (registrationType == RegistrationType.GPLUS) {
                performGooglePlusLogin(context, profile);
            }
        }
    }

    private static void performFacebookLogin(Context context, ProfileBean profile) {
        // Without a context, a profile or a profile id, no request is built and no listener is
        // told.
        if (profile != null && context != null && profile.getUserId() != null) {

            // A fresh request and user bean are built per signup, so nothing carries over between
            // attempts.
            RegistrationBean registrationBean = new RegistrationBean();
            UserBean userBean = new UserBean();

            registrationBean.setProfileId(profile.getUserId());
            registrationBean.setRegistrationType(RegistrationType.FACEBOOK);
            if (profile.getAccessToken() != null) {
                registrationBean.setAccessToken(profile.getAccessToken());
            }
            if (profile.getProfilePictureUrl() != null) {
                userBean.setProfilePicURL(profile.getProfilePictureUrl());
            }
            // The display name is preferred; otherwise first and last name are joined with one
            // space, and if either is missing the name stays unset.
            if (profile.getUserName() != null) {
                userBean.setName(profile.getUserName());
            } else if (profile.getFirstName() != null && profile.getLastName() != null) {
                userBean.setName(profile.getFirstName() + " " + profile.getLastName());
            }

            // Identifiers that come back null or empty are left unset rather than stored as empty
            // values.
            String deviceId = getDeviceMacId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                registrationBean.setDeviceMacId(deviceId);
            }
            String uniqueId = getDeviceUniqueId(context);
            if (!TextUtils.isEmpty(uniqueId)) {
                registrationBean.setDeviceId(uniqueId);
            }
            String gcmId = AppPropertiesUtil.getGCMID(context);
            if (!TextUtils.isEmpty(gcmId)) {
                registrationBean.setPushId(gcmId);
            }
            registrationBean.setUserBean(userBean);
            startSignup(context, registrationBean);
        }
    }

    /**
     * Builds the same request as the Facebook path and differs only in the registration type it
     * sets.
     */
    private static void performGooglePlusLogin(Context context, ProfileBean profile) {
        if (profile != null && context != null && profile.getUserId() != null) {

            RegistrationBean registrationBean = new RegistrationBean();
            UserBean userBean = new UserBean();
            registrationBean.setRegistrationType(RegistrationType.GPLUS);
            registrationBean.setProfileId(profile.getUserId());
            if (profile.getProfilePictureUrl() != null) {
                userBean.setProfilePicURL(profile.getProfilePictureUrl());
            }
            if (profile.getAccessToken() != null) {
                registrationBean.setAccessToken(profile.getAccessToken());
            }

            if (profile.getUserName() != null) {
                userBean.setName(profile.getUserName());
            } else if (profile.getFirstName() != null && profile.getLastName() != null) {
                userBean.setName(profile.getFirstName() + " " + profile.getLastName());
            }
            String uniqueId = getDeviceUniqueId(context);
            if (!TextUtils.isEmpty(uniqueId)) {
                registrationBean.setDeviceId(uniqueId);
            }
            String deviceId = getDeviceMacId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                registrationBean.setDeviceMacId(deviceId);
            }
            String gcmId = AppPropertiesUtil.getGCMID(context);
            if (!TextUtils.isEmpty(gcmId)) {
                registrationBean.setPushId(gcmId);
            }
            registrationBean.setUserBean(userBean);
            startSignup(context, registrationBean);
        }
    }

    /**
     * Returns null when the context or person is null; otherwise it copies only the fields the
     * Person reports as present.
     */
    public static ProfileBean getGooglePlusProfileBean(Context context, Person currentPerson) {
        ProfileBean profileBean = null;

        if (context != null && currentPerson != null) {
            profileBean = new ProfileBean();
            if (currentPerson.hasId()) {
                profileBean.setUserId(currentPerson.getId());
            }
            if (currentPerson.hasUrl()) {
                profileBean.setUserUrl(currentPerson.getUrl());
            }
            if (currentPerson.hasDisplayName()) {
                profileBean.setFullName(currentPerson.getDisplayName());
            }
            if (currentPerson.hasName()) {
                // Only the given name is copied from the Person's name.
                profileBean.setFirstName(currentPerson.getName().getGivenName());
            }
            if (currentPerson.hasBirthday()) {
                profileBean.setBirthday(currentPerson.getBirthday());
            }
            if (currentPerson.hasCurrentLocation()) {
                profileBean.setLocation(currentPerson.getCurrentLocation());
            }

            if (currentPerson.hasAboutMe()) {
                profileBean.setBio(currentPerson.getAboutMe());
            }
            if (currentPerson.hasImage()) {
                // The last two characters of the image URL are replaced by 400, so a URL ending in
                // 50 ends in 400 instead; a URL shorter than two characters makes substring throw.
                String personPhotoUrl = currentPerson.getImage().getUrl();
                // Changing the dimensions of Google+ profile picture

                personPhotoUrl = personPhotoUrl.substring(0,
                        personPhotoUrl.length() - 2)
                        + "400";

                profileBean.setProfilePictureUrl(personPhotoUrl);
            }

        }
        return profileBean;
    }

    public static ProfileBean getFacebookProfileBean(Context context, JSONObject jsonObject, AccessToken accessToken) {
        ProfileBean profileBean = null;

        // All three inputs are needed; otherwise null is returned, which performFacebookLogin then
        // ignores.
        if (context != null && jsonObject != null && accessToken != null) {
            profileBean = new ProfileBean();

            try {
                // The token is stored first, so it stays set even when a later field fails to
                // parse.
                profileBean.setAccessToken(accessToken.getToken());
                String fbUserId;
                String fbName;
                String fbFirstName;
                String fbLastName;
                String fbImageUrl;

                // Each key is optional; a missing one leaves that field unset in the bean.
                if (jsonObject.has("id")) {
                    fbUserId = jsonObject.getString("id");
                    profileBean.setUserId(fbUserId);
                }
                if (jsonObject.has("first_name")) {
                    fbFirstName = jsonObject.getString("first_name");
                    profileBean.setFirstName(fbFirstName);
                }
                if (jsonObject.has("name")) {
                    fbName = jsonObject.getString("name");
                    profileBean.setFullName(fbName);
                }
                if (jsonObject.has("last_name")) {
                    fbLastName = jsonObject.getString("last_name");
                    profileBean.setLastName(fbLastName);
                }
                // The picture URL is nested as picture.data.url. A missing level just leaves it
                // unset, while a picture or data value that is not an object throws and ends
                // parsing, keeping the fields set before it.
                if (jsonObject.has("picture")) {
                    JSONObject picture = jsonObject.getJSONObject("picture");
                    if (picture.has("data")) {
                        JSONObject data = picture.getJSONObject("data");
                        if (data.has("url")) {
                            fbImageUrl = data.getString("url");
                            profileBean.setProfilePictureUrl(fbImageUrl);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return profileBean;
    }

    /**
     * Reads the MAC address of the current Wi-Fi connection; returns null when the context is
     * null.
     */
    public static String getDeviceMacId(Context context) {
        String macId = null;
        if (context != null) {
            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macId = wifiInf.getMacAddress();
        }
        return macId;
    }

    public static String getDeviceUniqueId(Context context) {
        // Returns the ANDROID_ID setting, or null when the context is null or the lookup throws.
        String uniqueId = null;
        if (context != null) {
            try {
                uniqueId = "" + Settings.Secure.getString(context
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // leave the id unset when it cannot be read
            }
        }
        return uniqueId;
    }

    /**
     * Signup starts only when Constants.checkConnectivity passes; otherwise a listener context
     * gets the network_error string instead.
     */
    private static void startSignup(Context context, RegistrationBean registrationBean) {
        if (context != null && registrationBean != null) {
            if (Constants.checkConnectivity(context)) {
                // The no-argument Handler constructor binds the handler to the looper of the
                // thread calling startSignup, so results are handled on that thread, which must
                // have a looper.
                SignupHandler signupHandler = new SignupHandler(context);
                new SignupThread(context, signupHandler, registrationBean).start();
            } else {
                if (context instanceof OnRegistrationListener) {
                    ((OnRegistrationListener) context).onSignupError(context.getString(R.string.network_error));
                }
            }
        }
    }
}
