/*
 * Reads the additional_info XML element into name and value pairs through Simple XML annotations.
 */
package com.jalvarel.rdservice.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * UIDAI additional_info element of DeviceInfo: name and value parameters.
 */
@Root(name = "additional_info", strict = false)
public class AdditionalInfo {

    /**
     * Param elements sit straight under additional_info with no wrapper; when none appear, the
     * list stays null, not empty.
     */
    @ElementList(entry = "Param", inline = true, required = false)
    private List<Param> parameters;

    public List<Param> getParameters() {
        return parameters;
    }

    @Root(name = "Param", strict = false)
    public static class Param {
        /**
         * A Param lacking a name fails to read, while one lacking a value reads with value null.
         */
        @Attribute(name = "name")
        private String name;
        @Attribute(name = "value", required = false)
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
