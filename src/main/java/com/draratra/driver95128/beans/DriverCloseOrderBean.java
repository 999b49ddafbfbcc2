/*
 * Carries one boolean close flag, which is false until setClose is called.
 */
package com.draratra.driver95128.beans;

public class DriverCloseOrderBean {

    private boolean close;

    public boolean getClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }
}
