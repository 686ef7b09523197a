// Stand-in for the sign-in SDK: payment listener (the stand-in takes no payments).
package com.tencent.ysdk.module.pay;

public interface PayListener {
}
