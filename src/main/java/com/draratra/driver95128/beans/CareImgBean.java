/*
 * A Serializable response whose data is a list of careImg entries, each pairing an int takeId with
 * an image string. The list and every entry field have setters, and careImg also implements
 * Serializable so the whole list can be serialized.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class CareImgBean implements Serializable {

    private int ret;
    private String msg;
    private List<careImg> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<careImg> getData() {
        return data;
    }

    public void setData(List<careImg> data) {
        this.data = data;
    }

    public static class careImg implements Serializable {

        private int takeId;
        private String careImg;

        public int getTakeId() {
            return takeId;
        }

        public void setTakeId(int takeId) {
            this.takeId = takeId;
        }

        public String getCareImg() {
            return careImg;
        }

        public void setCareImg(String careImg) {
            this.careImg = careImg;
        }
    }
}
