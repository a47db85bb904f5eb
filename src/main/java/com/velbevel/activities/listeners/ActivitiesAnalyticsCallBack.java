/*
 * Callbacks used to read and write shared integer values, log analytics events, and show or
 * dismiss a progress dialog.
 */
package com.velbevel.activities.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public interface ActivitiesAnalyticsCallBack {

    int getSharedIntegerActivities(String key);

    int setSharedInteger(String key, int value);

    void logEvent(String eventId, Bundle bundle);

    void logEvent(String eventId);

    ProgressDialog showProgress(Context context);

    void dismissDialog();
}
