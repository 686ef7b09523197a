/*
 * Saves and reads boolean flags in one private SharedPreferences file. The file is opened on first
 * use and cached in a static field, so later calls reuse it.
 */
package com.tencent.tmgp.yybtestsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private SPUtils() {
    }

    /**
     * Null until the first getSp call; after that, the Context passed to any method is ignored.
     */
    private static SharedPreferences sSp = null;
    private static final String SP_NAME = "demo_sp_data";
    public static final String KEY_LOGIN_ACTIVITY_MODE = "KEY_LOGIN_ACTIVITY_MODE";
    public static final String KEY_YSDK_SUPPORT_NOTCH = "KEY_YSDK_SUPPORT_NOTCH";
    public static final String KEY_APP_IS_SUPPORT_NOTCH = "KEY_APP_IS_SUPPORT_NOTCH";
    public static final String KEY_PRIVACY = "KEY_PRIVACY";

    private static SharedPreferences getSp(Context context) {
        if (sSp != null) {
            return sSp;
        }
        sSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sSp;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() commits to memory at once and writes to disk in the background, so getBoolean
        // sees the value immediately.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSp(context).getBoolean(key, defaultValue);
    }
}
