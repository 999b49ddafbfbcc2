/*
 * Carries one goWork flag that can be set but cannot be read here.
 */
package com.draratra.driver95128.beans;

public class GoToWorkBean {

    private boolean goWork;

    public void setGoWork(boolean goWork) {
        this.goWork = goWork;
    }
}
