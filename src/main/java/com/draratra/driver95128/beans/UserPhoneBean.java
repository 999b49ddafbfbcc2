/*
 * Holds a response made of a status code (ret), a message and a DataBean with an is_privacy int
 * and two phone strings, phone and real_phone. Only data and phone have setters, so every other
 * field keeps the value it was filled with.
 */
package com.draratra.driver95128.beans;

public class UserPhoneBean {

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

        private int is_privacy;
        private String phone;
        private String real_phone;

        public int getIs_privacy() {
            return is_privacy;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getReal_phone() {
            return real_phone;
        }
    }
}
