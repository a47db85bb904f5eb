package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. Logging in asks the user, in a plain dialog on the
 * given activity, whether to continue as the local stand-in account: "Continue" answers the
 * registered callback with success and a new token for that account, "Cancel" (or backing out)
 * answers with cancel. No network and no Facebook app are involved.
 */
public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        new AlertDialog.Builder(activity)
                .setTitle("Facebook")
                .setMessage("Continue as " + FacebookSdk.STAND_IN_FIRST_NAME + " "
                        + FacebookSdk.STAND_IN_LAST_NAME + "?")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String token = UUID.randomUUID().toString();
                        answer.onSuccess(new LoginResult(new AccessToken(token, FacebookSdk.STAND_IN_USER_ID)));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answer.onCancel();
                    }
                })
                .show();
    }
}
