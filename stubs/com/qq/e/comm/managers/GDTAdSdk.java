// Stand-in for the ad SDK: serves no ad, so there is nothing to set up.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    /**
     * Does nothing; the SDK's init starts the SDK with appId.
     */
    public static void init(Context context, String appId) {
    }
}
