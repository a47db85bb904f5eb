package quamerex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers of the music mix page. userID is the signed-in user sent with an upload; the host
 * fills it from the login preferences when it opens a pack.
 */
public class ActivityUtils {
    public static String userID = "";

    public static boolean isConnected(Context context) {
        return GlobalClass.checkConnectivity(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
