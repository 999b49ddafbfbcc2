/*
 * Holds a response whose data block wraps one version record. The record has a version number, a
 * url, a force value and a content text. Of these, only content and the data block have setters.
 */
package com.draratra.driver95128.beans;

public class GetVersionBean {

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

        /**
         * No code here creates it, so getVersion returns null until it is filled.
         */
        private VersionBean version;

        public VersionBean getVersion() {
            return version;
        }

        public static class VersionBean {

            private String versionNumber;
            private String url;
            /**
             * Kept as a String rather than a boolean, so callers compare its text instead of
             * testing it as true or false.
             */
            private String isForce;
            private String content;

            public String getVersionNumber() {
                return versionNumber;
            }

            public String getUrl() {
                return url;
            }

            public String getIsForce() {
                return isForce;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
