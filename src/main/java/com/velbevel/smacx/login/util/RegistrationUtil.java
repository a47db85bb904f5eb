/*
 * Turns social-login data into a sign-up request and sends it to the login service. Facebook JSON
 * or a Google+ Person is mapped into a ProfileBean. performSignup then copies that profile and the
 * device ids into a RegistrationBean, and startSignup builds the request body and enqueues it with
 * Retrofit. The response reaches the caller's OnRegistrationListener through a SignupHandler,
 * while the offline case calls the listener directly. All methods are static and keep no state
 * between calls.
 */
package com.velbevel.smacx.login.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.velbevel.smacx.login.OnRegistrationListener;
import com.velbevel.smacx.login.ProfileBean;
import com.velbevel.smacx.login.R;
import in.nortavan.registrations.RegistrationBean;
import in.nortavan.registrations.RegistrationType;
import in.nortavan.registrations.UserBean;
import com.velbevel.smacx.login.api.LoginFactory;
import com.velbevel.smacx.login.api.Utils;
import com.velbevel.smacx.login.api.model.Accounts;
import com.velbevel.smacx.login.api.model.LoginResponse;
import com.velbevel.smacx.login.api.model.SignUpRequestBody;
import com.velbevel.smacx.login.signup.SignupHandler;
import com.facebook.AccessToken;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationUtil {
    private static final String TAG = RegistrationUtil.class.getSimpleName();

    /**
     * Routes by type. A null type, or a null context or a profile without an id in the helpers,
     * ends the call with no callback at all.
     */
    public static void performSignup(Context context, ProfileBean profileBean, RegistrationType registrationType) {
        if(registrationType != null) {
            if(registrationType == RegistrationType.FACEBOOK) {
                performFacebookLogin(context, profileBean);
            } else if(registrationType == RegistrationType.GPLUS) {
                performGooglePlusLogin(context, profileBean);
            }
        }
    }

    /**
     * A user name wins; otherwise first and last names are joined with one space, so "Ana" and
     * "Ruiz" give "Ana Ruiz". If either part is missing, no name is set. Null or empty device ids
     * are left unset.
     */
    private static void performFacebookLogin(Context context, ProfileBean profileBean) {
        if(profileBean != null && context != null && profileBean.getId() != null) {
            RegistrationBean registrationBean = new RegistrationBean();
            UserBean userBean = new UserBean();

            registrationBean.setProfileId(profileBean.getId());
            registrationBean.setRegistrationType(RegistrationType.FACEBOOK);

            if(profileBean.getAccessToken() != null) {
                registrationBean.setAccessToken(profileBean.getAccessToken());
            }

            if(profileBean.getProfilePictureUrl() != null) {
                userBean.setProfilePicURL(profileBean.getProfilePictureUrl());
            }

            if(profileBean.getUserName() != null) {
                userBean.setName(profileBean.getUserName());
            } else if(profileBean.getFirstName() != null && profileBean.getLastName() != null) {
                userBean.setName(profileBean.getFirstName() + " " + profileBean.getLastName());
            }

            String deviceMacId = getDeviceMacId(context);
            if(!TextUtils.isEmpty(deviceMacId)) {
                registrationBean.setDeviceMacId(deviceMacId);
            }

            String deviceId = getDeviceUniqueId(context);
            if(!TextUtils.isEmpty(deviceId)) {
                registrationBean.setDeviceId(deviceId);
            }

            registrationBean.setUserBean(userBean);

            startSignup(context, registrationBean);
        }
    }

    /**
     * Same mapping as performFacebookLogin but tagged GPLUS; only the order in which the optional
     * fields are set differs.
     */
    private static void performGooglePlusLogin(Context context, ProfileBean profileBean) {
        if(profileBean != null && context != null && profileBean.getId() != null) {
            RegistrationBean registrationBean = new RegistrationBean();
            UserBean userBean = new UserBean();

            registrationBean.setRegistrationType(RegistrationType.GPLUS);
            registrationBean.setProfileId(profileBean.getId());

            if (profileBean.getProfilePictureUrl() != null) {
                userBean.setProfilePicURL(profileBean.getProfilePictureUrl());
            }

            if (profileBean.getAccessToken() != null) {
                registrationBean.setAccessToken(profileBean.getAccessToken());
            }

            if (profileBean.getUserName() != null) {
                userBean.setName(profileBean.getUserName());
            } else if (profileBean.getFirstName() != null && profileBean.getLastName() != null) {
                userBean.setName(profileBean.getFirstName() + " " + profileBean.getLastName());
            }

            String deviceId = getDeviceUniqueId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                registrationBean.setDeviceId(deviceId);
            }

            String deviceMacId = getDeviceMacId(context);
            if (!TextUtils.isEmpty(deviceMacId)) {
                registrationBean.setDeviceMacId(deviceMacId);
            }

            registrationBean.setUserBean(userBean);

            startSignup(context, registrationBean);
        }
    }

    /**
     * Copies only the fields the Person reports as present, and returns null when the context or
     * the person is null.
     */
    public static ProfileBean getGooglePlusProfileBean(Context context, Person googlePlusPerson) {
        ProfileBean profileBean = null;

        if(context != null && googlePlusPerson != null) {
            profileBean = new ProfileBean();

            if (googlePlusPerson.hasId()) {
                profileBean.setId(googlePlusPerson.getId());
            }

            if (googlePlusPerson.hasUrl()) {
                profileBean.setUserUrl(googlePlusPerson.getUrl());
            }

            if (googlePlusPerson.hasDisplayName()) {
                profileBean.setFullName(googlePlusPerson.getDisplayName());
            }

            if (googlePlusPerson.hasName()) {
                profileBean.setFirstName(googlePlusPerson.getName().getGivenName());
            }

            if (googlePlusPerson.hasBirthday()) {
                profileBean.setBirthday(googlePlusPerson.getBirthday());
            }

            if (googlePlusPerson.hasCurrentLocation()) {
                profileBean.setBirthday(googlePlusPerson.getCurrentLocation());
            }

            if (googlePlusPerson.hasAboutMe()) {
                profileBean.setBio(googlePlusPerson.getAboutMe());
            }

            if (googlePlusPerson.hasImage()) {
                String profileImageUrl = googlePlusPerson.getImage().getUrl();
                // Drops the last two characters and appends "400", so a URL ending "sz=50" becomes
                // one ending "sz=400". A URL shorter than two characters throws here, and
                // getProfileInformation catches and reports that.
                profileImageUrl = profileImageUrl.substring(0, profileImageUrl.length() - 2) + "400";

                profileBean.setProfilePictureUrl(profileImageUrl);

            }
        }

        return profileBean;
    }

    /**
     * Gson maps the JSON keys onto ProfileBean fields, then the token is taken from the
     * AccessToken. The result is null when any argument is null or when parsing throws.
     */
    public static ProfileBean getFacebookProfileBean(Context context, JSONObject jsonObject, AccessToken accessToken) {
        ProfileBean profileBean = null;

        if(context != null && jsonObject != null && accessToken != null) {
            try {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new StringReader(jsonObject.toString()));

                profileBean = gson.fromJson(reader, ProfileBean.class);

                profileBean.setAccessToken(accessToken.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return profileBean;
    }

    /**
     * Returns null for a null context; otherwise returns the MAC from the current Wi-Fi connection
     * info.
     */
    public static String getDeviceMacId(Context context) {
        String deviceMacId = null;

        if(context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            deviceMacId = wifiManager.getConnectionInfo().getMacAddress();
        }

        return deviceMacId;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID and returns null only for a null context or when the lookup
     * throws, since the exception is swallowed.
     */
    public static String getDeviceUniqueId(Context context) {
        String deviceId = null;

        if(context != null) {
            try {
                deviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
        }

        return deviceId;
    }



    /**
     * Without connectivity no request is made: the listener receives the internet error string
     * synchronously on the calling thread.
     */
    private static void startSignup(final Context context, final RegistrationBean registrationBean) {
        if(context != null && registrationBean != null) {
            if(Utils.checkConnectivity(context)) {
                // Created on the calling thread, so results are posted to that thread's Looper;
                // when called from GetAccessTokenTask.onPostExecute, that is the UI thread.
                final SignupHandler signupHandler = new SignupHandler(context);

                SignUpRequestBody signUpRequestBody = new SignUpRequestBody();
                signUpRequestBody.setUserId(registrationBean.getUserBean().getUserId());
                signUpRequestBody.setPushId(registrationBean.getPushId());
                signUpRequestBody.setName(registrationBean.getUserBean().getName());
                signUpRequestBody.setPlatform("ANDROID");

                signUpRequestBody.setMacId(registrationBean.getDeviceMacId());
                signUpRequestBody.setDeviceId(registrationBean.getDeviceId());

                signUpRequestBody.setPhotoUrl(registrationBean.getUserBean().getProfilePicURL());

                // The body carries exactly one account, whose provider is the enum constant's
                // name, such as "GPLUS", with the profile id as uid.
                List<Accounts> accounts = new ArrayList<>();
                Accounts account = new Accounts();
                account.setProvider(registrationBean.getRegistrationType().name());
                account.setUid(registrationBean.getProfileId());
                account.setAccessToken(registrationBean.getAccessToken());

                accounts.add(account);

                signUpRequestBody.setAccounts(accounts);

                LoginFactory loginFactory = new LoginFactory();
                Call<LoginResponse> call = loginFactory.newLoginService().doSignUp(signUpRequestBody);

                // enqueue returns at once, and exactly one of the two callbacks runs later.
                call.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // On a 2xx reply, the server's user id is written into the same UserBean
                        // that was sent, and that bean is posted as the success result.
                        if(response.isSuccessful()) {
                            UserBean userBean = registrationBean.getUserBean();
                            userBean.setUserId(response.body().getUserId());

                            signupHandler.onSuccess(userBean);
                        } else {
                            try {
                                // On a non-2xx reply, the raw error body text becomes the message;
                                // if reading it fails, a fixed message is used instead.
                                signupHandler.onError(response.errorBody().string());
                            } catch (IOException e) {
                                signupHandler.onError("Error in registration.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Transport failures arrive here. The prefixed message includes the
                        // throwable's text, which appears as "null" when the throwable has no
                        // message.
                        signupHandler.onError("Error in registration. Message: " + t.getMessage());
                    }
                });
            } else {
                if(context instanceof OnRegistrationListener) {
                    ((OnRegistrationListener) context).onSignUpError(context.getString(R.string.internet_connection_error));
                }
            }
        }
    }
}
