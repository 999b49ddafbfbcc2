/*
 * Wraps a status code and a message around a RegisterTypeInfoBean payload, which is the only part
 * that can be replaced through a setter.
 */
package com.draratra.driver95128.beans;

public class DriverInfoBean {

    private int ret;
    private String msg;
    private RegisterTypeInfoBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public RegisterTypeInfoBean getData() {
        return data;
    }

    public void setData(RegisterTypeInfoBean data) {
        this.data = data;
    }
}
