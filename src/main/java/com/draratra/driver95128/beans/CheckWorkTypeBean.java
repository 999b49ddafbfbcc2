/*
 * A response under ret and msg whose data holds a single int, work_on, which is read-only and zero
 * by default.
 */
package com.draratra.driver95128.beans;

public class CheckWorkTypeBean {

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

        private int work_on;

        public int getWork_on() {
            return work_on;
        }
    }
}
