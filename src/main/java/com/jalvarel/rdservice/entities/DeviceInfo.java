/*
 * Reads the DeviceInfo XML element into string fields and an optional additional_info child
 * through Simple XML annotations; every attribute is optional and reads as null when absent.
 */
package com.jalvarel.rdservice.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * UIDAI DeviceInfo: the registered device's identity, as the native library reports it.
 */
@Root(name = "DeviceInfo", strict = false)
public class DeviceInfo {

    @Attribute(name = "dpId", required = false)
    private String dpId;

    @Attribute(name = "rdsId", required = false)
    private String rdsId;

    @Attribute(name = "rdsVer", required = false)
    private String rdsVer;

    @Attribute(name = "mi", required = false)
    private String mi;

    @Attribute(name = "mc", required = false)
    private String mc;

    @Attribute(name = "dc", required = false)
    private String dc;

    /**
     * The error attribute is kept as text; it is null when the element carries no error attribute.
     */
    @Attribute(name = "error", required = false)
    private String error;

    /**
     * Parsed by AdditionalInfo; null when the child element is absent.
     */
    @Element(name = "additional_info", required = false)
    private AdditionalInfo additionalInfo;

    public String getMi() {
        return mi;
    }

    public String getDc() {
        return dc;
    }

    public String getError() {
        return error;
    }

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }
}
