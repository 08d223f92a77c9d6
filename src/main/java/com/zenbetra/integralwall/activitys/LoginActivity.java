/*
 * Signs a user in either with a phone number and SMS code, or through WeChat authorization handled
 * by the Umeng share SDK. The send-code link calls sendSmsCode, and only its success starts a
 * 120-second countdown on that link. The login button calls loginBySmsCode once the input and the
 * agreement box pass their checks. The WeChat path runs from getPlatformInfo through this
 * activity's UMAuthListener callbacks into loginByWeChat. Both login paths chain the login request
 * into a user-info request, store the results in UserCache and then open the next screen.
 */
package com.zenbetra.integralwall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.library.AgentWebConfig;
import com.zenbetra.integralwall.AppContext;
import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.model.OnCountDownCallback;
import com.zenbetra.integralwall.model.WeiXinUser;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.exceptions.RetryWhenNetworkException;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.req.user.LoginParam;
import com.zenbetra.integralwall.network.model.req.user.SMSType;
import com.zenbetra.integralwall.network.model.req.user.SendSMSParam;
import com.zenbetra.integralwall.network.model.req.user.UserThirdLoginParam;
import com.zenbetra.integralwall.network.model.resp.user.UserInfoResult;
import com.zenbetra.integralwall.network.model.resp.user.UserResult;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.utils.AppUtil;
import com.zenbetra.integralwall.utils.CountDownUtil;
import com.zenbetra.integralwall.utils.DeviceUtil;
import com.zenbetra.integralwall.utils.GsonUtil;
import com.zenbetra.integralwall.utils.KeyBoardUtil;
import com.zenbetra.integralwall.utils.LogUtil;
import com.zenbetra.integralwall.utils.ToastUtil;
import com.zenbetra.integralwall.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener and as its own Umeng authorization listener, so every WeChat
 * authorization callback lands on this instance.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, UMAuthListener {

    /**
     * View references are filled once by initViews, and every handler below assumes onCreate has
     * already run.
     */
    private ClearEditText phoneEdit, codeEdit;
    private TextView sendCodeView;
    private CheckBox agreementCheck;
    private Button loginButton;
    private LinearLayout wechatLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks the ids up in this
        // layout.
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.et_username);
        codeEdit = findViewById(R.id.et_yzm);
        sendCodeView = findViewById(R.id.tv_send_yzm);
        agreementCheck = findViewById(R.id.cb_check);
        loginButton = findViewById(R.id.btn_login);
        wechatLayout = findViewById(R.id.ll_login_wechat);
        // Only these three views get this listener, and onClick switches on exactly their ids.
        loginButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_yzm:
                KeyBoardUtil.hideKeyboard(phoneEdit, this);
                // Input is trimmed, so a number made only of spaces counts as empty and stops here
                // with a toast.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "手机号不能为空");
                    return;
                }
                sendSmsCode(phone);
                break;
            case R.id.btn_login:
                KeyBoardUtil.hideKeyboard(phoneEdit, this);
                String loginPhone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Checks run in the order phone, code, agreement box; the first one that fails
                // shows its toast and returns, so no request is sent.
                if (TextUtils.isEmpty(loginPhone)) {
                    ToastUtil.show(this, "手机号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "验证码不能为空");
                    return;
                }

                if (!agreementCheck.isChecked()) {
                    ToastUtil.show(this, "请先勾选用户服务协议");
                    return;
                }
                loginBySmsCode(loginPhone, code);
                break;
            case R.id.ll_login_wechat:
                // Starts WeChat authorization; the result comes back through onStart, onComplete,
                // onError or onCancel on this activity once onActivityResult hands the returned
                // intent to UMShareAPI.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                break;
        }
    }

    /**
     * Sends the WeChat identity with device details to the third-party login endpoint, stores the
     * reply in UserCache and then fetches the full user profile.
     */
    private void loginByWeChat(final WeiXinUser user) {
        // The loading view shown here is dismissed either in onHttpError or in handleLogin.
        showLoading(false);
        String device = DeviceUtil.getDevice();
        String identifier = DeviceUtil.getIdentifier();
        String phoneSerial = DeviceUtil.getPhoneSerial(this);
        String phoneInfo = DeviceUtil.getPhoneInfo(this);
        final UserThirdLoginParam param = new UserThirdLoginParam(user.openid, user.unionid,
                user.thirdPartyEnName, user.iconurl, user.name, device, identifier, phoneSerial, phoneInfo);
        ServiceGenerator.getInstance().createService(UserService.class)
                .thirdPartyLogin(param.getHeaders(), param.getBodyParams())
                .flatMap(new Func1<UserResult, Observable<UserInfoResult>>() {
                    @Override
                    public Observable<UserInfoResult> call(UserResult userResult) {
                        UserCache.saveUserResult(userResult);
                        return ServiceGenerator.getInstance().createService(UserService.class)
                                .getUserInfo(new BaseParam().getHeaders());
                    }
                }).compose(bindUntilDestroy())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<UserInfoResult>() {
                    @Override
                    public void onNext(UserInfoResult result) {
                        handleLogin(result);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        LoginActivity.this.dismissLoading();
                        ToastUtil.show(LoginActivity.this, error.getMessage());
                    }

                    public void handleLogin(UserInfoResult result) {
                        LoginActivity.this.dismissLoading();
                        // The third-party login param is kept in UserCache next to the login flag
                        // and the fetched profile.
                        UserCache.saveThirdLoginParam(param);
                        UserCache.setLogin(true);
                        UserCache.saveUserInfo(result);

                        // Registers the signed-in user's id with Umeng analytics.
                        MobclickAgent.onProfileSignIn(result.data.id);

                        // A WeChat account without a mobile number first gets the client-type and
                        // access-token cookies synced, then goes to BindMobileActivity; this
                        // screen is not finished, so back returns here. With a mobile number the
                        // user goes straight to MainActivity and this screen closes.
                        if (TextUtils.isEmpty(result.data.mobile)) {
                            AgentWebConfig.syncCookie("https://wall.example", "clientType=CUSTOMER_ANDROID");
                            AgentWebConfig.syncCookie("https://wall.example", "accessToken=" + UserCache.getAccessToken() + "; Secure");
                            LoginActivity.this.openActivity(BindMobileActivity.class);
                        } else {
                            LoginActivity.this.openActivity(MainActivity.class);
                            finish();
                        }
                    }
                });
    }

    /**
     * Logs in with the phone and SMS code through the register endpoint, passing null as the third
     * LoginParam argument. Success always opens MainActivity and finishes this screen, with no
     * mobile check because the user signed in with one.
     */
    private void loginBySmsCode(String userName, String code) {
        showLoading(false);
        String device = DeviceUtil.getDevice();
        String identifier = DeviceUtil.getIdentifier();
        String phoneSerial = DeviceUtil.getPhoneSerial(this);
        String phoneInfo = DeviceUtil.getPhoneInfo(this);
        final LoginParam param = new LoginParam(userName, code, null, device, identifier, phoneSerial, phoneInfo);
        ServiceGenerator.getInstance().createService(UserService.class)
                .register(param.getHeaders(), param.getBodyParams())
                .flatMap(new Func1<UserResult, Observable<UserInfoResult>>() {
                    @Override
                    public Observable<UserInfoResult> call(UserResult userResult) {
                        // Saves the login reply before the user-info request is built, the same
                        // ordering as the WeChat chain.
                        UserCache.saveUserResult(userResult);
                        return ServiceGenerator.getInstance().createService(UserService.class)
                                .getUserInfo(new BaseParam().getHeaders());
                    }
                }).compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<UserInfoResult>() {
                    @Override
                    public void onNext(UserInfoResult result) {
                        handleLogin(result);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        LoginActivity.this.dismissLoading();
                        ToastUtil.show(LoginActivity.this, error.getMessage());
                    }

                    public void handleLogin(UserInfoResult result) {
                        LoginActivity.this.dismissLoading();
                        UserCache.setLogin(true);
                        UserCache.saveUserInfo(result);

                        MobclickAgent.onProfileSignIn(result.data.id);

                        LoginActivity.this.openActivity(MainActivity.class);
                        finish();
                    }
                });
    }

    /**
     * Requests an SMS code of type REGISTER for the number. Only a successful reply starts the
     * countdown, so a failed send leaves the link as it was for another try.
     */
    private void sendSmsCode(String userName) {
        showLoading(false);
        final SendSMSParam param = new SendSMSParam(userName, SMSType.REGISTER.name());
        ServiceGenerator.getInstance().createService(UserService.class)
                .sendSms(param.getHeaders(), param.getBodyParams())
                .compose(bindLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<Void>() {
                    @Override
                    public void onNext(Void s) {
                        handleSmsSent(s);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException error) {
                        ToastUtil.show(LoginActivity.this, error.getMessage());
                        LoginActivity.this.dismissLoading();
                        LogUtil.error(error.getMessage());
                    }

                    public void handleSmsSent(Void s) {
                        LoginActivity.this.dismissLoading();
                        startCountDown();
                    }
                });
    }

    private void startCountDown() {
        // Counts down from 120 seconds. Each tick disables the link and shows the seconds left, so
        // 87 shows as "87s". When the count ends, the link is enabled again with the resend text.
        CountDownUtil.start(this, 120, new OnCountDownCallback() {
            @Override
            public void onCount(int currentSecond) {
                sendCodeView.setEnabled(false);
                sendCodeView.setText(currentSecond + "s");
            }

            @Override
            public void onCompleted() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText("重新发送");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the shared lifecycle handler alone decides what
        // the back key does here.
        AppContext.getInstance().getLifecycleHandler().handleBackPressed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handing the result to UMShareAPI lets the SDK finish WeChat authorization and call this
        // activity's UMAuthListener methods.
        super.onActivityResult(requestCode, resultCode, data);
        /*微信*/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // Loading appears when authorization begins, and each of onComplete, onError and onCancel
        // dismisses it.
        showLoading(false);
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        dismissLoading();
        if (share_media == SHARE_MEDIA.WEIXIN) {
            // The SDK returns the profile as a string map. It is turned into JSON and parsed back,
            // so Gson fills WeiXinUser's fields by key. Callbacks for any other platform are
            // ignored.
            WeiXinUser weiXinUser = GsonUtil.fromJson(GsonUtil.toJson(map), WeiXinUser.class);
            loginByWeChat(weiXinUser);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        ToastUtil.show(this, AppUtil.getErrorMessage(throwable));
        dismissLoading();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        // Releases the UMShareAPI instance used by this activity before the base teardown runs.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
