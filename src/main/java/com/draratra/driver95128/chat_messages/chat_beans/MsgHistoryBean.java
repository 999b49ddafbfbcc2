package com.draratra.driver95128.chat_messages.chat_beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

/**
 * One chat message of an order. sendUser 0 = passenger, 1 = driver; unReaded 0 = unread, 1 = read.
 */
@Entity
public class MsgHistoryBean {
    @Id(autoincrement = true)
    private Long id;
    private long orderId;
    private int sendUser;
    private long timestamp;
    private String msgValue;
    private String msgTitle;
    private int unReaded;
    @Generated(hash = 1944208783)
    public MsgHistoryBean(Long id, long orderId, int sendUser, long timestamp, String msgValue,
            String msgTitle, int unReaded) {
        this.id = id;
        this.orderId = orderId;
        this.sendUser = sendUser;
        this.timestamp = timestamp;
        this.msgValue = msgValue;
        this.msgTitle = msgTitle;
        this.unReaded = unReaded;
    }
    @Generated(hash = 624882983)
    public MsgHistoryBean() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public long getOrderId() {
        return this.orderId;
    }
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
    public int getSendUser() {
        return this.sendUser;
    }
    public void setSendUser(int sendUser) {
        this.sendUser = sendUser;
    }
    public long getTimestamp() {
        return this.timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public String getMsgValue() {
        return this.msgValue;
    }
    public void setMsgValue(String msgValue) {
        this.msgValue = msgValue;
    }
    public String getMsgTitle() {
        return this.msgTitle;
    }
    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }
    public int getUnReaded() {
        return this.unReaded;
    }
    public void setUnReaded(int unReaded) {
        this.unReaded = unReaded;
    }
}
