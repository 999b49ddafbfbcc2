/*
 * Holds one page of an order list response: a status code, a message and a data block with the
 * entries, a has_next value and a total. Each entry carries an id, state codes, departure and
 * destination names, status text and an order time. Most entry fields have setters, so the list
 * can be edited in place.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class OrderInfoBean {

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
        /**
         * Held as an int rather than a boolean, and this class gives no meaning to its values.
         */
        private int has_next;
        private int total;

        public List<ListBean> getList() {
            return list;
        }

        public int getHas_next() {
            return has_next;
        }

        public int getTotal() {
            return total;
        }

        public static class ListBean {

            private long id;
            private int state;
            private int has_reserve;
            private String dep_name;
            private String destination;
            private String state_str;
            /**
             * A long, like id, so it can hold values beyond int range; this class does not fix its
             * unit.
             */
            private long order_time;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public int getState() {
                return state;
            }

            /**
             * Does not touch state_str, so the code and its text can disagree after an edit.
             */
            public void setState(int state) {
                this.state = state;
            }

            public int getHas_reserve() {
                return has_reserve;
            }

            public String getDep_name() {
                return dep_name;
            }

            public void setDep_name(String dep_name) {
                this.dep_name = dep_name;
            }

            public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            public String getState_str() {
                return state_str;
            }

            public long getOrder_time() {
                return order_time;
            }

            public void setOrder_time(long order_time) {
                this.order_time = order_time;
            }
        }
    }
}
