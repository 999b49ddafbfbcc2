/*
 * Holds one page of money-movement records as a list plus an int has_next, alongside ret and msg.
 * Each record has status and payment text, an out_id, a long insert_time, an int change_type and
 * an int amount.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class BudgetDetailsBean {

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
         * Stored as an int rather than a boolean, so callers compare it to a number.
         */
        private int has_next;

        public List<ListBean> getList() {
            return list;
        }

        public int getHas_next() {
            return has_next;
        }

        /**
         * Records have no setters, so they carry only the values put in when the object was built
         * or filled.
         */
        public static class ListBean {

            private String status_text;
            private String out_id;
            private String payment_text;
            private long insert_time;
            private int change_type;
            private int amount;

            public String getStatus_text() {
                return status_text;
            }

            public String getOut_id() {
                return out_id;
            }

            public String getPayment_text() {
                return payment_text;
            }

            public long getInsert_time() {
                return insert_time;
            }

            public int getChange_type() {
                return change_type;
            }

            public int getAmount() {
                return amount;
            }
        }
    }
}
