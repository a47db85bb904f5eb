/*
 * Callback taking a drop destination and the image box dragged onto it.
 */
package com.velbevel.activities.listeners;

import android.widget.ImageView;

public interface OnDragCompleteListener {

    void onDragCompleted(Object dest, ImageView targetImageBox);
}
