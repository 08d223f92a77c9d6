/*
 * Settings screen with a back button and a logout button. Logout sends a request with BaseParam
 * headers off the main thread and shows a non-cancelable loading dialog meanwhile. On success it
 * hides the dialog, clears the cached user, stops push, finishes every tracked activity and opens
 * LoginActivity. On an HTTP error it only hides the dialog and shows the message, so the user
 * stays logged in.
 */
package com.zenbetra.integralwall.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.integralwall.AppContext;
import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.exceptions.RetryWhenNetworkException;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.utils.JPushTagAlias;
import com.zenbetra.integralwall.utils.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity：设置(退出登录)
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.settings);
        findViewById(R.id.imgbtn_back).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                finish();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void logout() {
        // False, so the user cannot dismiss the dialog while the request runs.
        showLoading(false);
        ServiceGenerator.getInstance().createService(UserService.class)
                .logout(new BaseParam().getHeaders())
                .compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<Void>() {
                    @Override
                    public void onNext(Void result) {
                        handleLogout();
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        SettingsActivity.this.dismissLoading();
                        ToastUtil.show(SettingsActivity.this, error.getMessage());
                    }

                    public void handleLogout() {
                        SettingsActivity.this.dismissLoading();
                        // Clearing first means the login screen starts with no token, and later
                        // BaseParam headers carry no Authorization.
                        UserCache.clear();
                        JPushTagAlias.stopPush();
                        // Finishes every tracked activity, this one included, before the login screen opens.
                        AppContext.getInstance().getLifecycleHandler().finishAllActivities();
                        SettingsActivity.this.openActivity(LoginActivity.class);
                    }
                });
    }
}
