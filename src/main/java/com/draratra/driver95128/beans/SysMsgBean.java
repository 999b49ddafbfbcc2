/*
 * Holds one system message: an id, a title, a takeType string, two long times, a nested
 * ContentBean and a boxed daoId. The ContentBean carries a flag, text, an image and a uri. Most
 * fields have setters, but insert_time and flag do not, so they keep what was loaded or zero.
 */
package com.draratra.driver95128.beans;

public class SysMsgBean {

    private String id;
    private String title;
    private String takeType;
    private long insert_time;
    private ContentBean content;
    private long auto_time;
    /**
     * A boxed Long, unlike the other numbers, so it can be null before a value is assigned, while
     * insert_time and auto_time read 0 when unset.
     */
    private Long daoId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTakeType() {
        return takeType;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public long getAuto_time() {
        return auto_time;
    }

    /**
     * auto_time has a setter and insert_time does not, so only auto_time can be changed after
     * creation.
     */
    public void setAuto_time(long auto_time) {
        this.auto_time = auto_time;
    }

    public Long getDaoId() {
        return daoId;
    }

    public void setDaoId(Long daoId) {
        this.daoId = daoId;
    }

    public static class ContentBean {

        private int flag;
        private String content;
        private String image;
        private String uri;

        public int getFlag() {
            return flag;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }
}
