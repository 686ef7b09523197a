package com.tencent.tmgp.yybtestsdk;

import android.app.Activity;

import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;

import java.lang.ref.WeakReference;

public class AppUtils {
    /** Makes the given activity the one the sign-in glue works with. */
    public static void updateActivity(Activity activity) {
        // A weak reference does not keep a finished activity in memory, so its get() may return
        // null.
        YSDKDemoApi.sActivityRef = new WeakReference<Activity>(activity);
    }
}
