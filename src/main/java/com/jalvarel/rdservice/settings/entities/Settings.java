/*
 * Maps an XML Settings root holding repeated Setting elements, each with a required key attribute
 * and an optional value attribute, through Simple XML. Because strict is false, unknown elements
 * and attributes are ignored when reading.
 */
package com.jalvarel.rdservice.settings.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The provisioning file (preferences.xml): a list of key and value settings.
 */
@Root(name = "Settings", strict = false)
public class Settings {

    /**
     * With inline set, Setting elements sit directly under the root with no wrapping element. With
     * required set to false, the file may hold none, which can leave this field null after
     * reading.
     */
    @ElementList(entry = "Setting", inline = true, required = false)
    private List<Setting> settings = new ArrayList<>();

    public List<Setting> getSettings() {
        // An empty list is restored here if deserialization left the field null, so callers can
        // iterate or add without checking.
        if (settings == null) {
            settings = new ArrayList<>();
        }
        return settings;
    }

    @Root(name = "Setting", strict = false)
    public static class Setting {
        @Attribute(name = "key")
        private String key;
        @Attribute(name = "value", required = false)
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
