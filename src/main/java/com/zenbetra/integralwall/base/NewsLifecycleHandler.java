/*
 * Keeps, through Application.ActivityLifecycleCallbacks, a list of activities created and not yet
 * destroyed, plus the resumed one. The list lets finishAllActivities close every screen, as logout
 * does. The same list lets a back-twice-to-exit timer close every screen too.
 */
package com.zenbetra.integralwall.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.zenbetra.integralwall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the activities created and not yet destroyed, and the one currently resumed.
 */
public class NewsLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Milliseconds of elapsedRealtime within which a second back press exits.
     */
    private static final long EXIT_INTERVAL = 2000;

    private final List<Activity> activities = new ArrayList<>();
    /**
     * Set on resume and cleared on any pause, so it is null while switching between activities.
     */
    private Activity currentActivity;
    /**
     * Until this time (elapsedRealtime) a back press exits the app.
     */
    private long exitDeadline;

    /**
     * 当前前台的页面，没有时为 null
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 关闭所有页面
     */
    public void finishAllActivities() {
        // A copy, since finishing may lead to onActivityDestroyed changing the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * 再按一次退出：2 秒内第二次按返回键关闭所有页面
     */
    public void handleBackPressed(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // exitDeadline starts at 0, so the first press only arms the timer; e.g. a press at 10000
        // ms sets the deadline to 12000, a second press at 11500 finishes everything, while one at
        // 12500 shows the toast again and moves the deadline to 14500.
        if (now < exitDeadline) {
            finishAllActivities();
        } else {
            exitDeadline = now + EXIT_INTERVAL;
            ToastUtil.show(activity, "再按一次退出");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
