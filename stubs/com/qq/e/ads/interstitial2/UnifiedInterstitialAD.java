// Stand-in for the ad SDK: an interstitial ad slot that serves no ad; loadAD reports onNoAD.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    public static final int NO_AD = 1;

    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    /**
     * Reports onNoAD at once, inside loadAD, unlike the real SDK, which requests an ad and answers
     * later.
     */
    public void loadAD() {
        listener.onNoAD(new AdError(NO_AD, "no ad served"));
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
