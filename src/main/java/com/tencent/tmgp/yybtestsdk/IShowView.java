/*
 * Calls the sign-in glue makes on the game screen: toasts, result text, module panels, a progress
 * bar, and resetting or logging out the main view.
 */
package com.tencent.tmgp.yybtestsdk;

import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;

/** What the sign-in glue asks of the game screen. */
public interface IShowView {
    void showToastTips(String tips);

    void showResult(String result, YSDKDemoFunction function);

    void hideResult();

    void resetMainView();

    void renderLogout();

    void showModule(BaseModule module);

    void hideModule();

    void showProgressBar();

    void hideProgressBar();
}
