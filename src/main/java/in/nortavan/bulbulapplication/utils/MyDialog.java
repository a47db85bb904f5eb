/*
 * Static helpers that build and show Android dialogs and toasts. The yes/no and OK dialogs send
 * each button through answer, which turns a click into one listener call with a fixed view id. The
 * image source list instead maps the tapped row to an id through an array. showProgress returns
 * its dialog so the caller can close it.
 */
package in.nortavan.bulbulapplication.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;

/**
 * The app's dialogs: yes/no questions, messages, the image source choice, progress and toasts.
 * A choice reaches the listener as the id of the answer (R.id.yesLL, R.id.noLL,
 * R.id.galleryButton, R.id.cameraButton).
 */
public class MyDialog {

    /**
     * Yes/no question with no title.
     */
    public static void ExitDialog(Activity activity, OnEventListener listener, String message) {
        ExitDialog(activity, listener, null, message);
    }

    /**
     * Not cancelable, so back or an outside tap cannot close it without an answer; yes reaches the
     * listener as R.id.yesLL, no as R.id.noLL.
     */
    public static void ExitDialog(Activity activity, final OnEventListener listener, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.yes, answer(listener, R.id.yesLL))
                .setNegativeButton(R.string.no, answer(listener, R.id.noLL))
                .show();
    }

    /**
     * A message with an OK button, which reaches the listener (when there is one) as R.id.yesLL.
     */
    public static void simpleDialog(Activity activity, OnEventListener listener, String title, String message) {
        // This dialog stays cancelable, so closing it without pressing OK calls nothing.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, answer(listener, R.id.yesLL))
                .show();
    }

    public static void uploadImageDialog(Activity activity, final OnEventListener listener) {
        // Row order matches the items below: row 0 (gallery) gives R.id.galleryButton, row 1
        // (camera) gives R.id.cameraButton.
        final int[] ids = {R.id.galleryButton, R.id.cameraButton};
        new AlertDialog.Builder(activity).setTitle(R.string.upload_image)
                .setItems(new CharSequence[]{activity.getString(R.string.gallery), activity.getString(R.string.camera)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener must be non-null here; this click calls it without
                                // a check.
                                listener.onEventListener(ids[which]);
                            }
                        })
                .show();
    }

    public static ProgressDialog showProgress(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        // Back cannot close it, so the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps a listener with a fixed id, so the button's own which argument is ignored; a null
     * listener makes the click do nothing.
     */
    private static DialogInterface.OnClickListener answer(final OnEventListener listener, final int id) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onEventListener(id);
                }
            }
        };
    }
}
