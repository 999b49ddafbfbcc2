package com.draratra.driver95128.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /** True when now is before end, both "yyyy-MM-dd HH:mm:ss"; unreadable times give false. */
    public boolean compareTwoTime(String now, String end) {
        try {
            return parse(now) < parse(end);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private long parse(String time) throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        return date.getTime();
    }
}
