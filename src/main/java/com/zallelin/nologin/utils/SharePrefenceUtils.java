package com.zallelin.nologin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one preferences file. Keys that other classes also use as literals keep the
 * same text here, so both spellings reach the same value. Missing values read as null, 0 or false.
 */
public class SharePrefenceUtils {
    public static final String SP_NAME = "zallelin_config";

    public static final String DEVICE_MAC = "address";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_TYPE = "device_type";
    public static final String LAST_DAY = "lastDay";
    public static final String LOGIN_TYPE = "login_type";
    public static final String SP_USERNAME = "userinfo_name";
    public static final String SP_AGE = "userinfo_age";
    public static final String SP_GENDER = "sp_gender";
    public static final String SP_HEIGHT = "sp_height";
    public static final String SP_WEIGHT = "sp_weight";
    public static final String SP_STEP = "sp_step";
    public static final String SP_GOOGLE_FIT = "sp_google_fit";
    public static final String SP_IS_UPDATE_SUCCESS = "sp_is_update_success";
    public static final String SP_LAST_TIME_UPDATE_DOWNLOAD_URL = "sp_last_time_update_download_url";
    public static final String SP_SAVE_UNIT = "sp_save_unit";
    public static final String SP_WRIST_ON = "sp_wrist_on";

    private SharedPreferences sp;

    public SharePrefenceUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getSpString(String key) {
        return sp.getString(key, null);
    }

    public void setSpString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getSpInteger(String key) {
        return sp.getInt(key, 0);
    }

    public void setSpInteger(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getSpBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getSpBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setSpBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
