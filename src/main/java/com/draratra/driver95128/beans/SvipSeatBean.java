/*
 * Holds a result code, a message and a DataBean whose list gives order rows. Each row has an id,
 * two place names, a state, a price, a distance, a time and an upPrice flag.
 */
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

            private String order_id;
            private String dep_name;
            private String destination;
            private int state;
            /**
             * price is an int while drive_mile is a double, so distance can be fractional but
             * price is always whole.
             */
            private int price;
            private double drive_mile;
            private int drive_time;
            private boolean upPrice;

            public String getOrder_id() {
                return order_id;
            }

            public String getDep_name() {
                return dep_name;
            }

            public String getDestination() {
                return destination;
            }

            public int getState() {
                return state;
            }

            public int getPrice() {
                return price;
            }

            public double getDrive_mile() {
                return drive_mile;
            }

            public int getDrive_time() {
                return drive_time;
            }

            /**
             * upPrice is the only field in ListBean with a setter, so callers can flip it on a
             * loaded row while the rest stay fixed. It defaults to false.
             */
            public boolean getUpPrice() {
                return upPrice;
            }

            public void setUpPrice(boolean upPrice) {
                this.upPrice = upPrice;
            }
        }
    }
}
