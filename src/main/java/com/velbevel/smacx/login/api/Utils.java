/*
 * Stateless static helpers for the login screens. They cover network and device lookups, input
 * checks for phone numbers, emails and passwords, and mapping a Facebook Graph response into a
 * ProfileBean. Most of the lookups catch their own errors and return false or null instead.
 */
package com.velbevel.smacx.login.api;

import android.content.Context;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.velbevel.smacx.login.ProfileBean;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

    public static boolean checkConnectivity(Context context) {
        boolean connected = false;
        // Any exception, such as a missing connectivity service, is printed and the method reports
        // not connected; having no active network also gives false.
        try {

            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                connected = info.isConnected();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    public static final boolean isValidMobileNumber(CharSequence target) {
        // All four tests must pass: the PHONE pattern, not letters only, and a length from 6 to
        // 13. For example, 98765 fails because its length is 5.
        return Patterns.PHONE.matcher(target).matches()
                && !Pattern.matches("[a-zA-Z]+", target)
                && target.length() >= 6
                && target.length() <= 13;
    }

    public static boolean isValidPassword(String password) {
        // Lengths from 6 to 15 inclusive pass, so abc12 (length 5) fails, and null fails without
        // throwing.
        return password != null && password.length() >= 6
                && password.length() <= 15;
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target)
                .matches();
    }

    public static String getCountryName(Context context) {
        String countryCode = "";
        new Geocoder(context, Locale.getDefault());
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Gives the network's ISO country code rather than a display name, or an empty string
            // when there is no telephony service.
            countryCode = telephonyManager.getNetworkCountryIso();
        }

        return countryCode;
    }

    public static String getDeviceUniqueId(Context context) {
        String deviceId = null;
        if (context != null) {
            try {
                // The empty-string prefix turns a null lookup result into the text null; a null
                // context or a thrown exception leaves deviceId null.
                deviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return deviceId;
    }

    public static ProfileBean getFacebookProfileBean(Context context, JSONObject facebookApiResponse, AccessToken accessToken) {
        ProfileBean profileBean = null;
        if (context != null && facebookApiResponse != null && accessToken != null) {
            try {

                Gson gson = new Gson();
                // The JSONObject is turned into text and parsed by Gson so its keys fill the
                // ProfileBean fields; any error is printed and null is returned.
                JsonReader reader = new JsonReader(new StringReader(facebookApiResponse.toString()));
                profileBean = gson.fromJson(reader, ProfileBean.class);
                profileBean.setAccessToken(accessToken.getToken());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return profileBean;
    }
}
