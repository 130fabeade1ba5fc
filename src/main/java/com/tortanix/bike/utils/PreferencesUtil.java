package com.tortanix.bike.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortanix.bike.app.BaseApplication;

/**
 * The app's stored settings in one SharedPreferences file. Putting a null string removes the key,
 * so it reads null again.
 */
public class PreferencesUtil {

    public static final String ACCESS_TOKEN = "access_token";
    public static final String USERID = "user_id";
    public static final String USERNAME = "user_name";
    public static final String PASSWORD = "password";
    /**
     * Set once the privacy prompt was answered.
     */
    public static final String SPRIVACY = "privacy_agreed";

    private static final String FILE_NAME = "bike_preferences";

    private static SharedPreferences preferences(Context context) {
        Context appContext = context != null ? context : BaseApplication.getContext();
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or null when none is stored.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
