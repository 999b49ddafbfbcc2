/*
 * Holds a response whose data block stores navigation preferences as ints: congestion avoidance,
 * toll avoidance, no high speed, high speed priority and a voice type. Every preference has both a
 * getter and a setter, so the block can be edited in place after it is filled.
 */
package com.draratra.driver95128.beans;

public class NaviSetBean {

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
         * Held as an int rather than a boolean, and this class puts no limit on its value.
         */
        private int evade_congestion;
        private int avoid_charges;
        private int no_high_speed;
        private int priority_high_speed;
        /**
         * Any int is accepted, because no range is checked here.
         */
        private int voice_type;

        public int getEvade_congestion() {
            return evade_congestion;
        }

        public void setEvade_congestion(int evade_congestion) {
            this.evade_congestion = evade_congestion;
        }

        public int getAvoid_charges() {
            return avoid_charges;
        }

        public void setAvoid_charges(int avoid_charges) {
            this.avoid_charges = avoid_charges;
        }

        public int getNo_high_speed() {
            return no_high_speed;
        }

        public void setNo_high_speed(int no_high_speed) {
            this.no_high_speed = no_high_speed;
        }

        public int getPriority_high_speed() {
            return priority_high_speed;
        }

        public void setPriority_high_speed(int priority_high_speed) {
            this.priority_high_speed = priority_high_speed;
        }

        public int getVoice_type() {
            return voice_type;
        }

        public void setVoice_type(int voice_type) {
            this.voice_type = voice_type;
        }
    }
}
