/*
 * Models a response carrying a result code and message, plus a DataBean with a remark, an int
 * balance, an int has_withdraw value and a list of accounts. Each account has an id, an atype and
 * a nickname.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class RevenueTakeBean {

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

        private String remark;
        private int balance;
        /**
         * An int, not a boolean, so callers compare it to a number; it reads 0 when absent.
         */
        private int has_withdraw;
        private List<AccountsBean> accounts;

        public String getRemark() {
            return remark;
        }

        public int getBalance() {
            return balance;
        }

        public int getHas_withdraw() {
            return has_withdraw;
        }

        public List<AccountsBean> getAccounts() {
            return accounts;
        }

        public static class AccountsBean {

            private int id;
            private int atype;
            private String nickname;

            public int getId() {
                return id;
            }

            /**
             * The only setter in AccountsBean; atype and nickname keep their loaded values.
             */
            public void setId(int id) {
                this.id = id;
            }

            public int getAtype() {
                return atype;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
