// Stand-in for the Umeng share SDK's UMShareAPI: WeChat sign-in without WeChat (an account can be handed in for tests and tries).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Action code of a get-user-info request, as passed to the listener. */
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private static Map<String, String> weChatAccount;
    private UMShareConfig config;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Stand-in only: the WeChat account getPlatformInfo answers with (openid, unionid, name, iconurl, ...); null = none.
     */
    public static synchronized void setWeChatAccount(Map<String, String> account) {
        weChatAccount = account == null ? null : new HashMap<String, String>(account);
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        Map<String, String> account;
        synchronized (UMShareAPI.class) {
            account = weChatAccount == null ? null : new HashMap<String, String>(weChatAccount);
        }
        if (account != null) {
            listener.onComplete(media, ACTION_GET_PROFILE, account);
        } else {
            listener.onError(media, ACTION_GET_PROFILE, new Throwable("WeChat is not installed"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
