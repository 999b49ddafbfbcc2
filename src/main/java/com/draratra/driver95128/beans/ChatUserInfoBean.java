/*
 * Holds a chat screen's setup data under ret and msg: passenger and driver profiles, a remind
 * text, a title and a list of quick_input strings. Only data, title and the passenger id have
 * setters; every other value is read-only here and keeps what the object was filled with.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class ChatUserInfoBean {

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

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private PassengerBean passenger;
        private DriverBean driver;
        private String remind;
        private String title;
        private List<String> quick_input;

        public PassengerBean getPassenger() {
            return passenger;
        }

        public DriverBean getDriver() {
            return driver;
        }

        public String getRemind() {
            return remind;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getQuick_input() {
            return quick_input;
        }

        /**
         * The passenger carries an id as well as a nickname and head image, and that id is the one
         * passenger value that can be changed after filling.
         */
        public static class PassengerBean {

            private int id;
            private String nickname;
            private String head_img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHead_img() {
                return head_img;
            }
        }

        /**
         * The driver profile has no id, only a nickname and head image, both read-only.
         */
        public static class DriverBean {

            private String nickname;
            private String head_img;

            public String getNickname() {
                return nickname;
            }

            public String getHead_img() {
                return head_img;
            }
        }
    }
}
