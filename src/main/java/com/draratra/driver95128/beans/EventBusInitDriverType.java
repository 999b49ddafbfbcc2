/*
 * Carries one boolean success flag, which is false until setSuccess runs.
 */
package com.draratra.driver95128.beans;

public class EventBusInitDriverType {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
