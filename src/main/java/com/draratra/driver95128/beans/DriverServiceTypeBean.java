/*
 * Holds a response whose data is a list of take entries, each with an id, a status code and a
 * name. The data block and each entry's id can be replaced; status and name are read-only here.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class DriverServiceTypeBean {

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
         * Null unless filled from outside, because nothing here creates the list.
         */
        private List<TakeListBean> takeList;

        public List<TakeListBean> getTakeList() {
            return takeList;
        }

        public static class TakeListBean {

            private int id;
            private int status;
            private String name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getStatus() {
                return status;
            }

            public String getName() {
                return name;
            }
        }
    }
}
