package in.nortavan.bulbulapplication.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.nortavan.bulbulapplication.utils.Utils;

/**
 * Registered by the Application for connectivity changes: when the device is back online, the
 * offline downloads start again.
 */
public class YourConnectionListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.isNetworkAvailable(context)) {
            Utils.startDownload(context);
        }
    }
}
