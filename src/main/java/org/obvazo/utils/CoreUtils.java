/*
 * Keeps the application context handed to setContext and computes the hex MD5 digest of a string.
 */
package org.obvazo.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CoreUtils {

    /**
     * Holds the application context, not the one passed in, so this static field never keeps an
     * activity alive.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String GetMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255 and %02x pads to two digits: byte 10
                // gives "0a", byte -1 gives "ff", and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both exceptions are declared but cannot occur on a Java platform, which must provide
            // MD5 and UTF-8.
            throw new RuntimeException(e);
        }
    }
}
