/*
 * Response shape for the user's profile; the test stores it with UserCache.saveUserInfo after
 * registering.
 */
package com.zenbetra.integralwall.network.model.resp.user;

public class UserInfoResult {
    public Data data;

    public static class Data {
        public String id;
        public String nickName;
        public String headPortrait;
        public String invitationCode;
        public String mobile;
        public boolean noviceStatusFlag;
        public int inviteSize;
    }
}
