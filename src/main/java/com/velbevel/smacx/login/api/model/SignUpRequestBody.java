/*
 * Gson request body that callers fill through its setters; the class has no getters or other
 * logic. Fields with @SerializedName go out under their snake_case keys, and the others go out
 * under their Java field names.
 */
package com.velbevel.smacx.login.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Body of profile/user: the device and the accounts to sign up with. */
public class SignUpRequestBody {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("push_id")
    private String pushId;
    /**
     * name and platform have no annotation, so their JSON keys are exactly "name" and "platform".
     */
    private String name;
    private String platform;
    @SerializedName("mac_id")
    private String macId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("photo_url")
    private String photoUrl;
    /**
     * Each entry becomes one element of the "accounts" array, serialised with Accounts' own field
     * names.
     */
    private List<Accounts> accounts;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setAccounts(List<Accounts> accounts) {
        this.accounts = accounts;
    }
}
