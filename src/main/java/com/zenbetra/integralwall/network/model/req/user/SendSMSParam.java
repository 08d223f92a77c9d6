/*
 * Request parameters asking for an SMS code for a mobile number; callers pass
 * SMSType.REGISTER.name() as the type.
 */
package com.zenbetra.integralwall.network.model.req.user;

import com.zenbetra.integralwall.network.model.base.BaseParam;

public class SendSMSParam extends BaseParam {
    private String mobile;
    /**
     * A SMSType name.
     */
    private String type;

    public SendSMSParam(String mobile, String type) {
        this.mobile = mobile;
        this.type = type;
    }
}
