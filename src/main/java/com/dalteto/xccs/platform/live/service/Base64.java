package com.dalteto.xccs.platform.live.service;

/**
 * Decodes the Base64 text that pages and pushes use to pass an address.
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
