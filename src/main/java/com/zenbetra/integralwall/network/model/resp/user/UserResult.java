/*
 * Response whose data carries the accessToken that register returns.
 */
package com.zenbetra.integralwall.network.model.resp.user;

public class UserResult {
    public Data data;

    public static class Data {
        public String accessToken;
    }
}
