/*
 * Hosts one web page in an AgentWeb view under a title bar, for subclasses that supply the url
 * and, optionally, a Java object the page reaches as "app". onCreate wires the back button and
 * looks up the views, then initWebView builds the AgentWeb inside the container, loads getUrl()
 * and adds the interface. A load error arms a retry that tears the AgentWeb down and runs
 * initWebView again, so the agentWeb field is replaced. The page title fills the title bar. Key
 * events, pause, resume and destroy go to the current agentWeb when it exists, and back steps
 * through web history before closing the activity.
 */
package com.zenbetra.integralwall.activitys;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.just.library.AgentWeb;
import com.zenbetra.integralwall.BuildConfig;
import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.view.CustomWebViewClient;
import com.zenbetra.integralwall.view.WebLayout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 网页Activity的公共部分：标题栏、AgentWeb网页、JS接口("app")、生命周期和返回键
 */
public abstract class BaseWebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced on each retry; the key and lifecycle handlers read this field, so they reach
     * whichever AgentWeb is current.
     */
    private AgentWeb agentWeb;
    private TextView titleView;
    private FrameLayout container;

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    /**
     * 网页地址
     */
    protected abstract String getUrl();

    /**
     * 以"app"加入网页的JS接口，没有时为null
     */
    protected Object getJsInterface() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.imgbtn_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        container = findViewById(R.id.container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only debug builds let desktop tools inspect this app's web views; the API exists
            // from KitKat on.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        // Runs last because the AgentWeb is attached to container and its title callback writes to
        // titleView, both looked up above.
        initWebView();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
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
                }).setWebViewClient(new CustomWebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Retry destroys the old WebView and rebuilds the whole AgentWeb, which also
                        // adds the "app" object again.
                        webLayout.getErrorView().setOnRetryListener(v -> {
                            agentWeb.getWebLifeCycle().onDestroy();
                            initWebView();
                        });
                    }
                })
                .createAgentWeb().ready()
                .go(getUrl());
        // Asked for again on every build, retries included; the subclasses here return one object
        // held in a field, so the page gets the same instance back.
        Object jsInterface = getJsInterface();
        if (jsInterface != null) {
            agentWeb.getJsInterfaceHolder().addJavaObject("app", jsInterface);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtn_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, and only keys it does not consume reach the normal activity
        // handling.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (agentWeb != null) {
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
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * 网页能后退时后退，否则关闭
     */
    @Override
    public void onBackPressed() {
        // back() is false when the web view has no earlier page, e.g. on the first page loaded,
        // and only then does the activity close; the title-bar back button also goes through here.
        if (!agentWeb.back()) {
            finish();
        }
    }
}
