package com.draratra.driver95128.services;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

/**
 * A system message stored for one user (isReadEd 0 unread, 1 read).
 */
@Entity
public class LocalSystemMsg {
    @Id(autoincrement = true)
    private Long id;
    private String msgId;
    private String userId;
    private String title;
    private String content;
    private String image;
    private String uri;
    private long auto_time;
    private int isReadEd;
    @Generated(hash = 1798149499)
    public LocalSystemMsg(Long id, String msgId, String userId, String title,
            String content, String image, String uri, long auto_time,
            int isReadEd) {
        this.id = id;
        this.msgId = msgId;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.image = image;
        this.uri = uri;
        this.auto_time = auto_time;
        this.isReadEd = isReadEd;
    }
    @Generated(hash = 997350028)
    public LocalSystemMsg() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getMsgId() {
        return this.msgId;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    public String getUserId() {
        return this.userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return this.content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getImage() {
        return this.image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getUri() {
        return this.uri;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }
    public long getAuto_time() {
        return this.auto_time;
    }
    public void setAuto_time(long auto_time) {
        this.auto_time = auto_time;
    }
    public int getIsReadEd() {
        return this.isReadEd;
    }
    public void setIsReadEd(int isReadEd) {
        this.isReadEd = isReadEd;
    }
}
