/*
 * Callbacks a host supplies for logging analytics events by key, with or without a Bundle of
 * options, and for showing and dismissing a progress dialog.
 */
package com.velbevel.bulbul.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public interface BooksAnalyticsCallBack {
    void logEvent(String eventKey);

    void logEvent(String eventKey, Bundle eventOptions);

    ProgressDialog showProgress(Context context);

    void dismissDialog();
}
