package com.zenbetra.integralwall.network.model.req.user;

/**
 * What a SMS code is sent for.
 */
public enum SMSType {
    REGISTER
}
