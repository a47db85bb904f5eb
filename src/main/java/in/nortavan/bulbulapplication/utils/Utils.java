/*
 * Static helpers shared across the app, most of them reading or clearing session state kept in
 * shared preferences through NortavanUtils and LoginHelper. isLogedin and logOut are two sides of
 * one rule: signed-in state is the USER_NAME preference, and logOut wipes it along with role,
 * school, class, kid profile and push tags. The two getCommonUserDetails variants turn that same
 * stored state into analytics parameters keyed by role. Network responses pass through a chain of
 * checkSuccess overloads (throwable, then Retrofit Response, then CommonResponse), each narrowing
 * the input and showing a toast on failure. The rest are stateless formatting, connectivity and
 * image-option helpers.
 */
package in.nortavan.bulbulapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.onesignal.OneSignal;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.activity.BaseActivity;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.service.DownloadService;
import in.nortavan.rest.CommonResponse;
import in.nortavan.utils.NortavanUtils;

import java.io.File;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class Utils {

    /**
     * Shared static view references; no method in this class reads or assigns them, so their
     * lifetime is up to whoever sets them.
     */
    public static ImageView profileImage;
    public static TextView name;

    private static String TAG = "Utils";

    /**
     * Signed-in state rests only on the USER_NAME preference being non-null and non-empty; logOut
     * overwrites that key with null, after which this returns false.
     */
    public static boolean isLogedin(Context mContext) {
        String userName = NortavanUtils.getInstance().getFromSharedPreference(mContext, "USER_NAME");
        if (TextUtils.isEmpty(userName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the stored credentials in LoginHelper's store, then the app preferences, the
     * notification table and the push tags; afterwards isLogedin reports false and
     * getCommonUserDetails reports the not-signed-in role.
     */
    public static void logOut(Context mContext) {

        LoginHelper helper = new LoginHelper(mContext);
        helper.saveString("user_name", null);
        helper.saveString("user_id", null);
        helper.saveString("user_profile_pic", null);
        helper.saveString("PASSWORD", null);


        // Role 1 is the value getCommonUserDetails maps to "NonSignedInUser", and also the default
        // it reads when no role is stored.
        NortavanUtils.getInstance().saveToInt(mContext, "USER_ROLE", 1);
        NortavanUtils.getInstance().saveToSharedPreference(mContext, "SCHOOL_LOGO", null);
        NortavanUtils.getInstance().saveToSharedPreference(mContext, "SCHOOL_WATER_MARK", null);
        NortavanUtils.getInstance().saveToSharedPreference(mContext, "USER_NAME", null);

        //Delete all the noticifactions from db.
        DbManager.getInstance(mContext).deleteNotifications();

        NortavanUtils.getInstance().saveToSharedPreference(mContext, "class_id", null);
        NortavanUtils.getInstance().saveToSharedPreference(mContext, "pref_learning_class", null);
        NortavanUtils.getInstance().saveObjectToPreferences(mContext, "selected_kids_profile", null);
        NortavanUtils.getInstance().saveBoolean(mContext, "user_purchased", false);

        // Every user-specific tag is sent as an empty string; only APP_VERSION carries a value.
        JSONObject tags = new JSONObject();
        try {
            tags.put("LOGIN_USER_ID", "");
            tags.put("LOGIN_USER_TYPE", "");
            tags.put("SCHOOL_CODE", "");
            tags.put("BRANCH_CODE", "");
            tags.put("CLASS_ID", "");
            tags.put("APP_VERSION", "1.7.5");
            tags.put("USER_PHONE_NUMBER", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ONE_SIGNAL_TAGS", tags.toString());
        OneSignal.sendTags(tags);
    }

    /**
     * The path nests "/storage/emulated/0", the app_name string and the id under the app's
     * external files directory, e.g. id 42 gives
     * "<externalFilesDir>/storage/emulated/0/<app_name>/42". The id must be non-null since
     * toString is called on it.
     */
    public static String getFilePath(Context context, Long id) {
        String filename = context.getExternalFilesDir(null) + "/storage/emulated/0" + File.separator
                + context.getResources().getString(R.string.app_name);
        return filename + "/" + id.toString();
    }

    /**
     * One placeholder drawable serves as loading stub, empty-URI image and failure image, and
     * loaded images are cached both in memory and on disk.
     */
    public static DisplayImageOptions getDisplayImageOption(int placeHolderImg) {
        // @formatter:off
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(placeHolderImg)
                .showImageForEmptyUri(placeHolderImg).showImageOnFail(placeHolderImg).cacheInMemory().cacheOnDisc()
                .build();
        // @formatter:on
        return options;
    }

    /**
     * A network that is still connecting counts as available; no active network at all yields
     * false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when there is no active or connecting network, otherwise the type constant
     * reported by the active NetworkInfo.
     */
    public static int getConnectivityType(Context mContext) {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return 0;
        }
        return netInfo.getType();
    }


    /**
     * Each character is drawn independently and uniformly from the nine digits 1 to 9, so '0'
     * never appears; size 4 might give "7315", size 0 gives "", and a negative size fails when the
     * char array is created.
     */
    public static String getRandomString(int sizeOfRandomString) {
        String ALLOWED_CHARACTERS = "123456789";

        List<Integer> stringVal = new ArrayList<>();
        List<Character> stringVal1 = new ArrayList<>();
        Random random = new SecureRandom();
        char[] otp = new char[sizeOfRandomString];
        for (int i = 0; i < otp.length; i++) {
            otp[i] = ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length()));
            stringVal.add((int) otp[i]);
        }
        return new String(otp);

    }

    public static String getYouTubeImagePath(String vimeo) {
        return "https://img.youtube.com/vi/" + vimeo + "/maxresdefault.jpg";
    }

    public static String getImagePath(int resourse) {
        return "drawable://" + resourse;
    }


    public static boolean isTv(Context context) {
        return true;
    }

    /**
     * The screen name is logged as the Facebook app event name itself, with no parameters.
     */
    public static void setAnalyticsText(Context context, String screenName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(screenName);
    }

    /**
     * Same as setAnalyticsText but attaches the bundle as event parameters.
     */
    public static void setAnalyticsBundleParameters(Context context, String eventName, Bundle bundle) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName, bundle);
    }

    public static void sendScreenForAnalytics(String logString) {
    }

    /**
     * Builds a fresh Bundle of analytics fields from stored preferences. Role decides which keys
     * appear: role 1 gets only Role, roles 3 and 2 also get each non-empty school, branch, kid,
     * class, email/phone and user name value, and any other role yields an empty bundle. Example:
     * role 2 with SCHOOL_CODE "S1" and no stored kid profile gives Role=PARENT and SchoolCode=S1
     * only.
     */
    public static Bundle getCommonUserDetails(Context context) {

        Integer role = NortavanUtils.getInstance().getSharedPreference(context).getInt("USER_ROLE", 1);
        String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(context, "SCHOOL_CODE");
        String branchCode = NortavanUtils.getInstance().getFromSharedPreference(context, "branch_id");
        String emailPhoneFetchValue = NortavanUtils.getInstance().getFromSharedPreference(context, "USER_ID");

        String userName = NortavanUtils.getInstance().getFromSharedPreference(context, "USER_NAME");

        LoginHelper helper = new LoginHelper(context);
        String storedUserId = helper.getString("user_id", "");

        String classId = NortavanUtils.getInstance().getFromSharedPreference(context, "class_id");
        String classValue = NortavanUtils.getInstance().getFromSharedPreference(context, "pref_learning_class");

        // When no kid profile is read back, the kid fields stay empty strings and the checks below
        // skip them.
        KidProfileResponseNew.KidsProfile profile = NortavanUtils.getInstance().getObjectFromPreferences(context, "selected_kids_profile", KidProfileResponseNew.KidsProfile.class);
        String kidId = "";
        String kidName = "";
        String kidClassName = "";
        if (profile != null) {
            kidId = profile.getKid_id();
            kidName = profile.getName();
            kidClassName = profile.getKid_class();
        }
        Bundle bundle = new Bundle();
        // Role 1: not signed in, 3: school, 2: parent
        if (role == 1) {
            bundle.putString("Role", "NonSignedInUser");
        } else if (role == 3) {
            bundle.putString("Role", "SCHOOL");
            if (schoolCode != null && !TextUtils.isEmpty(schoolCode)) {
                bundle.putString("SchoolCode", schoolCode);
            }
            if (branchCode != null && !TextUtils.isEmpty(branchCode)) {
                bundle.putString("BranchCode", branchCode);
            }
            if (kidName != null && !TextUtils.isEmpty(kidName)) {
                bundle.putString("KidName", kidName);
            }
            // The school role takes ClassName from the learning-class preference, whereas the
            // parent branch below takes it from the selected kid's profile.
            if (classValue != null && !TextUtils.isEmpty(classValue)) {
                bundle.putString("ClassName", classValue);
            }
            if (emailPhoneFetchValue != null && !TextUtils.isEmpty(emailPhoneFetchValue)) {
                bundle.putString("EmailOrPhone", emailPhoneFetchValue);
            }
            if (userName != null && !TextUtils.isEmpty(userName)) {
                bundle.putString("Username", userName);
            }
        } else if (role == 2) {
            bundle.putString("Role", "PARENT");
            if (schoolCode != null && !TextUtils.isEmpty(schoolCode)) {
                bundle.putString("SchoolCode", schoolCode);
            }
            if (branchCode != null && !TextUtils.isEmpty(branchCode)) {
                bundle.putString("BranchCode", branchCode);
            }
            if (kidName != null && !TextUtils.isEmpty(kidName)) {
                bundle.putString("KidName", kidName);
            }
            if (kidClassName != null && !TextUtils.isEmpty(kidClassName)) {
                bundle.putString("ClassName", kidClassName);
            }
            if (emailPhoneFetchValue != null && !TextUtils.isEmpty(emailPhoneFetchValue)) {
                bundle.putString("EmailOrPhone", emailPhoneFetchValue);
            }
            if (userName != null && !TextUtils.isEmpty(userName)) {
                bundle.putString("Username", userName);
            }
        }

        return bundle;
    }

    /**
     * Same rules as getCommonUserDetails, but the keys are written into the caller's bundle, which
     * must be non-null, and that same instance is returned. Keys that are skipped here keep
     * whatever the caller already put in, so a stale ClassName survives when the stored class is
     * empty.
     */
    public static Bundle getCommonUserDetailsFromBundle(Context context, Bundle bundle) {

        Integer role = NortavanUtils.getInstance().getSharedPreference(context).getInt("USER_ROLE", 1);
        String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(context, "SCHOOL_CODE");
        String branchCode = NortavanUtils.getInstance().getFromSharedPreference(context, "branch_id");
        String emailPhoneFetchValue = NortavanUtils.getInstance().getFromSharedPreference(context, "USER_ID");

        String userName = NortavanUtils.getInstance().getFromSharedPreference(context, "USER_NAME");

        LoginHelper helper = new LoginHelper(context);
        String storedUserId = helper.getString("user_id", "");

        String classId = NortavanUtils.getInstance().getFromSharedPreference(context, "class_id");
        String classValue = NortavanUtils.getInstance().getFromSharedPreference(context, "pref_learning_class");

        KidProfileResponseNew.KidsProfile profile = NortavanUtils.getInstance().getObjectFromPreferences(context, "selected_kids_profile", KidProfileResponseNew.KidsProfile.class);
        String kidId = "";
        String kidName = "";
        String kidClassName = "";
        if (profile != null) {
            kidId = profile.getKid_id();
            kidName = profile.getName();
            kidClassName = profile.getKid_class();
        }

        // Role 1: not signed in, 3: school, 2: parent
        if (role == 1) {
            bundle.putString("Role", "NonSignedInUser");
        } else if (role == 3) {
            bundle.putString("Role", "SCHOOL");
            if (schoolCode != null && !TextUtils.isEmpty(schoolCode)) {
                bundle.putString("SchoolCode", schoolCode);
            }
            if (branchCode != null && !TextUtils.isEmpty(branchCode)) {
                bundle.putString("BranchCode", branchCode);
            }
            if (kidName != null && !TextUtils.isEmpty(kidName)) {
                bundle.putString("KidName", kidName);
            }
            if (classValue != null && !TextUtils.isEmpty(classValue)) {
                bundle.putString("ClassName", classValue);
            }
            if (emailPhoneFetchValue != null && !TextUtils.isEmpty(emailPhoneFetchValue)) {
                bundle.putString("EmailOrPhone", emailPhoneFetchValue);
            }
            if (userName != null && !TextUtils.isEmpty(userName)) {
                bundle.putString("Username", userName);
            }
        } else if (role == 2) {
            bundle.putString("Role", "PARENT");
            if (schoolCode != null && !TextUtils.isEmpty(schoolCode)) {
                bundle.putString("SchoolCode", schoolCode);
            }
            if (branchCode != null && !TextUtils.isEmpty(branchCode)) {
                bundle.putString("BranchCode", branchCode);
            }
            if (kidName != null && !TextUtils.isEmpty(kidName)) {
                bundle.putString("KidName", kidName);
            }
            if (kidClassName != null && !TextUtils.isEmpty(kidClassName)) {
                bundle.putString("ClassName", kidClassName);
            }
            if (emailPhoneFetchValue != null && !TextUtils.isEmpty(emailPhoneFetchValue)) {
                bundle.putString("EmailOrPhone", emailPhoneFetchValue);
            }
            if (userName != null && !TextUtils.isEmpty(userName)) {
                bundle.putString("Username", userName);
            }
        }

        return bundle;
    }

    /**
     * Only warns: a toast appears when favourites are queued for download and the free internal
     * memory figure is below 200; nothing is returned and no download is stopped.
     */
    public static void isSpaceAvailable(Activity context) {
        List<Favourite> favourites = DbManager.getInstance(context).getFavouritesToDownload();
        long size = NortavanUtils.getInstance().getAvailableInternalMemorySize();
        if (favourites != null && !favourites.isEmpty() && size < 200) {
            Toast.makeText(context, "No enough space to download offline videos.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts DownloadService with an explicit ACTION_SYNC intent; calling again while it runs
     * delivers another start command to the same service instance.
     */
    public static void startDownload(Context context) {
        Intent service = new Intent(Intent.ACTION_SYNC, null, context, DownloadService.class);
        context.startService(service);
    }

    /**
     * An UnknownHostException shows the network-error toast and fails at once, but only while the
     * activity is alive. Any other throwable, or a finishing activity, falls through to the
     * response check, which treats a null response as a generic failure and suppresses its toast
     * too if the activity is finishing.
     */
    public static boolean checkSuccess(Activity activity, Response<CommonResponse> response, Throwable t) {
        if (t instanceof UnknownHostException && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        return checkSuccess(activity, response);
    }

    /**
     * A successful response uses its body; an error response has its error body parsed as
     * CommonResponse so the server's own message can be shown. A parse failure, a missing error
     * body or an empty success body all leave null, which the next overload reports as "Please try
     * again.".
     */
    public static boolean checkSuccess(Activity activity, Response<CommonResponse> response) {
        CommonResponse commonResponse = null;
        if (response != null && response.isSuccessful()) {
            commonResponse = response.body();
        } else if (response != null) {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    commonResponse = new Gson().fromJson(errorBody.charStream(), CommonResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return checkSuccess(activity, commonResponse);
    }

    /**
     * Success is a message of "sent" in any letter case or a status code of 200, checked in that
     * order. Otherwise the message comes from err.subMessage.error; any exception while reading
     * that chain, or an empty result, keeps the default text. The toast is skipped for a finishing
     * activity, but false is still returned.
     */
    private static boolean checkSuccess(Activity activity, CommonResponse response) {

        if (response != null) {
            if ("sent".equalsIgnoreCase(response.getMessage())) {
                return true;
            } else if (response.getStatusCode() == 200) {
                return true;
            } else {
                String message = "Please try again.";
                try {
                    message = response.getErr().getSubMessage().getError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(message)) {
                    message = "Please try again.";
                }
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        } else {
            String message = "Please try again.";
            if (!activity.isFinishing()) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Splits the milliseconds into whole days, hours, minutes and seconds, dropping leftover
     * milliseconds. Days appear only when non-zero: 3,723,000 ms gives "01:02:03", while
     * 90,061,000 ms (one day plus 1 h 1 min 1 s) gives "01:01:01:01". daysInMilli is 86,400,000,
     * which still fits in an int.
     */
    public static String getSessionTime(long millis) {
        long diff = millis;
        int secondsInMilli = 1000;
        int minutesInMilli = secondsInMilli * 60;
        int hoursInMilli = minutesInMilli * 60;
        int daysInMilli = hoursInMilli * 24;
        int elapsedDays = (int) (diff / daysInMilli);
        diff = diff % daysInMilli;
        int elapsedHours = (int) (diff / hoursInMilli);
        diff = diff % hoursInMilli;
        int elapsedMinutes = (int) (diff / minutesInMilli);
        diff = diff % minutesInMilli;
        int elapsedSeconds = (int) (diff / secondsInMilli);
        String time = "";
        if (elapsedDays > 0) {
            time = String.format("%02d:%02d:%02d:%02d", elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);
        } else {
            time = String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
        }
        return time;
    }

    /**
     * Makes the keyboard's Done action or a hardware Enter press hide the keyboard and click the
     * view with submitViewId, which must exist in the activity's layout, since findViewById's
     * result is clicked directly.
     */
    public static void addKeyPadDoneClickListener(final BaseActivity activity, final int submitViewId, final EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter press arrives as a down and then an up event; returning true
                // for the non-down event consumes it without submitting, so one keypress clicks
                // the submit view once.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // A null event means the action came from the soft keyboard, so only actionId is
                // checked in that case.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.dismissKeyBoard(editText);
                    activity.findViewById(submitViewId).performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Maps the characters '1' to '9' to their English words; any other character, '0' included,
     * returns null. getRandomString only emits characters this method maps.
     */
    public static String getStringFromNumber(char number) {

        String finalValue = null;

        switch (number) {

            case '1':
                finalValue = "One";
                break;
            case '2':
                finalValue = "Two";
                break;
            case '3':
                finalValue = "Three";
                break;
            case '4':
                finalValue = "Four";
                break;
            case '5':
                finalValue = "Five";
                break;
            case '6':
                finalValue = "Six";
                break;
            case '7':
                finalValue = "Seven";
                break;
            case '8':
                finalValue = "Eight";
                break;
            case '9':
                finalValue = "Nine";
                break;
        }

        return finalValue;
    }


}
