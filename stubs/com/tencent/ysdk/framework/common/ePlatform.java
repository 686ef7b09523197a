// Stand-in for the sign-in SDK: the platforms a player can sign in with (None when signed out).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX
}
