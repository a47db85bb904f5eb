package in.nortavan.bulbulapplication.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import in.nortavan.alarm.NortavanAlarm;
import in.nortavan.bulbulapplication.R;
import in.nortavan.utils.NortavanUtils;

/**
 * Screen size (kept by com.velbevel.activities.util.Utility), network, toasts, the default avatar
 * and the play-time alarm.
 */
public class Utility extends com.velbevel.activities.util.Utility {

    private static final int PLAY_TIME_ALARM = 501;

    public static boolean isConnected(Context context) {
        return NortavanUtils.getInstance().isNetworkAvailable(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The avatar of a user with no picture: a teacher's for a school login (USER_ROLE 3), a
     * child's otherwise.
     */
    public static int getDefaultAvatar(Context context) {
        int role = NortavanUtils.getInstance().getSharedPreference(context).getInt("USER_ROLE", 1);
        return role == 3 ? R.drawable.teacher_default_avatar : R.drawable.child_default_avatar;
    }

    /**
     * True when the screen was opened from the settings (extra screen_type 2).
     */
    public static boolean isFromSettings(Intent intent) {
        return intent.getIntExtra("screen_type", 0) == 2;
    }

    /**
     * Tells the child that play time is over after the given milliseconds.
     */
    public static void startAlarm(Context context, int milliSeconds) {
        NortavanAlarm.getInstance().setOneTimeAlarm(context, PLAY_TIME_ALARM, PlayTimeReceiver.class,
                System.currentTimeMillis() + milliSeconds);
    }

    public static void stopAlarm(Context context) {
        NortavanAlarm.getInstance().cancelAlarm(context, PLAY_TIME_ALARM, PlayTimeReceiver.class);
    }

    /**
     * Receives the play-time alarm.
     */
    public static class PlayTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.play_time_over, Toast.LENGTH_LONG).show();
        }
    }
}
