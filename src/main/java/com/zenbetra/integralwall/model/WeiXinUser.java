/*
 * Account fields stored as plain public strings; the constructor passes Platform.WEIXIN, so
 * thirdPartyEnName takes that platform's name.
 */
package com.zenbetra.integralwall.model;

public class WeiXinUser extends PlatformUser {
    public String openid;
    public String unionid;
    public String name;
    public String iconurl;
    public String gender;
    public String accesstoken;
    public String country;
    public String prvinice;
    public String city;
    public String expiration;

    public String refreshtoken;

    public WeiXinUser() {
        super(Platform.WEIXIN);
    }

}
