package com.zenbetra.integralwall.network.model.base;

import android.text.TextUtils;

import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.utils.AppUtil;
import com.zenbetra.integralwall.utils.GsonUtil;
import com.zenbetra.sign.Sign;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters: signed headers and, from a subclass's fields, the form body.
 */
public class BaseParam {

    /**
     * Signed headers for API requests and, through DownloadInterceptor, downloads. The sign covers
     * only timestamp and channelId.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("channelId", AppUtil.getChannelId() + "");
        map.put("sign", Sign.getSignEncode(GsonUtil.toJson(map), true));
        String token = UserCache.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("Authorization", "common " + token);
        }
        map.put("clientType", "CUSTOMER_ANDROID");
        map.put("appId", "YOUR_APP_ID");
        return map;
    }

    /**
     * The subclass's own non-static fields by name; null values are left out.
     */
    public Map<String, String> getBodyParams() {
        Map<String, String> map = new HashMap<>();
        for (Field field : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(this);
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
