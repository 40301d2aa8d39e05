/*
 * Maps the PidData XML reply through Simple XML annotations: a required Resp element plus optional
 * DeviceInfo, Skey, Hmac and Data children. The public constructors fill only Resp, so an error
 * reply written from them carries just the Resp element.
 */
package com.jalvarel.rdservice.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * UIDAI PidData: the capture reply. The native library builds it; the service builds only error
 * replies, which carry just the response code.
 */
@Root(name = "PidData", strict = false)
public class PidData {

    /**
     * The only required child. Both public constructors set it, and reading a PidData without Resp
     * fails.
     */
    @Element(name = "Resp")
    private Resp resp;

    @Element(name = "DeviceInfo", required = false)
    private DeviceInfo deviceInfo;

    @Element(name = "Skey", required = false)
    private Skey skey;

    @Element(name = "Hmac", required = false)
    private String hmac;

    @Element(name = "Data", required = false)
    private Data data;

    /**
     * No-argument constructor for the XML reader; it leaves every field null.
     */
    private PidData() {
    }

    public PidData(int errCode) {
        this(errCode, null);
    }

    /**
     * The code is stored as decimal text, so 720 becomes "720"; a null errInfo leaves the
     * attribute out when written.
     */
    public PidData(int errCode, String errInfo) {
        resp = new Resp();
        resp.errCode = Integer.toString(errCode);
        resp.errInfo = errInfo;
    }

    @Root(name = "Resp", strict = false)
    public static class Resp {
        /**
         * errCode is required, so a Resp element without it fails to read.
         */
        @Attribute(name = "errCode")
        private String errCode;
        @Attribute(name = "errInfo", required = false)
        private String errInfo;
        @Attribute(name = "fCount", required = false)
        private String fCount;
        @Attribute(name = "fType", required = false)
        private String fType;
        @Attribute(name = "iCount", required = false)
        private String iCount;
        @Attribute(name = "iType", required = false)
        private String iType;
        @Attribute(name = "pCount", required = false)
        private String pCount;
        @Attribute(name = "pType", required = false)
        private String pType;
        @Attribute(name = "nmPoints", required = false)
        private String nmPoints;
        @Attribute(name = "qScore", required = false)
        private String qScore;
    }

    @Root(name = "Skey", strict = false)
    public static class Skey {
        @Attribute(name = "ci", required = false)
        private String ci;
        /**
         * Takes the element's text content, while ci is read as an attribute beside it.
         */
        @Text(required = false)
        private String value;
    }

    @Root(name = "Data", strict = false)
    public static class Data {
        @Attribute(name = "type", required = false)
        private String type;
        @Text(required = false)
        private String value;
    }
}
