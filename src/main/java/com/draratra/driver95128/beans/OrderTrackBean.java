/*
 * Wraps a status code and a message around a data block that holds a list of points as Strings.
 * Any numbers in them are text that the caller has to parse.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class OrderTrackBean {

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

        private List<String> points;

        public List<String> getPoints() {
            return points;
        }
    }
}
