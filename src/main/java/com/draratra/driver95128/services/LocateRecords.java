package com.draratra.driver95128.services;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

/**
 * One stored location fix, kept until the server acknowledges its id; uploaded as Gson JSON.
 */
@Entity
public class LocateRecords {
    @Id(autoincrement = true)
    private Long id;
    private int uid;
    private double latitude;
    private double longitude;
    private int elevation;
    private int speed;
    private int direction;
    private long positionTime;
    private int bizStatus;
    private int accuracy;
    private int regioncode;
    @Generated(hash = 410044254)
    public LocateRecords(Long id, int uid, double latitude, double longitude, int elevation,
            int speed, int direction, long positionTime, int bizStatus, int accuracy,
            int regioncode) {
        this.id = id;
        this.uid = uid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
        this.speed = speed;
        this.direction = direction;
        this.positionTime = positionTime;
        this.bizStatus = bizStatus;
        this.accuracy = accuracy;
        this.regioncode = regioncode;
    }
    @Generated(hash = 1733880101)
    public LocateRecords() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public int getUid() {
        return this.uid;
    }
    public void setUid(int uid) {
        this.uid = uid;
    }
    public double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public int getElevation() {
        return this.elevation;
    }
    public void setElevation(int elevation) {
        this.elevation = elevation;
    }
    public int getSpeed() {
        return this.speed;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public int getDirection() {
        return this.direction;
    }
    public void setDirection(int direction) {
        this.direction = direction;
    }
    public long getPositionTime() {
        return this.positionTime;
    }
    public void setPositionTime(long positionTime) {
        this.positionTime = positionTime;
    }
    public int getBizStatus() {
        return this.bizStatus;
    }
    public void setBizStatus(int bizStatus) {
        this.bizStatus = bizStatus;
    }
    public int getAccuracy() {
        return this.accuracy;
    }
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
    public int getRegioncode() {
        return this.regioncode;
    }
    public void setRegioncode(int regioncode) {
        this.regioncode = regioncode;
    }
}
