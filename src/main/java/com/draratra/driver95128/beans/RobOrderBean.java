/*
 * Wraps a result code and message around an OrderingBean, the same type that
 * UserBean.DriverStateBean holds as ordering.
 */
package com.draratra.driver95128.beans;

public class RobOrderBean {

    private int ret;
    private String msg;
    private OrderingBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public OrderingBean getData() {
        return data;
    }

    public void setData(OrderingBean data) {
        this.data = data;
    }
}
