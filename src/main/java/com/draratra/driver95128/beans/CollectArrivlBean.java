/*
 * A response whose data holds a list of records, each with a bank card number, a bank name, a
 * remittance time, an int amount and an int state. Among the record fields only state can be set;
 * the others are read-only.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class CollectArrivlBean {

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

        private List<RecordBean> record;

        public List<RecordBean> getRecord() {
            return record;
        }

        public static class RecordBean {

            private String bankCardNumber;
            private String bank;
            /**
             * Unlike the second-based timestamps elsewhere, this time is a string, so no
             * conversion from seconds applies.
             */
            private String remittanceTime;
            private int amount;
            private int state;

            public String getBankCardNumber() {
                return bankCardNumber;
            }

            public String getBank() {
                return bank;
            }

            public String getRemittanceTime() {
                return remittanceTime;
            }

            public int getAmount() {
                return amount;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
