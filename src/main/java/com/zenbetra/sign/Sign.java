package com.zenbetra.sign;

import android.util.Base64;

import com.zenbetra.integralwall.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request signature: Base64 of the MD5 digest of the JSON.
 */
public final class Sign {

    private Sign() {
    }

    /**
     * URL-encodes the Base64 text when encode is true.
     */
    public static String getSignEncode(String json, boolean encode) {
        String sign = Base64.encodeToString(MD5.md5Bytes(json), Base64.NO_WRAP);
        if (!encode) {
            return sign;
        }
        try {
            return URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sign;
        }
    }
}
