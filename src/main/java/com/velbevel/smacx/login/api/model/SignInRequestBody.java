/*
 * One class serves as the body for both the sign-in and the password-reset requests. It has
 * setters only, so each caller fills just the fields its request needs. Fields marked with
 * SerializedName go out under snake_case keys; uid, password, provider and platform keep their
 * Java names.
 */
package com.velbevel.smacx.login.api.model;

import com.google.gson.annotations.SerializedName;

/** Body of user/action/signin and user/action/password/reset; Gson leaves out the fields not set. */
public class SignInRequestBody {

    @SerializedName("country_code")
    private String countryCode;
    /**
     * uid goes with provider for a social sign-in, while emailId or phoneNumber goes with
     * password.
     */
    private String uid;
    private String password;
    private String provider;
    @SerializedName("device_id")
    private String deviceId;
    private String platform;
    @SerializedName("email_id")
    private String emailId;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("school_id")
    private String schoolId;
    /**
     * Sent as "push_id".
     */
    @SerializedName("push_id")
    private String pushId;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
