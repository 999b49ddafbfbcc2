/*
 * Describes a registration form for one type. It holds a name and an InformationBean that groups
 * base fields, image fields, a company field and a car section, plus lists of companies, seat
 * options and colours. Every nested class is Serializable, so the whole tree can be serialized as
 * one object, although a non-serializable list implementation would still break that. Almost all
 * fields lack setters, so they are filled only reflectively or stay null.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

public class RegisterTypeInfoBean implements Serializable {

    private String name;
    private InformationBean information;
    private List<CompanyListBean> companyList;
    /**
     * Options are kept as raw strings with no id, unlike companyList, whose entries carry a comId.
     */
    private List<String> carSeats;
    private List<String> carColor;

    public String getName() {
        return name;
    }

    public InformationBean getInformation() {
        return information;
    }

    public List<CompanyListBean> getCompanyList() {
        return companyList;
    }

    public List<String> getCarSeats() {
        return carSeats;
    }

    public List<String> getCarColor() {
        return carColor;
    }

    public static class InformationBean implements Serializable {

        /**
         * base and image are the only fields in this tree with setters, so callers can replace
         * those two lists after loading.
         */
        private List<BaseBean> base;
        private List<ImageBean> image;
        private CompanyBean company;
        private CarBean car;

        public List<BaseBean> getBase() {
            return base;
        }

        public void setBase(List<BaseBean> base) {
            this.base = base;
        }

        public List<ImageBean> getImage() {
            return image;
        }

        public void setImage(List<ImageBean> image) {
            this.image = image;
        }

        public CompanyBean getCompany() {
            return company;
        }

        public CarBean getCar() {
            return car;
        }

        /**
         * Each entry pairs a key with a display name and a def value. type is carried only here,
         * not in ImageBean, CompanyBean or InfoBean, which share the other three fields.
         */
        public static class BaseBean implements Serializable {

            private String type;
            private String key;
            private String name;
            private String def;

            public String getType() {
                return type;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getDef() {
                return def;
            }
        }

        public static class ImageBean implements Serializable {

            private String key;
            private String name;
            private String def;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getDef() {
                return def;
            }
        }

        /**
         * A single key, name and def entry, not a list, unlike base and image.
         */
        public static class CompanyBean implements Serializable {

            private String key;
            private String name;
            private String def;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getDef() {
                return def;
            }
        }

        /**
         * Groups car entries under one name; info entries have the same key, name and def shape as
         * ImageBean.
         */
        public static class CarBean implements Serializable {

            private String name;
            private List<InfoBean> info;

            public String getName() {
                return name;
            }

            public List<InfoBean> getInfo() {
                return info;
            }

            public static class InfoBean implements Serializable {

                private String key;
                private String name;
                private String def;

                public String getKey() {
                    return key;
                }

                public String getName() {
                    return name;
                }

                public String getDef() {
                    return def;
                }
            }
        }
    }

    /**
     * Entry type for companyList, pairing an int comId with the comName label.
     */
    public static class CompanyListBean implements Serializable {

        private int comId;
        private String comName;

        public int getComId() {
            return comId;
        }

        public String getComName() {
            return comName;
        }

        // Shown by the picker
        @Override
        public String toString() {
            // Returns comName directly, so a null name gives a null toString, and two entries with
            // the same name cannot be told apart by their text.
            return comName;
        }
    }
}
