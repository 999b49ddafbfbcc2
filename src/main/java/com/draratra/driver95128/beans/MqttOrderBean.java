/*
 * Groups three read-only message shapes as static nested classes. Two carry only a long order_id.
 * The third is a price breakdown with mileage, time, fares, a total price and an id. The outer
 * class has no state of its own.
 */
package com.draratra.driver95128.beans;

public class MqttOrderBean {

    public static class GrabSheetFaile {

        private long order_id;

        public long getOrder_id() {
            return order_id;
        }
    }

    public static class OrderCancel {

        private long order_id;

        public long getOrder_id() {
            return order_id;
        }
    }

    /**
     * price and benfit_id are ints, while every other part here is a double.
     */
    public static class OrderPrice {

        private double drive_mile;
        private double drive_time;
        private int price;
        private double start_fare;
        private double start_mile;
        private double time_fare;
        private double mile_fare;
        private int benfit_id;

        public double getDrive_mile() {
            return drive_mile;
        }

        public double getDrive_time() {
            return drive_time;
        }

        public int getPrice() {
            return price;
        }

        public double getStart_fare() {
            return start_fare;
        }

        public double getStart_mile() {
            return start_mile;
        }

        public double getTime_fare() {
            return time_fare;
        }

        public double getMile_fare() {
            return mile_fare;
        }

        public int getBenfit_id() {
            return benfit_id;
        }
    }
}
