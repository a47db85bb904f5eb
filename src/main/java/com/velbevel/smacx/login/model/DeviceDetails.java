/*
 * Holds the device fields of a registration payload, with Gson SerializedName keys that match the
 * field names. Platform, phone model and OS version are filled at construction from a literal and
 * from android.os.Build, and root_id starts equal to PRODUCT_ID. The MAC address is read only when
 * setDevice_mac_id is called with a context.
 */
package com.velbevel.smacx.login.model;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class DeviceDetails {
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("platform")
    public String platform = "ANDROID";
    @SerializedName("device_id")
    public String device_id;
    @SerializedName("push_id")
    public String push_id;
    @SerializedName("device_mac_id")
    public String device_mac_id;
    @SerializedName("phone_model")
    public String phone_model = Build.MODEL;
    @SerializedName("os_version")
    public String os_version = Build.VERSION.RELEASE;
    @SerializedName("root_id")
    public String root_id = "bulbulkidsTV06012017";

    public static final String PRODUCT_ID = "bulbulkidsTV06012017";

    public DeviceDetails() {

    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Context context) {
        device_id = null;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public String getDevice_mac_id() {
        return device_mac_id;
    }

    /**
     * Takes the MAC from the current Wi-Fi connection info; the context must be non-null and able
     * to return the Wi-Fi system service.
     */
    public void setDevice_mac_id(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        this.device_mac_id = wifiManager.getConnectionInfo().getMacAddress();
    }

    public String getPhone_model() {
        return phone_model;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getRoot_id() {
        return root_id;
    }

    public void setRoot_id(String root_id) {
        this.root_id = root_id;
    }

    private static final int PERMISSION_READ_STATE  = 100;
}
