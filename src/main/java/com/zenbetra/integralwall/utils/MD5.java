/*
 * Computes the MD5 digest of a string, either as 32 lowercase hex characters or as the raw 16
 * bytes. Both methods return null for null or empty input and when hashing throws.
 */
package com.zenbetra.integralwall.utils;

import java.security.MessageDigest;

public final class MD5 {

    private MD5() {

    }

    public static final String md5Hex(String str) {

        char digits[] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String s = null;
        byte[] b = null;
        try {
            if (str != null && !"".equals(str)) {
                b = str.getBytes("UTF-8");
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(b);
                byte[] digest = md.digest();
                int len = digest.length;
                char buf[] = new char[len * 2];
                int k = 0;
                for (int i = 0; i < len; i++) {
                    byte digestByte = digest[i];
                    // Each byte yields two hex digits, high nibble first. The mask after >>> turns
                    // the sign-extended byte 0xAB (-85) into index 10, so that byte prints as
                    // "ab".
                    buf[k++] = digits[digestByte >>> 4 & 0xf];
                    buf[k++] = digits[digestByte & 0xf];
                }
                s = new String(buf);
            }
        } catch (Exception e) {
        }
        return s;
    }


    public static final byte[] md5Bytes(String str) {
        byte[] b = null;
        try {
            if (str != null && !"".equals(str)) {
                // Encodes with the platform default charset rather than UTF-8, so for the same
                // text these bytes match md5Hex's digest only where that default is UTF-8.
                b = str.getBytes();
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(b);
                return md.digest();
            }
        } catch (Exception e) {
        }
        return null;
    }

}
