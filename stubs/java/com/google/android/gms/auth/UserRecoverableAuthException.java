package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for Google Play services' error that the user can resolve on a consent screen. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
