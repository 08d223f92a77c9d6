// Stand-in for the Umeng share SDK's PlatformConfig: records the platform app keys.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> configs = new HashMap<String, String[]>();

    public static void setQQZone(String id, String key) {
        configs.put("QQ", new String[]{id, key});
    }

    public static void setWeixin(String id, String key) {
        configs.put("WEIXIN", new String[]{id, key});
    }

    public static void setSinaWeibo(String id, String key, String redirectUrl) {
        configs.put("SINA", new String[]{id, key, redirectUrl});
    }
}
