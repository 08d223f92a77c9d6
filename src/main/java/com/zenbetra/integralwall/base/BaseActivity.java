/*
 * Base of the app's screens, built on RxAppCompatActivity. It binds Rx subscriptions to the
 * activity lifecycle, opens activities with optional extras and keeps one lazily built loading
 * dialog. It also posts delayed work through a WeakHandler and forwards DefaultEvent objects from
 * RxBus to onDefaultEvent. onDestroy clears pending delayed work and hides the dialog before the
 * framework teardown.
 */
package com.zenbetra.integralwall.base;

import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.utils.RxBus;
import com.zenbetra.integralwall.utils.WeakHandler;

/**
 * 所有页面的基类：生命周期绑定、页面跳转、加载框、延时任务和事件总线
 */
public class BaseActivity extends RxAppCompatActivity {
    private MaterialDialog loadingDialog;
    /**
     * Keeps the runnables posted by runDelayed; the activity must hold it for them to run.
     */
    private final WeakHandler handler = new WeakHandler();

    /**
     * 绑定到生命周期，在对应的相反事件时结束订阅
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Ends at the event opposite to the one current at subscribe time, e.g. subscribing while
        // resumed means ending at pause.
        return bindToLifecycle();
    }

    /**
     * 订阅在页面销毁时结束
     */
    public <T> LifecycleTransformer<T> bindUntilDestroy() {
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /**
     * The bundle, when given, becomes the intent's extras.
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 显示加载框，首次调用时创建
     */
    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content("加载中...")
                    .progress(true, 0)
                    .build();
        }
        // Set on every call because the same dialog is reused, e.g. showLoading(false) after
        // showLoading(true) makes it non-cancelable.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden, so onDestroy can call
        // it in every case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * 订阅事件总线，直到页面销毁；DefaultEvent 交给 onDefaultEvent
     */
    public void registerEventBus() {
        RxBus.with(this).setOnNext(o -> {
            // Other objects on the bus are ignored.
            if (o instanceof DefaultEvent) {
                onDefaultEvent((DefaultEvent) o);
            }
        }).subscribe();
    }

    /**
     * Empty by default; subclasses that call registerEventBus override it to react to event
     * numbers.
     */
    protected void onDefaultEvent(DefaultEvent event) {
    }

    @Override
    protected void onDestroy() {
        // Pending delayed work and the loading dialog must not outlive the window.
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
        super.onDestroy();
    }
}
