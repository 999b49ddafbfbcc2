/*
 * Carries one takeType value as a String, which is null until setTakeType runs.
 */
package com.draratra.driver95128.beans;

public class ExanineTypeChangeBean {

    private String takeType;

    public String getTakeType() {
        return takeType;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }
}
