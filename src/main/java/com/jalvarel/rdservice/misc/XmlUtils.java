/*
 * Converts objects to and from XML text with a Simple XML Persister. Any checked failure is
 * rethrown as a RuntimeException that keeps the original message and cause.
 */
package com.jalvarel.rdservice.misc;

import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

public final class XmlUtils {

    public static String serialize(Object value) {
        try {
            StringWriter writer = new StringWriter();
            // A new Persister is built on every call, so no serializer instance is shared between
            // callers or threads.
            new Persister().write(value, writer);
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static <T> T deserialize(Class<T> clazz, String contents) {
        try {
            return new Persister().read(clazz, contents);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
