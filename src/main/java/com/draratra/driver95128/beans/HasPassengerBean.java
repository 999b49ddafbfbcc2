/*
 * Wraps a status code and a message around a data block that holds a single int work_st value,
 * which can be read but not set here.
 */
package com.draratra.driver95128.beans;

public class HasPassengerBean {

    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int work_st;

        public int getWork_st() {
            return work_st;
        }
    }
}
