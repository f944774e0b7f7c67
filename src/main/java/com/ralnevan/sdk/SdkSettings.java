package com.ralnevan.sdk;

import android.content.Context;

/**
 * The SdkSettings class keeps the settings the SDK stores for itself: the
 * app key and sender id it was registered with, the registration and device
 * ids, the values they replaced, and the SDK version. Unset strings read as
 * empty.
 */
public final class SdkSettings extends Preferences {

    /**
     * Only static members; no instance is made.
     */
    private SdkSettings(){}

    public static String getAppKey(final Context context) {
        // An unset key reads as "", so callers test the length, not null.
        return getString2(context, "APP_KEY", "");
    }

    public static void setAppKey(final Context context, final String appKey) {
        putString2(context, "APP_KEY", appKey);
    }

    public static String getSenderId(final Context context) {
        return getString2(context, "SENDER_ID", "");
    }

    public static void setSenderId(final Context context, final String senderId) {
        putString2(context, "SENDER_ID", senderId);
    }

    public static String getRegistrationId(final Context context) {
        return getString2(context, "REGISTRATION_ID", "");
    }

    public static void setRegistrationId(final Context context,
            final String registrationId) {
        putString2(context, "REGISTRATION_ID", registrationId);
    }

    /**
     * The previous values are written only; this class has no getter for them.
     */
    public static void setPreviousRegistrationId(final Context context,
            final String registrationId) {
        putString2(context, "PREVIOUS_REGISTRATION_ID", registrationId);
    }

    public static void setPreviousAppKey(final Context context,
            final String appKey) {
        putString2(context, "PREVIOUS_APP_KEY", appKey);
    }

    public static void setDeviceId(final Context context, final String deviceId) {
        putString2(context, "DEVICE_ID", deviceId);
    }

    public static void setSdkVersion(final Context context, final String version) {
        putString2(context, "SDK_VERSION", version);
    }

    /**
     * Returns true when push messaging is enabled, that is when the device
     * holds a registration id from the push service.
     */
    public static boolean isEnabled(final Context context) {
        // An empty stored id reads the same as no id.
        return getRegistrationId(context).length() != 0;
    }
}
