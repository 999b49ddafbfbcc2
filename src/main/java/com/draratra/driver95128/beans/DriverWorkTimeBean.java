/*
 * Carries one duration as a long, which is zero until setDuration is called.
 */
package com.draratra.driver95128.beans;

public class DriverWorkTimeBean {

    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
