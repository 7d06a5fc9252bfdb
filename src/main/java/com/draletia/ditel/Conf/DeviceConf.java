/*
 * Keeps one lazily created holder for the device's android_udid and fcm_token. Both stay null
 * until set, and every caller of getInstance shares them.
 */
package com.draletia.ditel.Conf;

public class DeviceConf {

    private static DeviceConf deviceConf;

    private String android_udid;

    private String fcm_token;

    public static DeviceConf getInstance() {

        if (deviceConf == null)
            deviceConf = new DeviceConf();

        return deviceConf;
    }

    public String getAndroid_udid() {
        return android_udid;
    }

    public void setAndroid_udid(String android_udid) {
        this.android_udid = android_udid;
    }

    public String getFcm_token() {
        return fcm_token;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }
}
