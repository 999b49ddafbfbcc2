/*
 * Holds a logged-in user's uid, phone, token and login state, all of them settable. It also nests
 * DriverStateBean, which groups a driver's settings, vehicle info, a set of URLs, config and the
 * current ordering. Every class defined here implements Serializable, but serializing
 * DriverStateBean also requires OrderingBean to be serializable. The nested classes mostly lack
 * setters, so their values come from reflective loading such as Gson, whose SerializedName
 * annotation maps cat_info.
 */
package com.draratra.driver95128.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBean implements Serializable {

    private int uid;
    private String phone;
    private String token;
    /**
     * An int rather than a boolean; nothing here limits it, so callers compare the raw number.
     */
    private int loginState;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public static class DriverStateBean implements Serializable {

        private SettingBean setting;
        /**
         * Gson's SerializedName ties the JSON key cat_info to the Java field catInfo. Renaming the
         * field is harmless, but changing the annotation value would leave the field null.
         */
        @SerializedName("cat_info")
        private cat_info catInfo;
        private UrlsBean urls;
        private ConfigBean config;
        /**
         * The same type that RobOrderBean carries as data, so an order from either response has
         * one shape.
         */
        private OrderingBean ordering;

        public SettingBean getSetting() {
            return setting;
        }

        public cat_info getCatInfo() {
            return catInfo;
        }

        public UrlsBean getUrls() {
            return urls;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public OrderingBean getOrdering() {
            return ordering;
        }

        /**
         * work_on, work_st and has_ballast mirror StartOrStopWorkBean.DataBean. preference,
         * ranges, take_types_str, preference_str and yy_time_str mirror SaveReceiptBean.DataBean,
         * so changing one of these may mean changing the other.
         */
        public static class SettingBean implements Serializable {

            private int driver_id;
            private int work_on;
            private int work_st;
            private int has_ballast;
            private String take_types_str;
            private String preference_str;
            private int preference;
            private int ranges;
            /**
             * A long here, while SaveReceiptBean.DataBean keeps service_time as an int, so copying
             * from this class into that one needs a narrowing cast.
             */
            private long service_time;
            private String yy_time_str;

            public int getDriver_id() {
                return driver_id;
            }

            public int getWork_on() {
                return work_on;
            }

            public int getWork_st() {
                return work_st;
            }

            public int getHas_ballast() {
                return has_ballast;
            }

            public String getTake_types_str() {
                return take_types_str;
            }

            public String getPreference_str() {
                return preference_str;
            }

            public int getPreference() {
                return preference;
            }

            public int getRanges() {
                return ranges;
            }

            public long getService_time() {
                return service_time;
            }

            public String getYy_time_str() {
                return yy_time_str;
            }
        }

        /**
         * The lower-case class name is kept as is. Only color has a setter, so callers can
         * override the colour while brand, vehicle_no and vehicle_type stay as loaded.
         */
        public static class cat_info implements Serializable {

            private String brand;
            private String color;
            private String vehicle_no;
            private String vehicle_type;

            public String getBrand() {
                return brand;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public String getVehicle_no() {
                return vehicle_no;
            }

            public String getVehicle_type() {
                return vehicle_type;
            }
        }

        /**
         * Nine String fields with getters only, so each stays null unless loaded reflectively, and
         * callers must check before use.
         */
        public static class UrlsBean implements Serializable {

            private String tutorial;
            private String running_lock;
            private String backgrounder;
            private String complaint;
            private String pricing_rule;
            private String disciple;
            private String glory_local;
            private String feedback;
            private String contact_us;

            public String getTutorial() {
                return tutorial;
            }

            public String getRunning_lock() {
                return running_lock;
            }

            public String getBackgrounder() {
                return backgrounder;
            }

            public String getComplaint() {
                return complaint;
            }

            public String getPricing_rule() {
                return pricing_rule;
            }

            public String getDisciple() {
                return disciple;
            }

            public String getGlory_local() {
                return glory_local;
            }

            public String getFeedback() {
                return feedback;
            }

            public String getContact_us() {
                return contact_us;
            }
        }

        /**
         * Every value, including the port, is a String, so callers must parse numbers such as
         * mqtt_port themselves, and a bad value fails only at that parse.
         */
        public static class ConfigBean implements Serializable {

            private String send_topic;
            private String cycle_collect;
            private String cycle_reporting;
            private String is_wifi;
            private String take_types;
            private String overtime;
            /**
             * The four mqtt connection fields and mqtt_topic are the only fields in ConfigBean
             * with setters. They can be replaced after loading, while the other six stay fixed.
             */
            private String mqtt_user;
            private String mqtt_pass;
            private String mqtt_path;
            private String mqtt_port;
            /**
             * An array, not a List, so getMqtt_topic hands back the same array object, and a
             * caller writing into it changes this bean's value.
             */
            private String[] mqtt_topic;

            public String getSend_topic() {
                return send_topic;
            }

            public String getCycle_collect() {
                return cycle_collect;
            }

            public String getCycle_reporting() {
                return cycle_reporting;
            }

            public String getIs_wifi() {
                return is_wifi;
            }

            public String getTake_types() {
                return take_types;
            }

            public String getOvertime() {
                return overtime;
            }

            public String getMqtt_user() {
                return mqtt_user;
            }

            public void setMqtt_user(String mqtt_user) {
                this.mqtt_user = mqtt_user;
            }

            public String getMqtt_pass() {
                return mqtt_pass;
            }

            public void setMqtt_pass(String mqtt_pass) {
                this.mqtt_pass = mqtt_pass;
            }

            public String getMqtt_path() {
                return mqtt_path;
            }

            public void setMqtt_path(String mqtt_path) {
                this.mqtt_path = mqtt_path;
            }

            public String getMqtt_port() {
                return mqtt_port;
            }

            public void setMqtt_port(String mqtt_port) {
                this.mqtt_port = mqtt_port;
            }

            public String[] getMqtt_topic() {
                return mqtt_topic;
            }

            public void setMqtt_topic(String[] mqtt_topic) {
                this.mqtt_topic = mqtt_topic;
            }
        }
    }
}
