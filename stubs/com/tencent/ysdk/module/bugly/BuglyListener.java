// Stand-in for the sign-in SDK: crash-report listener (the stand-in reports nothing).
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
}
