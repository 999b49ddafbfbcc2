// Stand-in for QMUI's QMUIDeviceHelper (not served): device maker checks.
package com.qmuiteam.qmui.util;

import android.os.Build;

import java.util.Locale;

public class QMUIDeviceHelper {

    public static boolean isHuawei() {
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        return brand.contains("huawei") || brand.contains("honor");
    }
}
