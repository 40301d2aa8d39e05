/*
 * Reads the Demo XML element and its three optional children through Simple XML annotations,
 * mapping each attribute to a string field and each child to a nested class. Nothing here converts
 * or checks a value: percentages, dates and codes stay text exactly as sent, and any attribute or
 * child that is absent reads as null. strict = false on every class lets unknown attributes and
 * children pass without an error.
 */
package com.jalvarel.rdservice.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * UIDAI Demo element of PidOptions: the demographic data to match.
 */
@Root(name = "Demo", strict = false)
public class Demo {

    /**
     * Optional lang attribute of Demo itself, kept as text.
     */
    @Attribute(name = "lang", required = false)
    private String lang;

    /**
     * Each child element is optional, so a Demo with only Pfa leaves pi and pa null; callers check
     * each for null before use.
     */
    @Element(name = "Pi", required = false)
    private Pi pi;

    @Element(name = "Pa", required = false)
    private Pa pa;

    @Element(name = "Pfa", required = false)
    private Pfa pfa;

    public String getLang() {
        return lang;
    }

    public Pi getPi() {
        return pi;
    }

    public Pa getPa() {
        return pa;
    }

    public Pfa getPfa() {
        return pfa;
    }

    /**
     * Holds the Pi attributes. The XML names are short, so the Java field names differ: for
     * example, ms is stored in matchStrategy and lmv in matchLocalNamePercentage.
     */
    @Root(name = "Pi", strict = false)
    public static class Pi {
        @Attribute(name = "ms", required = false)
        private String matchStrategy;
        /**
         * The mv and lmv values are kept as strings, so a value such as 90 arrives as the text
         * "90" and must be parsed by the caller.
         */
        @Attribute(name = "mv", required = false)
        private String matchNamePercentage;
        @Attribute(name = "name", required = false)
        private String name;
        @Attribute(name = "lname", required = false)
        private String localName;
        @Attribute(name = "lmv", required = false)
        private String matchLocalNamePercentage;
        @Attribute(name = "gender", required = false)
        private String gender;
        /**
         * dob and dobt are separate attributes; neither is checked against the other here.
         */
        @Attribute(name = "dob", required = false)
        private String dob;
        @Attribute(name = "dobt", required = false)
        private String dobt;
        @Attribute(name = "age", required = false)
        private String age;
        /**
         * phone and email are read as given, with no format check.
         */
        @Attribute(name = "phone", required = false)
        private String phone;
        @Attribute(name = "email", required = false)
        private String email;

        public String getMatchStrategy() {
            return matchStrategy;
        }

        public String getMatchNamePercentage() {
            return matchNamePercentage;
        }

        public String getName() {
            return name;
        }

        public String getLocalName() {
            return localName;
        }

        public String getMatchLocalNamePercentage() {
            return matchLocalNamePercentage;
        }

        public String getGender() {
            return gender;
        }

        public String getDob() {
            return dob;
        }

        public String getDobt() {
            return dobt;
        }

        public String getAge() {
            return age;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * Holds the Pa attributes. Several XML names map to longer field names, so search by the
     * attribute name when tracing a value: for example, vtc goes to city, po to poName and pc to
     * pinCode.
     */
    @Root(name = "Pa", strict = false)
    public static class Pa {
        @Attribute(name = "ms", required = false)
        private String matchStrategy;
        @Attribute(name = "co", required = false)
        private String careOf;
        @Attribute(name = "house", required = false)
        private String house;
        @Attribute(name = "street", required = false)
        private String street;
        @Attribute(name = "lm", required = false)
        private String landmark;
        @Attribute(name = "loc", required = false)
        private String locality;
        @Attribute(name = "vtc", required = false)
        private String city;
        @Attribute(name = "po", required = false)
        private String poName;
        @Attribute(name = "subdist", required = false)
        private String subDistrict;
        @Attribute(name = "dist", required = false)
        private String district;
        @Attribute(name = "state", required = false)
        private String state;
        /**
         * The pc value stays text, so leading zeros in a code survive reading.
         */
        @Attribute(name = "pc", required = false)
        private String pinCode;
        @Attribute(name = "country", required = false)
        private String country;

        public String getMatchStrategy() {
            return matchStrategy;
        }

        public String getCareOf() {
            return careOf;
        }

        public String getHouse() {
            return house;
        }

        public String getStreet() {
            return street;
        }

        public String getLandmark() {
            return landmark;
        }

        public String getLocality() {
            return locality;
        }

        public String getCity() {
            return city;
        }

        public String getPoName() {
            return poName;
        }

        public String getSubDistrict() {
            return subDistrict;
        }

        public String getDistrict() {
            return district;
        }

        public String getState() {
            return state;
        }

        public String getPinCode() {
            return pinCode;
        }

        public String getCountry() {
            return country;
        }
    }

    /**
     * Holds the Pfa attributes: av goes to address and lav to localAddress, each with its own
     * percentage, mv and lmv.
     */
    @Root(name = "Pfa", strict = false)
    public static class Pfa {
        /**
         * This ms is the Pfa attribute only; it is read apart from the ms of Pi and Pa, and the
         * three may differ.
         */
        @Attribute(name = "ms", required = false)
        private String matchStrategy;
        @Attribute(name = "av", required = false)
        private String address;
        @Attribute(name = "mv", required = false)
        private String matchAddressPercentage;
        @Attribute(name = "lav", required = false)
        private String localAddress;
        @Attribute(name = "lmv", required = false)
        private String matchLocalAddressPercentage;

        public String getMatchStrategy() {
            return matchStrategy;
        }

        public String getAddress() {
            return address;
        }

        public String getMatchAddressPercentage() {
            return matchAddressPercentage;
        }

        public String getLocalAddress() {
            return localAddress;
        }

        public String getMatchLocalAddressPercentage() {
            return matchLocalAddressPercentage;
        }
    }
}
