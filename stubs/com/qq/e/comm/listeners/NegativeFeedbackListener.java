// Stand-in for the ad SDK: told when a complaint about an ad was sent (never, here).
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
