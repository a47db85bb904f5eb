package in.nortavan.registrations;

import android.content.Context;

import com.velbevel.smacx.login.api.Utils;

public class Constants {

    /** The registration server's session cookie is kept (AppPropertiesUtil.setSessionID). */
    public static final boolean IS_SESSION_ENABLED = true;

    /** True when the active network is connected. */
    public static boolean checkConnectivity(Context context) {
        return Utils.checkConnectivity(context);
    }
}
