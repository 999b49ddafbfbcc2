/*
 * Holds a response whose data is a list of entries. Each entry has a head image, a nickname, an
 * insert time, a participate value and an amount. Only the data block and each entry's head image
 * can be replaced after filling.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class InvitationDetailsBean {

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

        /**
         * Null unless filled from outside, because no code here creates the list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String headImg;
            private String nickName;
            /**
             * Held as text rather than a number, so sorting entries by it compares strings.
             */
            private String insertTime;
            private int participate;
            private int amount;

            public String getHeadImg() {
                return headImg;
            }

            public void setHeadImg(String headImg) {
                this.headImg = headImg;
            }

            public String getNickName() {
                return nickName;
            }

            public String getInsertTime() {
                return insertTime;
            }

            public int getParticipate() {
                return participate;
            }

            public int getAmount() {
                return amount;
            }
        }
    }
}
