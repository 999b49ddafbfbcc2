/*
 * A response whose data pairs a long order id with an int state, both settable, under read-only
 * ret and msg.
 */
package com.draratra.driver95128.beans;

public class CheckOrderTypeBean {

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

        /**
         * A long, so ids beyond the int range fit; keep it long wherever it is passed on.
         */
        private long id;
        private int state;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
