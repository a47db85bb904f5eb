/*
 * Builder only collects the two kinds of listener, and connect() answers them from a dialog rather
 * than from Google Play services.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient, used for Google sign-in. connect() asks the
 * user, in a plain dialog on the builder's activity, whether to sign in with the local stand-in
 * account (Plus.STAND_IN_*): "Sign in" connects and calls onConnected, "Cancel" (or backing out)
 * calls onConnectionFailed with a result that has no resolution. The client stays connecting while
 * the dialog is up. No network.
 */
public final class GoogleApiClient {

    /** Error code given when the user cancels the stand-in sign-in. */
    private static final int CANCELED = 13;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * addApi and addScope ignore their argument here, unlike Play services, where they choose
         * what the connection grants.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        // Without an Activity no dialog can be shown, so the connection fails at once; the real
        // client connects from any Context.
        if (!(builder.context instanceof Activity)) {
            fail();
            return;
        }
        new AlertDialog.Builder(builder.context)
                .setTitle("Google")
                .setMessage("Sign in as " + Plus.STAND_IN_ACCOUNT_NAME + "?")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connecting = false;
                        connected = true;
                        for (ConnectionCallbacks callback : builder.callbacks) {
                            callback.onConnected(null);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fail();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        fail();
                    }
                })
                .show();
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    private void fail() {
        connecting = false;
        for (OnConnectionFailedListener listener : builder.failedListeners) {
            listener.onConnectionFailed(new ConnectionResult(CANCELED));
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }
}
