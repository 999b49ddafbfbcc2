/*
 * Mutable, serializable holder that gathers a red packet's header text, image, amount, counts and
 * receiver list into one object. Each field has a getter and a setter, so callers can fill it
 * piece by piece and then pass the whole object on as one value.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class RedDeatilsListBean implements Serializable {

    /**
     * Reuses the receiver entry type nested in RedPacketBean, so a list taken from
     * RedPacketBean.DataBean can be stored here as is. That element type is itself Serializable,
     * but the list object must also be serializable for this class to serialize.
     */
    private List<RedPacketBean.DataBean.RedReceiveListBean> red_receive_list;
    private String headName;
    private String headImg;
    private String bussinessName;
    private String headDesc;
    /**
     * Kept as a String while redTotal and alreadyNum are ints, so any numeric formatting or
     * arithmetic is up to the caller.
     */
    private String redMoney;
    private int redTotal;
    private int alreadyNum;

    public List<RedPacketBean.DataBean.RedReceiveListBean> getRed_receive_list() {
        return red_receive_list;
    }

    public void setRed_receive_list(List<RedPacketBean.DataBean.RedReceiveListBean> red_receive_list) {
        this.red_receive_list = red_receive_list;
    }

    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getBussinessName() {
        return bussinessName;
    }

    public void setBussinessName(String bussinessName) {
        this.bussinessName = bussinessName;
    }

    public String getHeadDesc() {
        return headDesc;
    }

    public void setHeadDesc(String headDesc) {
        this.headDesc = headDesc;
    }

    public String getRedMoney() {
        return redMoney;
    }

    public void setRedMoney(String redMoney) {
        this.redMoney = redMoney;
    }

    public int getRedTotal() {
        return redTotal;
    }

    public void setRedTotal(int redTotal) {
        this.redTotal = redTotal;
    }

    public int getAlreadyNum() {
        return alreadyNum;
    }

    public void setAlreadyNum(int alreadyNum) {
        this.alreadyNum = alreadyNum;
    }
}
