/*
 * Sets up the app process: attachBaseContext installs MultiDex before onCreate, and onCreate
 * stores the singleton and configures push. Only in the process whose name equals the package name
 * does it then register the activity lifecycle tracker, the crash saver, device-size layout
 * scaling, analytics and social sharing, with keys read from manifest meta-data. The crash saver
 * calls back into this class: both save outcomes forward the crash text to analytics, and
 * onUnhandled closes tracked activities, schedules a relaunch and kills the process. Other classes
 * reach this shared state through getInstance and getLifecycleHandler.
 */
package com.zenbetra.integralwall;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenbetra.integralwall.base.NewsLifecycleHandler;
import com.zenbetra.integralwall.exception.DealUnKnowException;
import com.zenbetra.integralwall.utils.AppUtil;
import com.zenbetra.integralwall.utils.ResPathCenter;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.zhy.autolayout.config.AutoLayoutConifg;

public class AppContext extends Application implements DealUnKnowException.ExceptionCallBack {
    /**
     * Set at the start of initThirdParty during onCreate, so getInstance returns null until the
     * application object has been created.
     */
    private static AppContext instance;
    /**
     * Created only in the main process; in any other process of the app it stays null.
     */
    private NewsLifecycleHandler lifecycleHandler;
    private RefWatcher refWatcher;
    /**
     * 获取内存的观察者
     */
    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public NewsLifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initThirdParty();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded on older platforms.
        MultiDex.install(this);
    }

    /**
     * 初始化第三方
     */
    private void initThirdParty() {
        instance = this;
        // Push is initialised and then stopped right away, so the library is set up but no pushes
        // are delivered.
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.stopPush(this);
        // Application code runs in every process of the app; comparing the process name with the
        // package name limits the setup below to the default process.
        String processName = AppUtil.getProcessName(this);
        String packageName = getPackageName();
        /**
         * 如果是APP所在进程,则初始化一些应用信息
         */
        if (TextUtils.equals(processName, packageName)) {
            lifecycleHandler = new NewsLifecycleHandler();
            registerActivityLifecycleCallbacks(lifecycleHandler);
            //保存日志初始化
            DealUnKnowException.getInstance().init(this,ResPathCenter.getInstance().getCrashLogPath(),this);
            AutoLayoutConifg.getInstance().useDeviceSize();
            String appKey = AppUtil.getMetaData(this,"UMENG_APPKEY");
            String channel = AppUtil.getMetaData(this,"UMENG_CHANNEL");
            UMConfigure.setLogEnabled(BuildConfig.DEBUG);
            UMConfigure.init(this,appKey,channel, UMConfigure.DEVICE_TYPE_PHONE,null);
            // A return to the app within 1000 ms of leaving counts as the same analytics session.
            MobclickAgent.setSessionContinueMillis(1000L);
            // Analytics does not catch crashes itself, so crashes reach it only through
            // reportError in the callbacks below.
            MobclickAgent.setCatchUncaughtExceptions(false);
            //初始化友盟分享
            String qqAppId = AppUtil.getMetaData(this,"QQAppId");
            String qqAppKey = AppUtil.getMetaData(this,"QQSecret");
            String wxAppId = AppUtil.getMetaData(this,"WeChatAppId");
            String wxAppKey = AppUtil.getMetaData(this,"WeChatSecret");
            String wbAppId = AppUtil.getMetaData(this,"WeiBoAppId");
            String wbAppKey = AppUtil.getMetaData(this,"WeiBoSecret");
            String wbRedUrl = AppUtil.getMetaData(this,"WeiBoRedirectUrl");
            UMShareAPI.get(this);
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(this).setShareConfig(config);
            Config.DEBUG =  BuildConfig.DEBUG;
            PlatformConfig.setQQZone(qqAppId, qqAppKey);
            PlatformConfig.setWeixin(wxAppId, wxAppKey);
            PlatformConfig.setSinaWeibo(wbAppId, wbAppKey, wbRedUrl);
        }
    }

    /**
     * 保存崩溃信息到本地的回调
     */
    @Override
    public void onSaved(String path, String crashInfo) {
        // Both save outcomes report the same crash text, so analytics receives the crash whether
        // or not the local file was written.
        MobclickAgent.reportError(this, crashInfo);
    }

    @Override
    public void onSaveFailed(String crashInfo) {
        MobclickAgent.reportError(this, crashInfo);
    }

    /**
     * 针对崩溃的处理
     */
    @Override
    public void onUnhandled() {
        // Steps run in order: tracked activities close, the launch intent is wrapped in a
        // PendingIntent set 2000 ms ahead on the wall clock, then the process kills itself so the
        // alarm relaunches the app afterwards. FLAG_CANCEL_CURRENT replaces any earlier pending
        // restart.
        lifecycleHandler.finishAllActivities();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent); // 2秒钟后重启应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
