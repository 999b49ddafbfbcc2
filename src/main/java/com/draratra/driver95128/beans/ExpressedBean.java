/*
 * Holds one record's start and end addresses, goods type, arrival time, income, type code and
 * distance as read-only values. It is Serializable, and every field is a String or a primitive, so
 * Java serialization can write the whole object.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class ExpressedBean implements Serializable {

    private String startAddress;
    private String endAddress;
    private String goodsType;
    private int arriveTime;
    private int income;
    private int expressType;
    private long distance;

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public int getArriveTime() {
        return arriveTime;
    }

    public int getIncome() {
        return income;
    }

    public int getExpressType() {
        return expressType;
    }

    public long getDistance() {
        return distance;
    }
}
