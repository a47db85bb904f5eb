package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleAuthUtil. Tokens are made on the device for the local
 * stand-in account only; other accounts are refused. No network.
 */
public final class GoogleAuthUtil {

    private static final Set<String> TOKENS = new HashSet<>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (!Plus.STAND_IN_ACCOUNT_NAME.equals(accountName)) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        return token;
    }

    public static synchronized void clearToken(Context context, String token) throws GoogleAuthException {
        if (!TOKENS.remove(token)) {
            throw new GoogleAuthException("Unknown token");
        }
    }
}
