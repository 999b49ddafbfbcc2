/*
 * Holds a result code, a message and a DataBean of a user's profile: image paths, names, document
 * numbers, contacts, addresses, several int fields and an education list. Only headImg, phone and
 * takeType have setters in DataBean, so callers can patch those three after loading while the rest
 * keep their loaded values or defaults. EducationListBean sits at the top level of UserInfoBean,
 * not inside DataBean, yet DataBean's educationList uses it.
 */
package com.draratra.driver95128.beans;

import java.util.List;

public class UserInfoBean {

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
         * Names here are camelCase, unlike UserCenterInfoBean's head_img and real_name, so a
         * field-name-based mapper needs JSON keys that match these exact names.
         */
        private String headImg;
        private String realName;
        private String phone;
        private String carModel;
        private String vehicleNo;
        private String takeType;
        private String comName;
        private String idcard;
        private String idcardImg;
        private String drivingLicence;
        /**
         * drivimgImg is spelled as it stands and its getter getDrivimgImg matches it, so a rename
         * must change both along with any key it is loaded from.
         */
        private String drivimgImg;
        private String certificateNo;
        private String certificateImg;
        private String photo;
        private String photoImg;
        private String nation;
        private String languageLevel;
        private String census;
        private String address;
        private String contactAddress;
        private String emergencyContact;
        private String emergencyContactPhone;
        private String emergencyContactAddress;
        private String education;
        private String city;
        /**
         * gender, maritalStatus and isFull are ints, not enums or booleans; each reads 0 when
         * absent, which callers cannot tell apart from a sent 0.
         */
        private int gender;
        private int maritalStatus;
        private int isFull;
        /**
         * contractOn and contractOff are ints rather than longs like SysMsgBean's times, so any
         * value beyond about 2.1 billion would not fit.
         */
        private int contractOn;
        private int contractOff;
        /**
         * Reference fields such as this list are null when absent, so callers must check before
         * iterating.
         */
        private List<EducationListBean> educationList;

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getRealName() {
            return realName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public String getTakeType() {
            return takeType;
        }

        public void setTakeType(String takeType) {
            this.takeType = takeType;
        }

        public String getComName() {
            return comName;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getIdcardImg() {
            return idcardImg;
        }

        public String getDrivingLicence() {
            return drivingLicence;
        }

        public String getDrivimgImg() {
            return drivimgImg;
        }

        public String getCertificateNo() {
            return certificateNo;
        }

        public String getCertificateImg() {
            return certificateImg;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPhotoImg() {
            return photoImg;
        }

        public String getNation() {
            return nation;
        }

        public String getLanguageLevel() {
            return languageLevel;
        }

        public String getCensus() {
            return census;
        }

        public String getAddress() {
            return address;
        }

        public String getContactAddress() {
            return contactAddress;
        }

        public String getEmergencyContact() {
            return emergencyContact;
        }

        public String getEmergencyContactPhone() {
            return emergencyContactPhone;
        }

        public String getEmergencyContactAddress() {
            return emergencyContactAddress;
        }

        public String getEducation() {
            return education;
        }

        public String getCity() {
            return city;
        }

        public int getGender() {
            return gender;
        }

        public int getMaritalStatus() {
            return maritalStatus;
        }

        public int getIsFull() {
            return isFull;
        }

        public int getContractOn() {
            return contractOn;
        }

        public int getContractOff() {
            return contractOff;
        }

        public List<EducationListBean> getEducationList() {
            return educationList;
        }
    }

    /**
     * Declared as a sibling of DataBean rather than inside it, so it is referenced as
     * UserInfoBean.EducationListBean. num is a String, so it may hold text that is not digits.
     */
    public static class EducationListBean {

        private String name;
        private String num;

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }
    }
}
