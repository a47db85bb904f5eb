/*
 * Carries out one interaction on a view. It first plays the expression as audio through the shared
 * MediaManager. It then vibrates the device, or shows or hides the view, depending on the action
 * name, compared case-insensitively.
 */
package com.velbevel.activities;

import android.app.Activity;
import android.view.View;

import com.velbevel.activities.util.MediaManager;

public class CustomEventInterface {

  Activity activity;
  MediaManager mediaManager;
  final int activityType;

  public CustomEventInterface(Activity activity, int activityType, MediaManager mediaManager) {
    this.activityType = activityType;
    this.activity = activity;
    this.mediaManager = mediaManager;
  }

  public void handleAction(String action, String expression, View view) {
    mediaManager.playAudio(expression);

    // Any other action, null included, only plays the audio. A shown or hidden view is also
    // disabled, so it no longer takes clicks.
    if ("vibrate".equalsIgnoreCase(action)) {
      MediaManager.vibrate(activity);
    } else if ("appear".equalsIgnoreCase(action)) {
      view.setVisibility(View.VISIBLE);
      view.setEnabled(false);
    } else if ("disappear".equalsIgnoreCase(action)) {
      view.setVisibility(View.INVISIBLE);
      view.setEnabled(false);
    }
  }
}
