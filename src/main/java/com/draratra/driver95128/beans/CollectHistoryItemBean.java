/*
 * Holds a response with a status code, a message and a data block that carries a count and a list
 * of per-payment records. Each record pairs one payment's times, channel and amount with day and
 * month totals and counts. Only the data block has a setter. DayListBean is the only one of the
 * three types here that is Serializable, so a single record can be written by Java serialization
 * but the outer objects cannot.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class CollectHistoryItemBean {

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

        private int count;
        /**
         * Null until something assigns it, because no code here creates the list.
         */
        private List<DayListBean> dayList;

        public int getCount() {
            return count;
        }

        public List<DayListBean> getDayList() {
            return dayList;
        }

        public static class DayListBean implements Serializable {

            private String payTime;
            private String paySuccessTime;
            private String channelName;
            private int amount;
            private int dayTotal;
            private int monthTotal;
            private int dayCount;
            private int monthCount;

            public String getPayTime() {
                return payTime;
            }

            public String getPaySuccessTime() {
                return paySuccessTime;
            }

            public String getChannelName() {
                return channelName;
            }

            public int getAmount() {
                return amount;
            }

            public int getDayTotal() {
                return dayTotal;
            }

            public int getMonthTotal() {
                return monthTotal;
            }

            public int getDayCount() {
                return dayCount;
            }

            public int getMonthCount() {
                return monthCount;
            }
        }
    }
}
