// Stand-in for the ad SDK: a banner ad view (no banner is served).
package com.qq.e.ads.banner2;

public class UnifiedBannerView {
    public void destroy() {
    }
}
