/*
 * Holds a full order response: a status code, a message and a data block. The data block joins the
 * order itself, a fare breakdown and a list of envelope entries. Every class in the tree is
 * Serializable, so a filled response can be written by Java serialization. Setters exist only for
 * the order's departure name, destination and state, an envelope's id, its point's coordinates and
 * the data block.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsBean implements Serializable {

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

    /**
     * A field of a non-Serializable type added here would make writing a filled response throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {

        /**
         * Null unless filled from outside, because no code here creates any of these three values.
         */
        private OrderBean order;
        private MatchList match_list;
        private List<EnvelopeBean> envelope;

        public OrderBean getOrder() {
            return order;
        }

        public MatchList getMatch_list() {
            return match_list;
        }

        public List<EnvelopeBean> getEnvelope() {
            return envelope;
        }

        /**
         * Only dep_name, destination and state can be changed after filling.
         */
        public static class OrderBean implements Serializable {

            private String order_num;
            private String dep_name;
            private String destination;
            private String state_str;
            /**
             * Latitude and longitude are separate doubles, so reach_lat goes with reach_lon and
             * match_lat goes with match_lon.
             */
            private double reach_lat;
            private double reach_lon;
            private double match_lat;
            private double match_lon;
            private int service_type;
            /**
             * state has a setter but state_str does not, so changing state leaves the status text
             * unchanged.
             */
            private int state;

            public String getOrder_num() {
                return order_num;
            }

            public String getDep_name() {
                return dep_name;
            }

            public void setDep_name(String dep_name) {
                this.dep_name = dep_name;
            }

            public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            public String getState_str() {
                return state_str;
            }

            public double getReach_lat() {
                return reach_lat;
            }

            public double getReach_lon() {
                return reach_lon;
            }

            public double getMatch_lat() {
                return match_lat;
            }

            public double getMatch_lon() {
                return match_lon;
            }

            public int getService_type() {
                return service_type;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }

        /**
         * These fare parts are ints, while MqttOrderBean.OrderPrice uses doubles for the same
         * names, so casting those doubles to these ints drops any fraction.
         */
        public static class MatchList implements Serializable {

            private int payment_type;
            private int price;
            /**
             * Declares six int fields in one statement; each has its own getter below and none has
             * a setter.
             */
            private int start_fare, start_mile, mile_fare, time_fare, drive_mile, drive_time;

            public int getPayment_type() {
                return payment_type;
            }

            public int getPrice() {
                return price;
            }

            public int getStart_fare() {
                return start_fare;
            }

            public int getStart_mile() {
                return start_mile;
            }

            public int getMile_fare() {
                return mile_fare;
            }

            public int getTime_fare() {
                return time_fare;
            }

            public int getDrive_mile() {
                return drive_mile;
            }

            public int getDrive_time() {
                return drive_time;
            }
        }

        /**
         * Only the id can be replaced; receive, send_type, grant_per and the address point are
         * read-only here.
         */
        public static class EnvelopeBean implements Serializable {

            private int id;
            private int receive;
            private int send_type;
            private int grant_per;
            /**
             * Null unless filled from outside, so getAddress_point can return null.
             */
            private AddressPointBean address_point;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getReceive() {
                return receive;
            }

            public int getSend_type() {
                return send_type;
            }

            public int getGrant_per() {
                return grant_per;
            }

            public AddressPointBean getAddress_point() {
                return address_point;
            }

            /**
             * Both coordinates are zero until they are set or filled.
             */
            public static class AddressPointBean implements Serializable {

                private double latitude;
                private double longitude;

                public double getLatitude() {
                    return latitude;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }

                public double getLongitude() {
                    return longitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }
            }
        }
    }
}
