/*
 * Implements the SDK's user, crash-report, payment and anti-addiction listener types; the shown
 * handler is the login notice, which hides the progress bar on YSDKDemoApi.sShowView and toasts
 * success or failure.
 */
package com.tencent.tmgp.yybtestsdk;

import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/** Receives the sign-in SDK's callbacks and shows their outcome on the game screen. */
public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener,
        AntiRegisterWindowCloseListener {

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        YSDKDemoApi.sShowView.hideProgressBar();
        // 0 is success; any other value is reported as failure. sShowView must be set before this
        // callback arrives.
        if (ret.ret == 0) {
            YSDKDemoApi.sShowView.showToastTips("登录成功");
        } else {
            YSDKDemoApi.sShowView.showToastTips("登录失败");
        }
    }
}
