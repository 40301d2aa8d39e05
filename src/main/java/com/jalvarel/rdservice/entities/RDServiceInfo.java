/*
 * Builds the RDService XML element with a status, an optional info and a fixed list of Interface
 * entries, written through Simple XML annotations.
 */
package com.jalvarel.rdservice.entities;

import com.jalvarel.rdservice.ServiceConfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.Arrays;
import java.util.List;

/**
 * UIDAI RDService element: the service's status and the intents it serves.
 */
@Root(name = "RDService", strict = false)
public class RDServiceInfo {

    @Attribute(name = "status")
    private String status;

    @Attribute(name = "info", required = false)
    private String info;

    @ElementList(entry = "Interface", inline = true)
    private List<Interface> interfaces;

    /**
     * No-argument constructor for the XML reader.
     */
    private RDServiceInfo() {
    }

    public RDServiceInfo(String status, String info) {
        this.status = status;
        this.info = info;
        // Always two entries in this order, CAPTURE then DEVICEINFO, each paired with its intent
        // path from ServiceConfig; Arrays.asList gives a fixed-size list.
        this.interfaces = Arrays.asList(
                new Interface("CAPTURE", ServiceConfig.CAPTURE_INTENT),
                new Interface("DEVICEINFO", ServiceConfig.DEVICE_INFO_INTENT));
    }

    @Root(name = "Interface", strict = false)
    public static class Interface {
        @Attribute(name = "id")
        private String id;
        @Attribute(name = "path")
        private String path;

        private Interface() {
        }

        /**
         * Package-private; RDServiceInfo uses it to fill the list.
         */
        Interface(String id, String path) {
            this.id = id;
            this.path = path;
        }
    }
}
