// Stand-in for the sign-in SDK: login always succeeds for the chosen platform and is kept in
// memory for the process; getLoginRecord reports it and logout clears it.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKApi {
    private static final int NOT_LOGGED_IN = 1;

    private static UserListener userListener;
    private static ePlatform loginPlatform = ePlatform.None;

    public static void init(boolean debug) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
    }

    public static void setAntiAddictLogEnable(boolean enable) {
    }

    public static void setNotchSupport(boolean support) {
    }

    public static String getQImei() {
        return "";
    }

    public static String getQImei36() {
        return "";
    }

    /**
     * Calls the listener before returning, with ret 0 for any platform but None, unlike the real
     * SDK, which signs in through the chosen platform's app and reports later.
     */
    public static void login(ePlatform platform) {
        loginPlatform = platform;
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        userListener.OnLoginNotify(ret);
    }

    public static void logout() {
        loginPlatform = ePlatform.None;
    }

    public static void getLoginRecord(UserLoginRet ret) {
        ret.platform = loginPlatform;
        ret.ret = loginPlatform == ePlatform.None ? NOT_LOGGED_IN : 0;
    }
}
