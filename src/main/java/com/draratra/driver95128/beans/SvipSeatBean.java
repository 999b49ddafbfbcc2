package com.draratra.driver95128.beans;

import java.util.List;

public class SvipSeatBean {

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

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private boolean upPrice;

            public boolean getUpPrice() {
                return upPrice;
            }

            public void setUpPrice(boolean upPrice) {
                this.upPrice = upPrice;
            }
        }
    }
}
