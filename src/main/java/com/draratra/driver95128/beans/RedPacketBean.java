/*
 * Models a red packet response. A result code and message wrap a DataBean, which nests a receivers
 * list, the packet's details with a map point, and a single receive amount. Only data, the
 * receivers list, the details id and the two coordinates have setters. Every other field is only
 * read, so it stays at its Java default unless it is filled reflectively, as a JSON mapper would
 * do. The receiver entries are Serializable so they can be carried inside RedDeatilsListBean.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class RedPacketBean {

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
         * An int flag rather than a boolean; nothing here limits its values, so callers compare
         * the raw number.
         */
        private int is_receive;
        private List<RedReceiveListBean> red_receive_list;
        private RedinfoBean redinfo;
        /**
         * Separate from red_receive_list: this holds a single money value, not a list entry.
         */
        private ReceiveBean receive;

        public int getIs_receive() {
            return is_receive;
        }

        public List<RedReceiveListBean> getRed_receive_list() {
            return red_receive_list;
        }

        public void setRed_receive_list(List<RedReceiveListBean> red_receive_list) {
            this.red_receive_list = red_receive_list;
        }

        public RedinfoBean getRedinfo() {
            return redinfo;
        }

        public ReceiveBean getReceive() {
            return receive;
        }

        /**
         * Implements Serializable, unlike its enclosing classes, because RedDeatilsListBean keeps
         * a list of these entries and is itself Serializable.
         */
        public static class RedReceiveListBean implements Serializable {

            private String nickname;
            private String head_img;
            /**
             * An int, while RedDeatilsListBean keeps redMoney as a String, so moving amounts
             * between the two needs a conversion.
             */
            private int money;

            public String getNickname() {
                return nickname;
            }

            public String getHead_img() {
                return head_img;
            }

            public int getMoney() {
                return money;
            }
        }

        public static class RedinfoBean {

            private int id;
            private String ico_str;
            private String head_img;
            private String store_name;
            private String ads_slogan;
            /**
             * grant_num and receive_num are independent ints; nothing here keeps receive_num at or
             * below grant_num.
             */
            private int grant_num;
            private int receive_num;
            /**
             * A reference field that defaults to null, so callers must check it before reading
             * coordinates.
             */
            private AddressPointBean address_point;
            private String redpack_ads;
            private String store_phone;
            private int send_type;
            private int max_total;
            private int grant_per;

            public int getId() {
                return id;
            }

            /**
             * setId is the only setter in RedinfoBean, so id is the one value here that callers
             * can change after the object is built.
             */
            public void setId(int id) {
                this.id = id;
            }

            public String getIco_str() {
                return ico_str;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getStore_name() {
                return store_name;
            }

            public String getAds_slogan() {
                return ads_slogan;
            }

            public int getGrant_num() {
                return grant_num;
            }

            public int getReceive_num() {
                return receive_num;
            }

            public AddressPointBean getAddress_point() {
                return address_point;
            }

            public String getRedpack_ads() {
                return redpack_ads;
            }

            public String getStore_phone() {
                return store_phone;
            }

            public int getSend_type() {
                return send_type;
            }

            public int getMax_total() {
                return max_total;
            }

            public int getGrant_per() {
                return grant_per;
            }

            public static class AddressPointBean {

                /**
                 * Primitive doubles, so an absent coordinate reads as 0.0 rather than null and
                 * cannot be told apart from a real zero.
                 */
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

        public static class ReceiveBean {

            private int money;

            public int getMoney() {
                return money;
            }
        }
    }
}
