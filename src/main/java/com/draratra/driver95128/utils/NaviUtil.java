package com.draratra.driver95128.utils;

public class NaviUtil {

    /**
     * Metres as "850米" or, from 1000 m, "1.2公里".
     */
    public static String formatKM(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format("%.1f公里", metres / 1000.0);
    }
}
