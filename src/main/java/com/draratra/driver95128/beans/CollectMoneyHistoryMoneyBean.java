/*
 * Wraps a status code and a message around a data block of balance, total count, today's count and
 * sum, and an int bank value. Only the data block can be replaced. The figures inside it are
 * read-only here and are stored as long, so they can hold values beyond int range.
 */
package com.draratra.driver95128.beans;

public class CollectMoneyHistoryMoneyBean {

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

        private long balance;
        private long totalCount;
        private long todayCount;
        private long todaySum;
        private int bank;

        public long getBalance() {
            return balance;
        }

        public long getTotalCount() {
            return totalCount;
        }

        public long getTodayCount() {
            return todayCount;
        }

        public long getTodaySum() {
            return todaySum;
        }

        public int getBank() {
            return bank;
        }
    }
}
