/*
 * Holds a result code, a message and a DataBean of seven int settings. Unlike
 * SaveReceiptBean.DataBean, it keeps pattern, candela and voice as ints and has no text fields.
 */
package com.draratra.driver95128.beans;

public class SetReceiptBean {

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

        private int ranges;
        private int preference;
        private int yy_time_on;
        private int yy_time_off;
        private int pattern;
        private int candela;
        private int voice;

        public int getRanges() {
            return ranges;
        }

        public int getPreference() {
            return preference;
        }

        public int getYy_time_on() {
            return yy_time_on;
        }

        public int getYy_time_off() {
            return yy_time_off;
        }

        public int getPattern() {
            return pattern;
        }

        public int getCandela() {
            return candela;
        }

        public int getVoice() {
            return voice;
        }

        /**
         * The only setter in DataBean, so voice is the one setting callers can change. It takes an
         * int, not the String used in SaveReceiptBean.
         */
        public void setVoice(int voice) {
            this.voice = voice;
        }
    }
}
