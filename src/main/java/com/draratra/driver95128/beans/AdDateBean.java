/*
 * Holds a response with a result code, a message, and two lists of image entries, start and home,
 * each with a long end time and an image string; home entries also carry a link. Every nested type
 * also implements Serializable, which Java serialization needs to write the whole object tree.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class AdDateBean implements Serializable {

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

    /**
     * Only data has a setter, so ret and msg keep whatever values the object was filled with, zero
     * and null by default.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private List<StartBean> start;
        private List<HomeBean> home;

        public List<StartBean> getStart() {
            return start;
        }

        public List<HomeBean> getHome() {
            return home;
        }

        public static class StartBean implements Serializable {

            private long endTime;
            private String img;

            public long getEndTime() {
                return endTime;
            }

            public String getImg() {
                return img;
            }
        }

        public static class HomeBean implements Serializable {

            private long endTime;
            private String img;
            private String link;

            public long getEndTime() {
                return endTime;
            }

            public String getImg() {
                return img;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
