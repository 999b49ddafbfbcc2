/*
 * Carries a settable long id and a notice string that no code here assigns.
 */
package com.draratra.driver95128.beans;

public class FinishOrderBean {

    private long id;
    private String notice;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNotice() {
        return notice;
    }
}
