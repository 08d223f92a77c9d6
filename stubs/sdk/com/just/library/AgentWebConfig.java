// Stand-in for AgentWeb's AgentWebConfig: cookie sync through the platform CookieManager.
package com.just.library;

import android.webkit.CookieManager;

public class AgentWebConfig {
    public static void syncCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }
}
