/*
 * Holds a response whose data pairs a rule text with a list of order menus. Each menu gives an id,
 * a name and an icon. Of the nested values, only the data block and each menu's id can be changed
 * after filling.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class DriverRecruitBean {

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

        private String rule;
        /**
         * Null unless filled from outside, because no code here creates the list.
         */
        private List<OrderMenusBean> orderMenus;

        public String getRule() {
            return rule;
        }

        public List<OrderMenusBean> getOrderMenus() {
            return orderMenus;
        }

        public static class OrderMenusBean {

            private int id;
            private String name;
            private String icon;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
