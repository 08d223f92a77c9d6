/*
 * Request parameters for logging in through a third-party account. They carry the account's openid
 * and unionid, the third party's name, the profile picture URL and display name, and the same four
 * device fields that LoginParam carries. The constructor only copies its nine arguments into the
 * fields of the same name.
 */
package com.zenbetra.integralwall.network.model.req.user;

import com.zenbetra.integralwall.network.model.base.BaseParam;

public class UserThirdLoginParam extends BaseParam {
    private String openid;
    private String unionid;
    private String thirdPartyEnName;
    private String iconurl;
    private String name;
    private String device;
    private String identifier;
    private String phoneSerial;
    private String phoneInfo;

    public UserThirdLoginParam(String openid, String unionid, String thirdPartyEnName, String iconurl, String name,
                               String device, String identifier, String phoneSerial, String phoneInfo) {
        this.openid = openid;
        this.unionid = unionid;
        this.thirdPartyEnName = thirdPartyEnName;
        this.iconurl = iconurl;
        this.name = name;
        this.device = device;
        this.identifier = identifier;
        this.phoneSerial = phoneSerial;
        this.phoneInfo = phoneInfo;
    }
}
