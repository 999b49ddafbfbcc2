/*
 * Holds a result code, a message and a DataBean of receipt settings. The DataBean shares field
 * names with SetReceiptBean.DataBean but differs in types: pattern, candela and voice are Strings
 * here and ints there. It also adds text fields and a service time.
 */
package com.draratra.driver95128.beans;

public class SaveReceiptBean {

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
        private String pattern;
        private String candela;
        private String voice;
        /**
         * The _str fields are text kept alongside their numeric counterparts, such as preference
         * and preference_str; nothing here keeps the two in step.
         */
        private String take_types_str;
        private String preference_str;
        private int service_time;
        private String yy_time_str;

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

        public String getPattern() {
            return pattern;
        }

        public String getCandela() {
            return candela;
        }

        public String getVoice() {
            return voice;
        }

        /**
         * voice is the only field with a setter, so it is the one value callers can overwrite
         * after loading.
         */
        public void setVoice(String voice) {
            this.voice = voice;
        }

        public String getTake_types_str() {
            return take_types_str;
        }

        public String getPreference_str() {
            return preference_str;
        }

        public int getService_time() {
            return service_time;
        }

        public String getYy_time_str() {
            return yy_time_str;
        }
    }
}
