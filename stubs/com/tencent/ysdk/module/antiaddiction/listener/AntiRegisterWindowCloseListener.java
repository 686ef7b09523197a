// Stand-in for the sign-in SDK: real-name register window listener (the stand-in opens no window).
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
}
