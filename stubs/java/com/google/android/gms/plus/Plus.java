package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Google+ API. A connected stand-in client is signed in with
 * the local stand-in account described here; nothing goes over the network.
 */
public final class Plus {

    public static final String STAND_IN_ACCOUNT_NAME = "sam.standin@example.com";
    public static final String STAND_IN_ID = "200000000000002";
    public static final String STAND_IN_DISPLAY_NAME = "Sam Standin";
    public static final String STAND_IN_GIVEN_NAME = "Sam";

    public static final Object API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            return new Person(STAND_IN_ID, STAND_IN_DISPLAY_NAME, STAND_IN_GIVEN_NAME);
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? STAND_IN_ACCOUNT_NAME : null;
        }
    }
}
