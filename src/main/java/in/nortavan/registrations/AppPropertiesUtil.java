/*
 * Stores app settings and user state as key/value pairs in Android SharedPreferences. It uses two
 * preference files, both opened in mode 0 (private): the first holds account, poll, counter,
 * camera and notification values, and the second holds subscription, free-book, language and
 * profile-picture values. Most methods come in pairs that write and read one key, and reads return
 * a fixed default when the key is absent. Most methods also return early, or return a default,
 * when the context is null. Writes use commit(), which writes to disk on the calling thread before
 * returning. Alongside storage are pure helpers that format relative ages and large counts, parse
 * integers, test elapsed time, load font assets and pull a session value from an HTTP response
 * header, plus one flag kept only in a static field.
 */
package in.nortavan.registrations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import in.nortavan.utils.NortavanUtils;

import okhttp3.Headers;

/**
 * some of the application properties are stored to shared preferences
 */
public class AppPropertiesUtil {

    /**
     * This flag lives only in memory, so it starts false in every new process and is never written
     * to either preference file. Only isParentalCheckVerified and setParentalCheckVerified touch
     * it.
     */
    private static boolean mIsParentalCheckVerified;

    /**
     * Returns null both for a null context and when setGcmId has never stored a value. Its key has
     * no prefix, unlike most keys in the first file.
     */
    public static String getGCMID(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("gcmid", null);
    }

    /**
     * Stays false until setUserProfileComplete stores true, and is also false for a null context.
     */
    public static boolean isUserProfileComplete(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean("com.velbevel.bulbul.is.userprofile.complete", false);
    }


    public static boolean isPollApp(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean("com.velbevel.bulbul.is.poll.app", false);
    }

    /**
     * The boolean that commit() returns is not passed back, so callers of this and most other void
     * setters cannot tell whether the write reached disk.
     */
    public static void setPollApp(Context context, boolean pollApp) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;

        sharedPrefsEditor.putBoolean("com.velbevel.bulbul.is.poll.app", pollApp);
        sharedPrefsEditor.commit();
    }

    /**
     * saveSesssionId hands the key "sessionId" to a helper and does not write this key, so the
     * value read here comes only from setSessionID.
     */
    public static String getSessionId(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("com.velbevel.bulbul.sessionid", null);
    }

    public static String getGroupId(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("com.velbevel.bulbul.groupid", null);
    }


    /**
     * Returns null for a null context or an absent key. getUserBean treats a null or empty id as
     * "no user".
     */
    public static String getUserID(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("com.velbevel.bulbul.userid", null);
    }

    public static void setUserAddedToGroup(Context context, boolean isUserAdded) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("com.velbevel.bulbul.isUserAddedToGroup", isUserAdded);
        sharedPrefsEditor.commit();
    }


    public static void setGcmId(Context context, String gcmid) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("gcmid", gcmid);
        sharedPrefsEditor.commit();
    }

    /**
     * Unlike the other setters, this returns the result of commit(), which is true once the flag
     * is on disk and false for a null context. Its key is separate from the "appLaunched" key in
     * the second file that setIsAppLaunchedBefore writes.
     */
    public static boolean setAppLaunchedBeforeToTrue(Context context) {
        if (context == null)
            return false;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        sharedPrefsEditor.putBoolean("app_is_launched", true);
        return sharedPrefsEditor.commit();
    }

    /**
     * SharedPreferences treats putString with a null value as a removal, so passing null clears
     * the stored id.
     */
    public static void setUserID(Context context, String userID) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("com.velbevel.bulbul.userid", userID);
        sharedPrefsEditor.commit();
    }

    public static void setUserProfileComplete(Context context, boolean isComplete) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("com.velbevel.bulbul.is.userprofile.complete", isComplete);
        sharedPrefsEditor.commit();
    }

    public static void setSessionID(Context context, String sessionID) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("com.velbevel.bulbul.sessionid", sessionID);
        sharedPrefsEditor.commit();
    }

    /**
     * Null or empty URLs are ignored, so the previous URL stays stored and this method cannot
     * clear it. This key is separate from the one setProfilePic writes in the second file.
     */
    public static void setProfilePicUrl(Context context, String url) {
        if (context == null) return;
        if (TextUtils.isEmpty(url)) return;

        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("com.velbevel.bulbul.userProfilePicUrl", url);
        sharedPrefsEditor.commit();
    }

    /**
     * Unlike setProfilePicUrl, there is no emptiness check here. An empty name is stored as "",
     * and null removes the key, after which getUserName returns null.
     */
    public static void setUserName(Context context, String name) {
        if (context == null) return;

        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("com.velbevel.bulbul.userName", name);
        sharedPrefsEditor.commit();
    }

    public static String getProfilePicUrl(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("com.velbevel.bulbul.userProfilePicUrl", null);
    }

    /**
     * Empty locations are ignored, which keeps the last stored value. This key is separate from
     * the "location_name" key written by setLocationName.
     */
    public static void setUserLocation(Context context, String location) {
        if (context == null) return;
        if (TextUtils.isEmpty(location)) return;

        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("com.velbevel.bulbul.location", location);
        sharedPrefsEditor.commit();
    }

    public static String getUserName(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("com.velbevel.bulbul.userName", null);
    }

    public static String getUserLocation(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("com.velbevel.bulbul.location", null);
    }

    /**
     * Builds a user from three stored strings and returns null unless all three are non-empty, so
     * a non-null result always carries a name, an id and a picture URL. For example, a stored id
     * and name with no picture URL gives null.
     */
    public static UserBean getUserBean(Context context) {
        if (context == null) return null;

        String username = getUserName(context);
        String profileUrl = getProfilePicUrl(context);
        String userid = getUserID(context);
        if (TextUtils.isEmpty(userid)) return null;
        if (TextUtils.isEmpty(profileUrl)) return null;
        if (TextUtils.isEmpty(username)) return null;
        UserBean userBean = new UserBean();
        userBean.setName(username);
        userBean.setUserId(userid);
        userBean.setProfilePicURL(profileUrl);
        return userBean;
    }


    /**
     * Negative counts are ignored and the previous count stays, so every value written through
     * here is zero or more.
     */
    public static void setNotificationsCount(Context context, int notificationCount) {
        if (context == null) return;
        if (notificationCount < 0) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("com.velbevel.bulbul.notificationsCount", notificationCount);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns 0 both before any write and for a null context.
     */
    public static int getNotificationsCount(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("com.velbevel.bulbul.notificationsCount", 0);
    }

    public static void setFeaturedFlag(Context context, boolean flag) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("com.velbevel.bulbul.featured.flag", flag);
        sharedPrefsEditor.commit();
    }

    public static boolean getFeaturedFlag(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean("com.velbevel.bulbul.featured.flag", false);
    }


    /**
     * The key string is long and spelled exactly as it is, and the getter below must use the
     * identical string to read the same flag.
     */
    public static void setProfilePicDownloadAfterLoginFlag(Context context, boolean flag) {
        if (context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("com.velbevel.bulbul.homeScreen.isProfilePicutreDownloadAfterLogin", flag);
        sharedPrefsEditor.commit();
    }

    public static boolean getProfilePicDownloadAfterLoginFlag(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean("com.velbevel.bulbul.homeScreen.isProfilePicutreDownloadAfterLogin", false);
    }

    /**
     * The flag is stored per poll: the key is the poll id followed by "poll_cue_invitation", so id
     * "42" reads "42poll_cue_invitation". A null or empty id returns false without any lookup.
     */
    public static boolean isPollInvitationViaPushNotification(Context context, String pollId) {
        if (context == null) return false;
        if (TextUtils.isEmpty(pollId)) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean(pollId + "poll_cue_invitation", false);
    }

    /**
     * Writes the per-poll flag under the same composed key as the reader above. It returns the
     * result of commit(), or false when the context is null or the id is empty.
     */
    public static boolean setPollInvitationViaPushNotification(Context context, String pollId, boolean invitationResponded) {
        if (context == null || TextUtils.isEmpty(pollId)) return false;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        sharedPrefsEditor.putBoolean(pollId + "poll_cue_invitation", invitationResponded);
        return sharedPrefsEditor.commit();
    }

    /**
     * Like setNotificationsCount, a negative count is dropped and the earlier value stays.
     */
    public static void setPrivateSharedPollsCount(Context context, int count) {
        if (context == null) return;
        if (count < 0) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("com.velbevel.bulbul.home.StreamActivity.PrivatePollsShared.count", count);
        sharedPrefsEditor.commit();
    }

    public static int getPrivateSharedPollsCount(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("com.velbevel.bulbul.home.StreamActivity.PrivatePollsShared.count", 0);
    }

    /**
     * update the last used notification id
     *
     * @param notificationId last notification id
     */
    public synchronized static void setLastUsedNotificationId(Context context, int notificationId) {
        // Ids below 2 are ignored, so once written the stored id is always at least 2. Meanwhile
        // the getter's default of 1 shows that nothing has been stored yet. Both methods are
        // synchronized on the class, but a caller that reads, adds one and writes back makes two
        // separate locked calls.
        if (context == null) return;
        if (notificationId < 2) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("com.velbevel.bulbul.notification.id", notificationId);
        sharedPrefsEditor.commit();
    }


    /**
     * get the last used notification id
     *
     * @return the last used notification id
     */
    public synchronized static int getLastUsedNotificationId(Context context) {
        // Returns 1 for a null context as well as for an absent key, the same value as the "never
        // set" default.
        if (context == null) return 1;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("com.velbevel.bulbul.notification.id", 1);
    }

    /**
     * Empty names are skipped. The stored value is read back by getLocationNameFromSharedPref.
     */
    public static void setLocationName(Context mContext, String location) {
        if (mContext == null) return;
        if (TextUtils.isEmpty(location)) return;
        SharedPreferences.Editor sharedPrefsEditor =
                mContext.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("location_name", location);
        sharedPrefsEditor.commit();
    }

    public static void setCountry(Context mContext, String location) {
        if (mContext == null) return;
        if (TextUtils.isEmpty(location)) return;
        SharedPreferences.Editor sharedPrefsEditor =
                mContext.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("country_name", location);
        sharedPrefsEditor.commit();
    }

    /**
     * The default for an absent key is "", but a null context gives null, so callers may receive
     * either.
     */
    public static String getCountry(Context mContext) {
        if (mContext == null) return null;
        return mContext.getSharedPreferences("com.velbevel.bulbul", 0).
                getString("country_name", "");
    }

    /**
     * Returns null when nothing has been stored, unlike getCountry, which returns "".
     */
    public static String getLocationNameFromSharedPref(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getString("location_name", null);

    }


    /**
     * Returns a count rather than a yes/no value: it is the number of times SetisFirstTime has
     * run, and 0 means never.
     */
    public static int isFirstTime(Context context) {
        if (context == null) return  0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("opened_first", 0);
    }

    /**
     * This is a read-increment-write: the current count comes from isFirstTime and count + 1 is
     * stored, so the first call writes 1 and the second writes 2. The read and the write are
     * separate steps.
     */
    public static void SetisFirstTime(Context context) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velbevel.bulbul", 0);
        int ftValue = isFirstTime(context);
        SharedPreferences.Editor sharedPrefsEditor =
                sharedPreferences.edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("opened_first", ftValue + 1);
        sharedPrefsEditor.commit();
    }

    /**
     * Uses the same increment pattern on the vote counter that getVoteCount reads: an absent key
     * counts as 0, so the first call stores 1.
     */
    public static void SetVoteCount(Context context) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velbevel.bulbul", 0);
        int ftValue = getVoteCount(context);
        SharedPreferences.Editor sharedPrefsEditor =
                sharedPreferences.edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("vote_count", ftValue + 1);
        sharedPrefsEditor.commit();
    }


    /**
     * Only sets the rated flag to true. No method in this class writes it back to false.
     */
    public static void setRated(Context context) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velbevel.bulbul", 0);
        getVoteCount(context);
        SharedPreferences.Editor sharedPrefsEditor =
                sharedPreferences.edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("rate_given", true);
        sharedPrefsEditor.commit();
    }

    /**
     * Stays false until setRated has run once.
     */
    public static boolean isRated(Context context) {
        return context.getSharedPreferences("com.velbevel.bulbul", 0).
                getBoolean("rate_given", false);
    }


    public static int getLaunchCount(Context context) {
        if (context == null) return  0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("launch_count", 0);
    }


    /**
     * Adds one to the stored launch count using getLaunchCount's value, starting from 0 when the
     * key is absent.
     */
    public static void setLaunchCount(Context context) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velbevel.bulbul", 0);
        int ftValue = getLaunchCount(context);
        SharedPreferences.Editor sharedPrefsEditor =
                sharedPreferences.edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("launch_count", ftValue + 1);
        sharedPrefsEditor.commit();
    }

    public static int getVoteCount(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("vote_count", 0);
    }


    /**
     * This is a separate counter from isFirstTime, with its own key, and it is advanced only by
     * SetisFirstTimeHome.
     */
    public static int isFirstTimeHome(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("opened_first_home", 0);
    }

    /**
     * Uses the same increment pattern as SetisFirstTime, applied to the home counter.
     */
    public static void SetisFirstTimeHome(Context context) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velbevel.bulbul", 0);
        int ftValue = isFirstTimeHome(context);
        SharedPreferences.Editor sharedPrefsEditor =
                sharedPreferences.edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("opened_first_home", ftValue + 1);
        sharedPrefsEditor.commit();
    }


    /**
     * Turns a timestamp string in seconds into a short relative age by parsing it and delegating
     * to getAssetDate. The result can be null, "" or the formatted age, depending on the input.
     */
    public static String getDate(Context context, String timestamp) {

        // A null context returns null only when a timestamp is present. The context is not used
        // later, so with an empty timestamp a null context still reaches the same null result
        // through the length test below.
        if (context == null && !TextUtils.isEmpty(timestamp)) return null;

        String relativeDate = null;

        // A null or empty timestamp becomes "", which then fails the length check, so the method
        // returns null for it.
        if(TextUtils.isEmpty(timestamp)) {
            timestamp = "";
        }
        if (timestamp != null && timestamp.length() != 0) {
            // From this point the default result is "" rather than null. A string that Long
            // parsing rejects, such as "abc", yields "". A null from getAssetDate (an age under a
            // second, or a time in the future) is returned as null.
            relativeDate = "";
            try {
                long timeMillis = Long.valueOf(timestamp);
                relativeDate = getAssetDate(timeMillis);
            } catch (NumberFormatException exception) {
            } catch (Exception exception) {
            }
        }
        return relativeDate;

    }


    /**
     * Relative age of a timestamp given in seconds, e.g. "3 d"; null if under a second.
     */
    public static String getAssetDate(long regDate) {
        // Stays null when no branch below matches. That happens when less than a second has
        // passed, or when the timestamp lies in the future and every field is zero or negative.
        String relativeDate = null;
        long dateDifference;
        try
        {
            // regDate is taken as seconds and scaled to milliseconds before it is subtracted from
            // the current time in milliseconds.
            dateDifference = System.currentTimeMillis() - (regDate *1000L);

            // second, minute and hour are remainders within the next larger unit, while day, week
            // and year are counted from total days. For example, 10 days gives week 1 and 400 days
            // gives year 1.
            long second = (dateDifference / 1000) % 60;
            long minute = (dateDifference / (1000 * 60)) % 60;
            long hour = (dateDifference / (1000 * 60 * 60)) % 24;
            long day = (dateDifference / (1000 * 60 * 60 * 24));
            long week = day / 7;
            long year = day / 365;


            // The largest unit that is at least 1 wins, and only that unit is printed. For
            // example, 400 days gives "1 y", 10 days gives "1 w", and 1 day 23 hours gives "1 d".
            if (year >= 1)
            {
                relativeDate = String.valueOf(year)+" y";
            }
            else if (week >= 1)
            {
                relativeDate = String.valueOf(week)+" w";
            }
            else if (day >= 1)
            {
                relativeDate = String.valueOf(day) +" d";
            }
            else if (hour >= 1)
            {
                relativeDate = String.valueOf(hour) +" h";
            }
            else if (minute >= 1)
            {
                relativeDate = String.valueOf(minute) +" m";
            }
            else if (second >= 1)
            {
                relativeDate = String.valueOf(second) +" s";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while computing turns the result into the literal "NA" instead of
            // null.
            relativeDate = "NA";
        }

        return relativeDate;
    }


    /**
     * Stays false until setVoted stores true. No method here writes false.
     */
    public static boolean isVoted(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean("com.velbevel.bulbul.isvoted", false);
    }

    /**
     * Writes only true. A later call changes nothing, because the flag is already set.
     */
    public static void setVoted(Context context) {
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor != null) {
            sharedPrefsEditor.putBoolean("com.velbevel.bulbul.isvoted", true);
            sharedPrefsEditor.commit();
        }
    }

    public static boolean isSwiped(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getBoolean("com.velbevel.bulbul.isswiped", false);
    }

    /**
     * Like setVoted, this only ever writes true.
     */
    public static void setSwiped(Context context) {
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor != null) {
            sharedPrefsEditor.putBoolean("com.velbevel.bulbul.isswiped", true);
            sharedPrefsEditor.commit();
        }
    }


    /**
     * Each call loads the font file from the app's assets and builds a new Typeface, so callers
     * that reuse a font should keep the returned object. A null context gives null.
     */
    public static Typeface getNormalTTF(Context context) {
        if (context != null)
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        return null;
    }

    public static Typeface getBoldTTF(Context context) {
        if (context != null)
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        return null;
    }

    /**
     * Despite the general italic name, this loads the light italic font file.
     */
    public static Typeface getItalicTTF(Context context) {
        if (context != null)
            return Typeface.createFromAsset(context.getAssets(), "Roboto-LightItalic.ttf");
        return null;
    }

    public static Typeface getThinTTF(Context context) {
        if (context != null)
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        return null;
    }

    /**
     * Returns 0 before any write. The setter below stores any int, including negatives, with no
     * range check.
     */
    public static int numberOfAttempts(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("number_of_attempts", 0);
    }


    public static void setNumberOfAttempts(Context context, int attempts) {
        if (context == null) return;

        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("number_of_attempts", attempts);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns 0 for a null context or when nothing has been stored. The value is whatever long
     * setLastUpdateTime was given, and no unit is applied here.
     */
    public static long getLastUpdateTime(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getLong("last_updated", 0);
    }

    public static void setLastUpdateTime(Context context, long timestamp) {
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putLong("last_updated", timestamp);
        sharedPrefsEditor.commit();
    }

    /**
     * True if at least an hour, or the given number of minutes, has passed since the timestamp (in seconds).
     */
    public static boolean isTimeCompleted(long timeMillis, long minutes) {
        long dateDifference;
        try
        {
            // The first parameter is multiplied by 1000, so it is taken as seconds even though it
            // is named timeMillis.
            dateDifference = System.currentTimeMillis() - (timeMillis *1000L);

            // minute is a remainder modulo 60, so it can never exceed 59. Any gap of an hour or
            // more is caught by the earlier branches.
            long minute = (dateDifference / (1000 * 60)) % 60;
            long hour = (dateDifference / (1000 * 60 * 60)) % 24;
            long day = (dateDifference / (1000 * 60 * 60 * 24));
            long week = day / 7;
            long year = day / 365;


            // Longer gaps return true first, and the minutes threshold only applies below an hour.
            // With minutes = 15: 20 minutes elapsed gives true, 10 gives false and 90 gives true
            // via hour 1. A minutes value above 59 is therefore met only after a full hour. A
            // future timestamp makes every field zero or negative, which gives false for any
            // positive minutes.
            if (year >= 1)
            {
                return true;
            }
            else if (week >= 1)
            {
                return true;
            }
            else if (day >= 1)
            {
                return true;
            }
            else if (hour >= 1)
            {
                return true;
            }
            else if (minute >= minutes)
            {
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return false;
    }

    public static String getCountText(int count) {
        float v;
        v = count;
        // Zero and negative counts print as "0", and counts below 1000 print as plain digits, for
        // example 999 as "999".
        if (count <= 0)
            return "0";
        else if (v >= 1000) {
            // Each band divides by its unit as a float. A whole result prints without decimals,
            // and any other result prints with one decimal, rounded half up: 2000 gives "2k", 1500
            // gives "1.5k", 2500000 gives "2.5m" and 2000000000 gives "2b". String.format uses the
            // default locale, so the decimal separator can be a comma.
            if (v >= 1000000000) {
                float mod = v / 1000000000;
                int irr = (int) mod;
                if (mod - irr == 0) {
                    return irr + "b";
                }
                return String.format("%.1f", mod) + "b";
            } else if (v >= 1000000) {
                float mod = v / 1000000;
                int irr = (int) mod;
                if (mod - irr == 0) {
                    return irr + "m";
                }

                return String.format("%.1f", mod) + "m";
            } else {
                float mod = v / 1000;
                int irr = (int) mod;
                if (mod - irr == 0) {
                    return irr + "k";
                }
                return String.format("%.1f", mod) + "k";
            }
        } else {
            return "" + count;
        }

    }

    public static void setCameraFlashMode(Context context, int flashMode) {
        if(context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if(sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("key_camera_flash_mode", flashMode);
        sharedPrefsEditor.commit();
    }

    public static int getCameraFlashMode(Context context) {
        // Returns 1 when nothing has been stored, and also for a null context.
        if(context == null) return 1;
        return context.getSharedPreferences("com.velbevel.bulbul", 0)
                .getInt("key_camera_flash_mode", 1);
    }

    public static void setCameraFacing(Context context, int cameraFace) {
        if(context == null) return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("com.velbevel.bulbul", 0).edit();
        if(sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putInt("key_camera_facing", cameraFace);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns 0 for null, empty or unparsable input. For example, "12a" and "3000000000" (beyond
     * int range) both give 0, while "-5" gives -5. A stored 0 cannot be told apart from a failed
     * parse.
     */
    public static int getInt(String intString) {
        int value = 0;
        if(TextUtils.isEmpty(intString)) return value;
        try{
            value = Integer.parseInt(intString);
        } catch (Exception ex) { }
        return value;
    }


    /**
     * This flag in the second file is also written by setSubscrionExpiryDateAndStatus, which sets
     * it to true exactly when the status is 1.
     */
    public static void setIsUserSubscribed(Context context, boolean isSubscribed) {
        if (context == null)
            return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("fabula_preferences", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("subscription_monthly", isSubscribed);
        sharedPrefsEditor.commit();
    }

    public static void setIsAppLaunchedBefore(Context context, boolean isLaunched) {
        if (context == null)
            return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("fabula_preferences", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putBoolean("appLaunched", isLaunched);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns false until a subscription write stores true.
     */
    public static boolean getIsUserSubscribed(Context context) {
        return context.getSharedPreferences("fabula_preferences", 0)
                .getBoolean("subscription_monthly", false);
    }

    public static void setFreeBookID(Context context, String bookID) {
        if (context == null)
            return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("fabula_preferences", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("free_book_id", bookID);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns "" when no book id has been stored.
     */
    public static String getFreeBookID(Context context) {
        return context.getSharedPreferences("fabula_preferences", 0)
                .getString("free_book_id", "");
    }

    public static boolean isParentalCheckVerified() {
        return mIsParentalCheckVerified;
    }

    public static void setParentalCheckVerified(boolean parentalCheckVerified) {
        mIsParentalCheckVerified = parentalCheckVerified;
    }


    /**
     * Writes to the second file under its own key, separate from the URL kept by setProfilePicUrl
     * in the first file, and null or empty URLs are stored as given.
     */
    public static void setProfilePic(Context context, String url) {
        if (context == null)
            return;
        SharedPreferences.Editor sharedPrefsEditor =
                context.getSharedPreferences("fabula_preferences", 0).edit();
        if (sharedPrefsEditor == null)
            return;
        sharedPrefsEditor.putString("user_profile_pic", url);
        sharedPrefsEditor.commit();
    }

    public static String getProfilePic(Context context) {
        return context.getSharedPreferences("fabula_preferences", 0)
                .getString("user_profile_pic", "");
    }

    public static void setSubscrionExpiryDateAndStatus(Context context, long expiryDate, int status) {
        if (context == null)
            return;
        try {
            SharedPreferences.Editor sharedPrefsEditor =
                    context.getSharedPreferences("fabula_preferences", 0).edit();
            if (sharedPrefsEditor != null) {
                // The expiry is written when it is positive, or when it is 0 and the status is not
                // 1. So (0, 1) keeps the earlier expiry, (0, 2) resets it to 0, and a negative
                // expiry is never stored.
                if((expiryDate == 0 && status != 1) || expiryDate > 0) {
                    sharedPrefsEditor.putLong("subscription_expiry_date", expiryDate);
                }
                // The status is written in every case, and the same commit also carries the expiry
                // when one was put.
                sharedPrefsEditor.putInt("subscription_status", status);
                sharedPrefsEditor.commit();
            }
            // The subscribed flag is set in a second, separate commit: true only when the status
            // is 1.
            setIsUserSubscribed(context, ((status == 1) ? true : false));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the stored status is exactly 1. An absent key counts as 0 and gives false.
     */
    public static boolean getSubscrionStatus(Context context) {
        return (context.getSharedPreferences("fabula_preferences", 0)
                .getInt("subscription_status", 0)) == 1;
    }

    /**
     * Returns 0 for a null context, for an absent key, and when reading throws.
     */
    public static long getSubscrionExpiryDate(Context context) {

        if (context != null) {
            try {
                return context.getSharedPreferences("fabula_preferences", 0)
                        .getLong("subscription_expiry_date", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getSubscrionStatusValue(Context context) {

        return context.getSharedPreferences("fabula_preferences", 0)
                .getInt("subscription_status", 0);
    }

    /**
     * Writes only the status, in a single chained commit. It does not update the subscribed flag,
     * so getIsUserSubscribed can disagree with getSubscrionStatus afterwards.
     */
    public static void setSubscrionStatusValue(Context context, int status) {
        context.getSharedPreferences("fabula_preferences", 0).edit().putInt("subscription_status", status).commit();
    }

    public static void setSubscrionID(Context context, String subsctionID) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences("fabula_preferences", 0).edit();
        sharedPrefsEditor.putString("sub_id",subsctionID);
        sharedPrefsEditor.commit();
    }
    public static String getSubscriptionID(Context context) {
        // Returns null when no subscription id has been stored.
        return context.getSharedPreferences("fabula_preferences",0).getString("sub_id",null);
    }
    public  static void setLanguage(Context context, String lang) {
         SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences("fabula_preferences", 0).edit();
         sharedPrefsEditor.putString("user_language",lang);
         sharedPrefsEditor.commit();
     }
    public  static String getLangauge(Context context) {
        // Returns null until setLanguage stores a value.
        return context.getSharedPreferences("fabula_preferences",0).getString("user_language",null);
    }
    public static void saveSesssionId(Context context,Headers headers)

    {
        // OkHttp's Headers.get returns the last value for that name, or null when the response has
        // no Set-Cookie header.
        String sessionId = headers.get("Set-Cookie");
        try {
            // Keeps the text between the first '=' and the first ';', so "SID=abc123; Path=/"
            // saves "abc123". A missing header, or a value with no ';', throws inside this try and
            // nothing is saved.
            NortavanUtils.getInstance().saveToSharedPreference(context, "sessionId", sessionId.substring(sessionId.indexOf("=") + 1, sessionId.indexOf(";")));
        } catch (Exception ex) { }
    }

    public static void getPollItemBackGroundColor() {
    }

}
