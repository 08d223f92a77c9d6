/*
 * Request parameters for logging in or registering with a mobile number and an SMS code, plus an
 * invitation code and four device fields. The constructor only stores its seven arguments in
 * order. The test passes null for everything except mobile and code.
 */
package com.zenbetra.integralwall.network.model.req.user;

import com.zenbetra.integralwall.network.model.base.BaseParam;

public class LoginParam extends BaseParam {
    private String mobile;
    private String code;
    private String invitationCode;
    private String device;
    private String identifier;
    private String phoneSerial;
    private String phoneInfo;

    public LoginParam(String mobile, String code, String invitationCode, String device, String identifier,
                      String phoneSerial, String phoneInfo) {
        this.mobile = mobile;
        this.code = code;
        this.invitationCode = invitationCode;
        this.device = device;
        this.identifier = identifier;
        this.phoneSerial = phoneSerial;
        this.phoneInfo = phoneInfo;
    }
}
