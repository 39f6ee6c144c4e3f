/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex digits.
 */
package com.meldetro.countdown.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String string) {//采用标准的MD5算法，返回大写十六进制字符串
        byte[] hash;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            StringBuilder hex = new StringBuilder();
            hash = messageDigest.digest();
            for (byte aHash : hash) {
                // Bytes below 0x10 get a leading zero, so 0x0A becomes "0a" rather than "a" and
                // the result stays 32 characters long.
                if ((aHash & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(aHash & 0xFF));
            }
            return hex.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the platform offers no MD5 digest.
        return "";
    }
}
