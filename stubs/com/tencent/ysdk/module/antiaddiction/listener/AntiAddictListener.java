// Stand-in for the sign-in SDK: anti-addiction listener (the stand-in sends no notices).
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiAddictListener {
}
