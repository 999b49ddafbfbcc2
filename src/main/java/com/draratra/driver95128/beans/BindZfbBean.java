/*
 * A response holding ret, msg and a data object that wraps one result string; data and its result
 * can be set, but ret and msg have getters only.
 */
package com.draratra.driver95128.beans;

public class BindZfbBean {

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

        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
