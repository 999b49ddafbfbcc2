/*
 * Reads the installed version name from the package manager and falls back to the build-time
 * constant.
 */
package com.draratra.driver95128.utils;

import android.content.Context;

import com.draratra.driver95128.BuildConfig;

public class APKVersionCodeUtils {

    /**
     * The installed version name, e.g. "1.0.7".
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception or a null versionName.
        return BuildConfig.VERSION_NAME;
    }
}
