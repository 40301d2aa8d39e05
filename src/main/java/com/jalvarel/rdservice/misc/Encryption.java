/*
 * XORs each byte of the message with the key character at the same index modulo the key length,
 * then decodes the result as UTF-8. The String overload first encodes its input as UTF-8.
 */
package com.jalvarel.rdservice.misc;

import java.nio.charset.Charset;

public final class Encryption {

    public static String encryptDecrypt(String message) {
        return encryptDecrypt(message.getBytes(Charset.forName("UTF-8")));

    }

    public static String encryptDecrypt(byte[] message) {
        char[] key = "".toCharArray();
        byte[] result = new byte[message.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (message[i] ^ key[i % key.length]);
        }
        return new String(result, Charset.forName("UTF-8"));

    }


}
