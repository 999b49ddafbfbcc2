/*
 * Holds a result code, a message and a DataBean with a head image, real name, vehicle number,
 * company name and a double score, all read-only.
 */
package com.draratra.driver95128.beans;

public class UserCenterInfoBean {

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

        private String head_img;
        private String real_name;
        private String vehicle_no;
        private String com_name;
        /**
         * A double, so a fractional score is kept; it reads 0.0 when absent, the same as a real
         * zero.
         */
        private double score;

        public String getHead_img() {
            return head_img;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getVehicle_no() {
            return vehicle_no;
        }

        public String getCom_name() {
            return com_name;
        }

        public double getScore() {
            return score;
        }
    }
}
