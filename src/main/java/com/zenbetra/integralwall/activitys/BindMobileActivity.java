/*
 * Shows a web page for binding a mobile number inside an AgentWeb view and exposes a
 * BindMobileInterface to that page as the JavaScript object "app". The page title fills the
 * header, file-chooser requests from the page open the system picker and come back through
 * onActivityResult, and the back key and back button step through web history first.
 * handleBindResponse takes bind-result JSON, caches it and fetches the user profile; on success it
 * stores login state, closes the tracked activities and opens the main screen.
 */
package com.zenbetra.integralwall.activitys;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.just.library.AgentWeb;
import com.zenbetra.integralwall.AppContext;
import com.zenbetra.integralwall.BuildConfig;
import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.model.BindMobileInterface;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.exceptions.RetryWhenNetworkException;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.resp.user.UserInfoResult;
import com.zenbetra.integralwall.network.model.resp.user.UserResult;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.UserService;
import com.zenbetra.integralwall.utils.GsonUtil;
import com.zenbetra.integralwall.utils.RxBus;
import com.zenbetra.integralwall.utils.ToastUtil;
import com.zenbetra.integralwall.view.CustomWebViewClient;
import com.zenbetra.integralwall.view.WebLayout;
import com.umeng.analytics.MobclickAgent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Activity：绑定手机号码
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    private AgentWeb agentWeb;
    /**
     * Created with this activity before initWebView runs, so it already exists when each AgentWeb
     * build, including a retry rebuild, adds it to the page.
     */
    private BindMobileInterface jsInterface;
    private ImageButton backButton;
    private TextView titleView;
    private FrameLayout container;
    /**
     * Held from onShowFileChooser until onActivityResult; the page's file input stays pending
     * until onReceiveValue is called on it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Returns null until initViews has run in onCreate; after a retry it returns the rebuilt
     * instance.
     */
    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = findViewById(R.id.imgbtn_back);
        titleView = findViewById(R.id.tv_title);
        container = findViewById(R.id.container);
        backButton.setOnClickListener(this);
        jsInterface = new BindMobileInterface(this);
        // Remote debugging of web contents is on only in debug builds; the API exists only from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        initWebView();
    }

    /**
     * 初始化WebView
     */
    private void initWebView(){
        // Declared final so the error callback below can reach its error view to attach the retry
        // listener.
        final WebLayout webLayout = new WebLayout(this);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setSecutityType(AgentWeb.SecurityType.strict)
                .setWebLayout(webLayout)
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        titleView.setText(title);
                    }
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                        // Returning true takes over the request, so this activity must later
                        // answer through filePathCallback in onActivityResult.
                        filePathCallback=valueCallback;
                        BindMobileActivity.this.openFileChooser();
                        return true;
                    }
                }).setWebViewClient(new CustomWebViewClient(){
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Retry destroys the old WebView and rebuilds the whole AgentWeb through
                        // initWebView, which also adds the "app" object again.
                        webLayout.getErrorView().setOnRetryListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                agentWeb.getWebLifeCycle().onDestroy();
                                initWebView();
                            }
                        });
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // From Android O on, returning false lets the WebView load every URL
                        // itself; on older versions the decision goes to CustomWebViewClient.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            return false;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                })
                .createAgentWeb().ready()
                .go("https://app.example/webview/register/bandMobile.html");
        // Registered under the name "app", so scripts in the page reach jsInterface through that
        // object.
        agentWeb.getJsInterfaceHolder().addJavaObject("app",jsInterface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
        }
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 100 is the value onActivityResult checks to send the picked image back to
        // the page.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results stay null on cancel or missing data, and passing null tells the WebView the choice
        // was cancelled.
        if (requestCode == 100 && filePathCallback != null) {
            // With multi-select, results come from ClipData; two picked images give a two-entry
            // array. If the intent also carries a data string, that single URI replaces the array.
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (url != null) {
                    results = new Uri[]{Uri.parse(url)};
                }
            }
            filePathCallback.onReceiveValue(results);
        }
    }

    /**
     * 设置返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb consumes the back key while web history remains; otherwise the normal activity
        // handling runs.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 生命周期的处理
     */
    @Override
    protected void onPause() {
        if (agentWeb != null) {
            // Passes the activity pause on to the web view before the activity itself pauses.
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before the web view was built.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // back() returns false once no web history is left; only then is the activity finished and
        // event 4115 posted through RxBus to its subscribers.
        if(!agentWeb.back()){
            finish();
            RxBus.getInstance().post(new DefaultEvent(4115));
        }
    }

    /**
     * 处理绑定手机号码的响应
     */
    public void handleBindResponse(String res){
        // Parses the JSON into UserResult and caches it before the profile request is made;
        // dismissLoading runs on both the success path and the HTTP-error path, so the loading
        // indicator never stays up after the request ends.
        UserCache.saveUserResult(GsonUtil.fromJson(res,UserResult.class));
        showLoading(false);
        // The request runs on the io scheduler, is delivered on the main thread, is tied to the
        // activity lifecycle by bindToLifecycle, and is retried on network failures by
        // RetryWhenNetworkException.
        ServiceGenerator.getInstance().createService(UserService.class)
                .getUserInfo(new BaseParam().getHeaders())
                .compose(bindToLifecycle())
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
                    protected void onHttpError(HttpTimeException ex) {
                        BindMobileActivity.this.dismissLoading();
                        ToastUtil.show(BindMobileActivity.this,ex.getMessage());
                    }
                    // Login flag and profile are cached and analytics sign-in uses the user id
                    // before finishAllActivities closes the tracked activities; MainActivity is
                    // then opened as the new screen.
                    public void handleUserInfo(UserInfoResult result){
                        BindMobileActivity.this.dismissLoading();
                        UserCache.setLogin(true);
                        UserCache.saveUserInfo(result);
                        MobclickAgent.onProfileSignIn(result.data.id);
                        AppContext.getInstance().getLifecycleHandler().finishAllActivities();
                        BindMobileActivity.this.openActivity(MainActivity.class);
                    }
                });
    }
}
