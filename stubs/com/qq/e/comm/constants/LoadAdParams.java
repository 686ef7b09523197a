// Stand-in for the ad SDK: extra parameters of an ad request (the stand-in ignores them).
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    public void setDevExtra(Map<String, String> devExtra) {
    }
}
