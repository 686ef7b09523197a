/*
 * Lower-cased device brand, read once from Build.BRAND when the class loads.
 */
package com.lemon.publish;

import android.os.Build;

public class DeviceInfo {

    // 设备品牌（小写），MainUI 用它判断是否为小米手机
    public static String brand = Build.BRAND.toLowerCase();
}
