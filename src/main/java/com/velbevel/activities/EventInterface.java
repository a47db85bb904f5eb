/*
 * Per-view outcome callbacks: failure on a view, or completion with an arbitrary result object.
 */
package com.velbevel.activities;

import android.view.View;

public interface EventInterface {

  void onFailed(View view);

  void onComplete(View view, Object object);
}
