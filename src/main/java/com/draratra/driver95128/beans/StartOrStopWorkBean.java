/*
 * Holds a result code, a message and a DataBean of four int state values. The names work_on,
 * work_st and has_ballast also appear in UserBean's SettingBean.
 */
package com.draratra.driver95128.beans;

public class StartOrStopWorkBean {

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
         * None of the four is a boolean; each reads 0 when absent, so a sent 0 and a missing value
         * look the same.
         */
        private int work_on;
        private int work_st;
        private int has_ballast;
        private int is_undone;

        public int getWork_on() {
            return work_on;
        }

        public int getWork_st() {
            return work_st;
        }

        public int getHas_ballast() {
            return has_ballast;
        }

        public int getIs_undone() {
            return is_undone;
        }
    }
}
