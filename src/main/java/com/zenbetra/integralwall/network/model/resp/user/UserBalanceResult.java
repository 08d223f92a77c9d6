/*
 * Response shape whose data holds the user's balance as a double.
 */
package com.zenbetra.integralwall.network.model.resp.user;

public class UserBalanceResult {
    public Data data;

    public static class Data {
        public double balance;
    }
}
