/*
 * Wraps a response whose data block combines an int hasInfo, a nested RegisterTypeInfoBean, and
 * menu and take ids. Only the data block has a setter; the fields inside it are read-only here.
 */
package com.draratra.driver95128.beans;

public class OpenTypeBean {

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

        private int hasInfo;
        /**
         * Null unless filled from outside.
         */
        private RegisterTypeInfoBean dataInfo;
        private int menuId;
        private int takeId;

        public int getHasInfo() {
            return hasInfo;
        }

        public RegisterTypeInfoBean getDataInfo() {
            return dataInfo;
        }

        public int getMenuId() {
            return menuId;
        }

        public int getTakeId() {
            return takeId;
        }
    }
}
