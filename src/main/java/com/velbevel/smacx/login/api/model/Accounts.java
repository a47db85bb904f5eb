/*
 * The object is only written, through its setters, and has no getters. Gson sends email_id and
 * access_token under snake_case keys, while the other fields keep their Java names.
 */
package com.velbevel.smacx.login.api.model;

import com.google.gson.annotations.SerializedName;

/** One account of a sign-up: e-mail and password, or a social provider's id and token. */
public class Accounts {

    private String provider;
    @SerializedName("email_id")
    private String emailId;
    private String password;
    private String uid;
    @SerializedName("access_token")
    private String accessToken;

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
