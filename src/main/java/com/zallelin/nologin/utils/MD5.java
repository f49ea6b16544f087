/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, either all 32 digits or a
 * 16-digit middle slice of them.
 */
package com.zallelin.nologin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String getMd5_32(String string) {

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());

            byte[] byteDigest = md5.digest();
            StringBuffer strDigest = new StringBuffer("");
            for (int i = 0; i < byteDigest.length; i++) {
                int temp = byteDigest[i];
                // Java bytes are signed, so adding 256 maps them onto 0 to 255, e.g. -1 becomes
                // 255 and prints as "ff".
                if (temp < 0) {
                    temp += 256;
                }
                // Pads single-digit values so every byte yields exactly two characters, e.g. 10
                // prints as "0a" instead of "a".
                if (temp < 16) {
                    strDigest.append("0");
                }
                strDigest.append(Integer.toHexString(temp));

            }
            return strDigest.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMd5_16(String string) {
        // Characters 8 to 23 of the 32-digit hex, which are digest bytes 4 through 11.
        return getMd5_32(string).substring(8, 24);
    }
}
