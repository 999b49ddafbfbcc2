/*
 * Holds the settings for one MQTT connection: user, password, path and port as Strings, plus a
 * user token, a uid, a working flag and a topic array. It is Serializable, and every field is a
 * String, a primitive or a String array, so Java serialization can write it whole. userToken and
 * working can only be set here, never read.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class MqttInfoBean implements Serializable {

    private String mqtt_user;
    private String mqtt_pass;
    private String mqtt_path;
    /**
     * Stored as a String, so a caller that needs a port number has to parse it.
     */
    private String mqtt_port;
    private String userToken;
    private int uid;
    private boolean working;
    /**
     * The array reference is stored and returned as is, not copied, so changing its elements
     * through either side changes this bean.
     */
    private String[] mqtt_topic;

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

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public String[] getMqtt_topic() {
        return mqtt_topic;
    }

    public void setMqtt_topic(String[] mqtt_topic) {
        this.mqtt_topic = mqtt_topic;
    }
}
