package com.draratra.driver95128.beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

/**
 * An order as pushed over MQTT or returned by the server, also kept locally until handled.
 * receiptOrder 1 = grab, 0 = dispatch; isPlayed 1 once announced.
 */
@Entity
public class OrderingBean {
    @Id
    private long id;
    private String dep_name;
    private String destination;
    private double dep_latitude;
    private double dep_longitude;
    private double dest_latitude;
    private double dest_longitude;
    private int take_id;
    private int publish_type;
    private int state;
    private long order_time;
    private String voice;
    private int strategy;
    private int evade_congestion;
    private int avoid_charges;
    private int no_high_speed;
    private int priority_high_speed;
    private int receiptOrder;
    private int changeWay;
    private int fictitious;
    private String msgType;
    private int isPlayed;

    @Generated(hash = 489639839)
    public OrderingBean(long id, String dep_name, String destination, double dep_latitude,
            double dep_longitude, double dest_latitude, double dest_longitude, int take_id,
            int publish_type, int state, long order_time, String voice, int strategy,
            int evade_congestion, int avoid_charges, int no_high_speed,
            int priority_high_speed, int receiptOrder, int changeWay, int fictitious,
            String msgType, int isPlayed) {
        this.id = id;
        this.dep_name = dep_name;
        this.destination = destination;
        this.dep_latitude = dep_latitude;
        this.dep_longitude = dep_longitude;
        this.dest_latitude = dest_latitude;
        this.dest_longitude = dest_longitude;
        this.take_id = take_id;
        this.publish_type = publish_type;
        this.state = state;
        this.order_time = order_time;
        this.voice = voice;
        this.strategy = strategy;
        this.evade_congestion = evade_congestion;
        this.avoid_charges = avoid_charges;
        this.no_high_speed = no_high_speed;
        this.priority_high_speed = priority_high_speed;
        this.receiptOrder = receiptOrder;
        this.changeWay = changeWay;
        this.fictitious = fictitious;
        this.msgType = msgType;
        this.isPlayed = isPlayed;
    }

    @Generated(hash = 1538299965)
    public OrderingBean() {
    }

    public void setPlayed(int isPlayed) {
        this.isPlayed = isPlayed;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDep_name() {
        return this.dep_name;
    }

    public void setDep_name(String dep_name) {
        this.dep_name = dep_name;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getDep_latitude() {
        return this.dep_latitude;
    }

    public void setDep_latitude(double dep_latitude) {
        this.dep_latitude = dep_latitude;
    }

    public double getDep_longitude() {
        return this.dep_longitude;
    }

    public void setDep_longitude(double dep_longitude) {
        this.dep_longitude = dep_longitude;
    }

    public double getDest_latitude() {
        return this.dest_latitude;
    }

    public void setDest_latitude(double dest_latitude) {
        this.dest_latitude = dest_latitude;
    }

    public double getDest_longitude() {
        return this.dest_longitude;
    }

    public void setDest_longitude(double dest_longitude) {
        this.dest_longitude = dest_longitude;
    }

    public int getTake_id() {
        return this.take_id;
    }

    public void setTake_id(int take_id) {
        this.take_id = take_id;
    }

    public int getPublish_type() {
        return this.publish_type;
    }

    public void setPublish_type(int publish_type) {
        this.publish_type = publish_type;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getOrder_time() {
        return this.order_time;
    }

    public void setOrder_time(long order_time) {
        this.order_time = order_time;
    }

    public String getVoice() {
        return this.voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getStrategy() {
        return this.strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getEvade_congestion() {
        return this.evade_congestion;
    }

    public void setEvade_congestion(int evade_congestion) {
        this.evade_congestion = evade_congestion;
    }

    public int getAvoid_charges() {
        return this.avoid_charges;
    }

    public void setAvoid_charges(int avoid_charges) {
        this.avoid_charges = avoid_charges;
    }

    public int getNo_high_speed() {
        return this.no_high_speed;
    }

    public void setNo_high_speed(int no_high_speed) {
        this.no_high_speed = no_high_speed;
    }

    public int getPriority_high_speed() {
        return this.priority_high_speed;
    }

    public void setPriority_high_speed(int priority_high_speed) {
        this.priority_high_speed = priority_high_speed;
    }

    public int getReceiptOrder() {
        return this.receiptOrder;
    }

    public void setReceiptOrder(int receiptOrder) {
        this.receiptOrder = receiptOrder;
    }

    public int getChangeWay() {
        return this.changeWay;
    }

    public void setChangeWay(int changeWay) {
        this.changeWay = changeWay;
    }

    public int getFictitious() {
        return this.fictitious;
    }

    public void setFictitious(int fictitious) {
        this.fictitious = fictitious;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getIsPlayed() {
        return this.isPlayed;
    }

    public void setIsPlayed(int isPlayed) {
        this.isPlayed = isPlayed;
    }
}
