/*
 * Carries out a named interaction on a view: it plays the given audio, then vibrates the device,
 * shows the view or hides it, according to the interaction name.
 */
package quamerex.resources;

import android.app.Activity;
import android.view.View;

import com.velbevel.activities.util.MediaManager;

public class CustomEventInterface {

    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    public static final String VIBRATE = "vibrate";

    private MediaManager mediaManager;
    private Activity activity;
    private int activityType;

    public CustomEventInterface(Activity activity, int activityType, MediaManager mediaManager) {
        this.activityType = activityType;
        this.activity = activity;
        this.mediaManager = mediaManager;
    }

    /**
     * Audio plays before the type is checked, so it runs on every call. Unknown or null types
     * match no branch and do nothing else. Names match case-insensitively, so "Appear" works. Both
     * visibility branches also disable the view, so it stops taking input once it appears or
     * disappears.
     */
    public void handleAction(String interactionType, String mediaSrc, View view) {
        mediaManager.playAudio(mediaSrc);
        if (VIBRATE.equalsIgnoreCase(interactionType)) {
            MediaManager.vibrate(activity);
        } else if (APPEAR.equalsIgnoreCase(interactionType)) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(false);
        } else if (DISAPPEAR.equalsIgnoreCase(interactionType)) {
            view.setVisibility(View.INVISIBLE);
            view.setEnabled(false);
        }
    }
}
