/*
 * A read-only result with an int ret and a msg string.
 */
package com.draratra.driver95128.beans;

public class CloseTypeBean {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
