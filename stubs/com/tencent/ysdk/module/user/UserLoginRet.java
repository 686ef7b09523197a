// Stand-in for the sign-in SDK: a login result; ret is 0 for a successful login.
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

public class UserLoginRet {
    public int ret;
    public ePlatform platform = ePlatform.None;
}
