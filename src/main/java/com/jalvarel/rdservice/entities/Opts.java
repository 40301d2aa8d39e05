/*
 * Reads the Opts XML element through Simple XML annotations into optional string fields, one per
 * attribute, each null when its attribute is absent.
 */
package com.jalvarel.rdservice.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * UIDAI Opts element of PidOptions; every value is kept as text and checked by the parser.
 */
@Root(name = "Opts", strict = false)
public class Opts {

    /**
     * Counts are text here, so fCount="2" gives "2", and a malformed fCount="two" still reads
     * without error.
     */
    @Attribute(name = "fCount", required = false)
    private String fingerCount;

    @Attribute(name = "fType", required = false)
    private String fingerType;

    @Attribute(name = "iCount", required = false)
    private String irisCount;

    @Attribute(name = "iType", required = false)
    private String irisType;

    @Attribute(name = "pCount", required = false)
    private String photoCount;

    @Attribute(name = "pType", required = false)
    private String photoType;

    /**
     * The format, pidVer and env values are not matched against any list of allowed values here.
     */
    @Attribute(name = "format", required = false)
    private String format;

    /**
     * The pidVer attribute is stored in pidVersion, one of several fields whose name differs from
     * the XML name.
     */
    @Attribute(name = "pidVer", required = false)
    private String pidVersion;

    /**
     * The timeout attribute stays text; no unit or range is applied here.
     */
    @Attribute(name = "timeout", required = false)
    private String timeout;

    @Attribute(name = "otp", required = false)
    private String otp;

    /**
     * otp, wadh and posh are stored exactly as sent, including an empty string for an empty
     * attribute.
     */
    @Attribute(name = "wadh", required = false)
    private String wadh;

    @Attribute(name = "posh", required = false)
    private String posh;

    @Attribute(name = "env", required = false)
    private String environment;

    public String getFingerCount() {
        return fingerCount;
    }

    public String getFingerType() {
        return fingerType;
    }

    public String getIrisCount() {
        return irisCount;
    }

    public String getIrisType() {
        return irisType;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getFormat() {
        return format;
    }

    public String getPidVersion() {
        return pidVersion;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getOtp() {
        return otp;
    }

    public String getWadh() {
        return wadh;
    }

    public String getPosh() {
        return posh;
    }

    public String getEnvironment() {
        return environment;
    }
}
