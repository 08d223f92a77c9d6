/*
 * Home screen that shows the signed-in user's avatar, nickname, invitation code and balance, and
 * opens the task, invite, withdraw and settings screens. Each onResume switches push on or off for
 * the logged-in user and refreshes everything: the cached profile is shown at once, then a fresh
 * profile and the balance are fetched. The fresh profile decides whether the invite red-package
 * dialog or the guide dialog appears, and the guide leads on to the new-user red-package dialog.
 * Claiming either package calls addMoney, shows the amount for two seconds and reloads the
 * balance. A package-change receiver lives from onCreate to onDestroy.
 */
package com.zenbetra.integralwall.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.just.library.AgentWebConfig;
import com.zenbetra.integralwall.AppContext;
import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.model.OnGetRedPackageListener;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.exceptions.RetryWhenNetworkException;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.req.user.AddMoneyParam;
import com.zenbetra.integralwall.network.model.resp.user.UserBalanceResult;
import com.zenbetra.integralwall.network.model.resp.user.UserInfoResult;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.receiver.AppInstallReceiver;
import com.zenbetra.integralwall.utils.AppUpdateUtil;
import com.zenbetra.integralwall.utils.GlideUtil;
import com.zenbetra.integralwall.utils.JPushTagAlias;
import com.zenbetra.integralwall.utils.LogUtil;
import com.zenbetra.integralwall.utils.StrUtil;
import com.zenbetra.integralwall.utils.ToastUtil;
import com.zenbetra.integralwall.view.GuideDialog;
import com.zenbetra.integralwall.view.InviteRedPackageDialog;
import com.zenbetra.integralwall.view.NewPeopleRedPackageDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives its own view clicks, red-package claims from both red-package dialogs, and the guide
 * dialog's image-play click.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnGetRedPackageListener, GuideDialog.OnImagePlayClickListener {
    private CircularImageView avatarView;
    private TextView nicknameView, idView;
    private TextView moneyView, withdrawView;
    private ImageView settingView;
    private View taskView, inviteView, exchangeView, highTaskView, normalTaskView;
    private InviteRedPackageDialog inviteDialog;
    private NewPeopleRedPackageDialog newPeopleDialog;
    private GuideDialog guideDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private AppInstallReceiver installReceiver;

    @Override
    protected void onDefaultEvent(DefaultEvent defaultEvent) {
        switch (defaultEvent.event) {
            case 4103:
                loadInviteInfo();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPackageReceiver();
        setContentView(R.layout.activity_main);
        initViews();
    }

    /**
     * 注册包名广播
     */
    public void registerPackageReceiver() {
        installReceiver = new AppInstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of the three actions.
        intentFilter.addDataScheme("package");
        registerReceiver(installReceiver, intentFilter);
    }

    private void initViews() {
        avatarView = findViewById(R.id.profile_image);
        nicknameView = findViewById(R.id.tv_nickname);
        idView = findViewById(R.id.tv_id);
        moneyView = findViewById(R.id.tv_money);
        withdrawView = findViewById(R.id.tv_withdraw);
        taskView = findViewById(R.id.v_task);
        inviteView = findViewById(R.id.v_invite);
        exchangeView = findViewById(R.id.v_exchange);
        normalTaskView = findViewById(R.id.v_normal_task);
        highTaskView = findViewById(R.id.v_highTask);
        settingView = findViewById(R.id.iv_setting);
        withdrawView.setOnClickListener(this);
        highTaskView.setOnClickListener(this);
        taskView.setOnClickListener(this);
        normalTaskView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        // Both red-package dialogs report claims to onGot, which tells them apart by identity.
        inviteDialog = new InviteRedPackageDialog(this).setOnGetRedPackageListener(this);
        newPeopleDialog = new NewPeopleRedPackageDialog(this).setOnGetRedPackageListener(this);
        guideDialog = new GuideDialog(this, this);

        // setWebContentsDebuggingEnabled exists only from API 19, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        //检查更新
        AppUpdateUtil.checkUpdate(this);
        registerEventBus();

        // Seeds the web cookies for the wall domain with the client type and the access token read
        // at creation time.
        AgentWebConfig.syncCookie("https://wall.example", "clientType=CUSTOMER_ANDROID");
        AgentWebConfig.syncCookie("https://wall.example", "accessToken=" + UserCache.getAccessToken() + "; Secure");
    }

    /**
     * Shows the cached profile at once, then starts the profile and balance requests. These run
     * independently and may finish in either order.
     */
    private void refreshAll() {
        //显示用户信息
        showUserInfo();
        //拉取邀请信息
        loadInviteInfo();

        loadBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push is resumed only when there is both cached user info and a logged-in flag, with the
        // alias set to that user's id. In any other case push is stopped.
        if (!UserCache.hasUserInfo() || !UserCache.isLogin()) {
            JPushTagAlias.stopPush();
        } else {
            JPushTagAlias.resumePush();
            JPushTagAlias.setAlias(UserCache.getUserInfo().data.id);
        }
        refreshAll();
    }

    private void loadInviteInfo() {
        ServiceGenerator.getInstance().createService(UserService.class)
                .getUserInfo(new BaseParam().getHeaders()).compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<UserInfoResult>() {
                    @Override
                    public void onNext(UserInfoResult result) {
                        handleUserInfo(result);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        LogUtil.error(error.getMessage());
                    }

                    public void handleUserInfo(UserInfoResult result) {
                        UserCache.saveUserInfo(result);
                        showUserInfo();

                        // Decides which dialog appears. With noviceStatusFlag false and inviteSize
                        // 3, the invite dialog shows. With noviceStatusFlag true, the guide shows
                        // whatever inviteSize is. With false and 0, nothing shows. The isShowing
                        // checks stop a repeat onResume or event from opening a dialog twice.
                        if (!result.data.noviceStatusFlag && result.data.inviteSize > 0 && !inviteDialog.isShowing()) {
                            inviteDialog.show();
                        } else if (result.data.noviceStatusFlag && !guideDialog.isShowing()) {
                            guideDialog.show();
                        }
                    }
                });
    }

    private void loadBalance() {
        ServiceGenerator.getInstance().createService(UserService.class)
                .getBalance(new BaseParam().getHeaders()).compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<UserBalanceResult>() {
                    @Override
                    public void onNext(UserBalanceResult result) {
                        handleBalance(result);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        LogUtil.error(error.getMessage());
                    }

                    public void handleBalance(UserBalanceResult result) {
                        // A reply without data leaves the displayed balance unchanged.
                        if (result != null && result.data != null) {
                            moneyView.setText(StrUtil.formatMoney(result.data.balance));
                        }
                    }
                });
    }

    private void showUserInfo() {
        UserInfoResult user = UserCache.getUserInfo();
        // Reads UserCache directly, so it expects a cached profile whose data is present.
        GlideUtil.loadImage(this, user.data.headPortrait, avatarView, R.drawable.img_photo70);
        nicknameView.setText(user.data.nickName);
        idView.setText(user.data.invitationCode);
    }

    @Override
    public void onClick(View view) {
        // Views are matched against the fields. The exchange entry only shows a toast and opens
        // nothing, and any other view does nothing.
        if (view.equals(exchangeView)) {
            ToastUtil.show(this, "敬请期待");
        } else if (view.equals(settingView)) {
            openActivity(SettingsActivity.class);
        } else if (view.equals(taskView)){
            openActivity(NoticeTaskActivity.class);
        }else if (view.equals(withdrawView)) {
            openActivity(WithdrawActivity.class);
        } else if (view.equals(normalTaskView)) {
            openActivity(NormalTaskActivity.class);
        } else if (view.equals(inviteView)) {
            openActivity(InvitationOtherActivity.class);
        } else if (view.equals(highTaskView)){
            openActivity(EggsWallPlayActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        // As on the login screen, the shared lifecycle handler replaces the default back
        // behaviour.
        AppContext.getInstance().getLifecycleHandler().handleBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the base teardown.
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public void onGot(final Dialog dialog) {
        // The amount to credit is a fixed 1 for the new-user dialog and otherwise the cached
        // inviteSize, so 3 invited friends give 3. The value goes unchanged into AddMoneyParam.
        int payAmount;
        if (dialog.equals(newPeopleDialog)) {
            payAmount = 1;
        } else {
            payAmount = UserCache.getUserInfo().data.inviteSize;
        }

        showLoading(false);

        final AddMoneyParam param = new AddMoneyParam(payAmount);
        ServiceGenerator.getInstance().createService(UserService.class)
                .addMoney(param.getHeaders(), param.getBodyParams())
                .compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<Void>() {
                    @Override
                    public void onNext(Void result) {
                        handleAddMoneyResult(result);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        ToastUtil.show(MainActivity.this, error.getMessage());
                        MainActivity.this.dismissLoading();
                    }

                    public void handleAddMoneyResult(Void result) {
                        MainActivity.this.dismissLoading();
                        // Only a successful addMoney shows the amount; on error the dialog stays
                        // as it is and a toast shows the message.
                        showRedPackageAmount(dialog, payAmount);
                    }
                });
    }

    /**
     * Shows the credited amount in whichever dialog was claimed, then after 2000 ms dismisses it
     * and reloads the balance so the new total appears. A dialog that is neither of the two gets
     * nothing.
     */
    private void showRedPackageAmount(final Dialog dialog, final int payAmount) {
        if (dialog.equals(newPeopleDialog)) {
            newPeopleDialog.showMoney(payAmount);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    newPeopleDialog.dismiss();
                    loadBalance();
                }
            }, 2000);
        } else if (dialog.equals(inviteDialog)) {
            inviteDialog.showMoney(payAmount);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    inviteDialog.dismiss();
                    loadBalance();
                }
            }, 2000);
        }
    }

    @Override
    public void onImagePlayClick() {
        // The guide's play action opens the new-user red-package dialog unless it is already
        // showing.
        if (!newPeopleDialog.isShowing()) {
            newPeopleDialog.show();
        }
    }
}
