/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string when MD5 is unavailable.
 */
package com.seltavio.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public String hashMd5(String message) {
        String hashString = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(message.getBytes(), 0, message.getBytes().length);
            byte[] digest = md5.digest();
            hashString = toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashString;
    }

    public String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(sb, bytes[i]);
        }
        return sb.toString();
    }

    /**
     * The mask is needed because >> keeps the sign: for byte 0xA7 (-89), b >> 4 is -6, and & 0xf
     * turns it into 10, which gives "a7".
     */
    private void appendHexByte(StringBuffer sb, byte b) {
        final String hexDigits = "0123456789abcdef";
        // high 4 bits
        sb.append(hexDigits.charAt((b >> 4) & 0xf));
        // low 4 bits
        sb.append(hexDigits.charAt(b & 0xf));
    }
}
