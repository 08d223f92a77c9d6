/*
 * Base for third-party login users. The constructor copies the chosen Platform's English name into
 * thirdPartyEnName, so each subclass sets its platform by what it passes to super.
 */
package com.zenbetra.integralwall.model;

public abstract class PlatformUser {
    public enum Platform {
        /**
         * QQ
         */
        QQ("QQ"),

        /**
         * 微信
         */
        WEIXIN("WeChat"),

        /**
         * 新浪微博
         */
        WEIBO("Sina");

        public String platfrom;

        Platform(String platfrom) {
            this.platfrom = platfrom;
        }

        public String getPlatfrom() {
            return platfrom;
        }
    }

    public PlatformUser(Platform platform) {
        this.thirdPartyEnName = platform.getPlatfrom();
    }

    public String thirdPartyEnName;

}
