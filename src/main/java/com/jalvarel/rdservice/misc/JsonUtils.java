/*
 * Turns JSON text into an instance of the given class.
 */
package com.jalvarel.rdservice.misc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtils {

    public static <T> T deserialize(Class<T> clazz, String contents) {
        // A new Gson with default settings is built on every call.
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(contents, clazz);
    }

}
