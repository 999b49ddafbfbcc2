/*
 * Formats epoch milliseconds as minute-precision date text, using the device's default time zone.
 */
package com.draratra.driver95128.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StamToDate {

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm".
     */
    public String stampToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
