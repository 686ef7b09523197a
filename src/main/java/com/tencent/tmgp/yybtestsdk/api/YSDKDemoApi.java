/*
 * Static holders for the sign-in glue: a listener for each SDK module, the current activity and
 * the screen that shows results.
 */
package com.tencent.tmgp.yybtestsdk.api;

import android.app.Activity;

import com.tencent.tmgp.yybtestsdk.IShowView;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;

import java.lang.ref.WeakReference;

/** The listeners, activity and screen the sign-in glue works with. */
public class YSDKDemoApi {
    public static BuglyListener sBuglyListener;
    public static UserListener sUserListener;
    public static PayListener sPayListener;
    public static AntiAddictListener sAntiAddictListener;
    public static AntiRegisterWindowCloseListener sRegisterWindowCloseListener;
    /**
     * A weak reference, so a finished activity can be collected; get() may then return null.
     */
    public static WeakReference<Activity> sActivityRef;
    /**
     * A strong static reference, read by YSDKCallback.
     */
    public static IShowView sShowView;
}
