/*
 * Static store of the logged-in user in a private SharedPreferences file. The login result, user
 * info and third-party login parameters are kept as JSON strings via GsonUtil, alongside a login
 * flag. The class holds no fields, so each getter reads and parses the stored value again, and
 * clear wipes every key at logout.
 */
package com.zenbetra.integralwall.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbetra.integralwall.AppContext;
import com.zenbetra.integralwall.network.model.req.user.UserThirdLoginParam;
import com.zenbetra.integralwall.network.model.resp.user.UserInfoResult;
import com.zenbetra.integralwall.network.model.resp.user.UserResult;
import com.zenbetra.integralwall.utils.GsonUtil;

/**
 * 用户信息缓存：保存在 SharedPreferences 中（对象存为 JSON），每次都从 SharedPreferences 读取
 */
public class UserCache {
    private static final String PREFS_NAME = "user_cache";
    private static final String KEY_USER_RESULT = "user_result";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_THIRD_LOGIN_PARAM = "third_login_param";

    private UserCache() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录结果（token）
     */
    public static void saveUserResult(UserResult result) {
        // apply writes to disk in the background, but the value can be read at once, so a getToken
        // right after sees it.
        prefs().edit().putString(KEY_USER_RESULT, GsonUtil.toJson(result)).apply();
    }

    public static void saveUserInfo(UserInfoResult result) {
        prefs().edit().putString(KEY_USER_INFO, GsonUtil.toJson(result)).apply();
    }

    /**
     * null when no user info is stored.
     */
    public static UserInfoResult getUserInfo() {
        return GsonUtil.fromJson(prefs().getString(KEY_USER_INFO, null), UserInfoResult.class);
    }

    public static boolean hasUserInfo() {
        // Checks only that the key exists, not that its JSON parses.
        return prefs().contains(KEY_USER_INFO);
    }

    public static void setLogin(boolean login) {
        prefs().edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public static boolean isLogin() {
        return prefs().getBoolean(KEY_LOGIN, false);
    }

    /**
     * 保存第三方登录的参数
     */
    public static void saveThirdLoginParam(UserThirdLoginParam param) {
        prefs().edit().putString(KEY_THIRD_LOGIN_PARAM, GsonUtil.toJson(param)).apply();
    }

    /**
     * 登录 token，未登录时为 null
     */
    public static String getToken() {
        UserResult result = GsonUtil.fromJson(prefs().getString(KEY_USER_RESULT, null), UserResult.class);
        // Null both when nothing is stored and when the stored result has no data.
        return result == null || result.data == null ? null : result.data.accessToken;
    }

    public static String getAccessToken() {
        // Same value as getToken.
        return getToken();
    }

    /**
     * 退出登录时清除所有缓存
     */
    public static void clear() {
        // Removes the login flag too, so isLogin turns false and getToken returns null.
        prefs().edit().clear().apply();
    }
}
