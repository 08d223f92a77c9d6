package com.zenbetra.integralwall.network.exceptions;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.Request;

/**
 * The app's request error. The message is what screens show to the user.
 */
public class HttpTimeException extends RuntimeException {
    private final int code;

    /**
     * The message is the "message" of the JSON error body, or a plain one when the body has none.
     */
    public HttpTimeException(int code, String responseBody, Request request) {
        this(code, messageOf(code, responseBody));
    }

    public HttpTimeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static String messageOf(int code, String responseBody) {
        try {
            JsonElement message = JsonParser.parseString(responseBody).getAsJsonObject().get("message");
            if (message != null && !message.isJsonNull()) {
                return message.getAsString();
            }
        } catch (Exception e) {
            // not a JSON object
        }
        return "请求失败(" + code + ")";
    }
}
