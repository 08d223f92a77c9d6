/*
 * Builds the page container for AgentWeb: a FrameLayout holding a full-size WebView. A full-size
 * WebErrorView is added onto it on the first failure and made visible again on each later one.
 */
package com.zenbetra.integralwall.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.library.IWebLayout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 交给AgentWeb的网页布局：WebView，加载失败时盖上错误页
 */
public class WebLayout implements IWebLayout {
    private final FrameLayout layout;
    private final WebView webView;
    private WebErrorView errorView;

    public WebLayout(Activity activity) {
        layout = new FrameLayout(activity);
        webView = new WebView(activity);
        layout.addView(webView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    @Override
    public ViewGroup getLayout() {
        return layout;
    }

    @Override
    public WebView getWeb() {
        return webView;
    }

    /**
     * 显示错误页并返回它(第一次调用时创建)
     */
    public WebErrorView getErrorView() {
        if (errorView == null) {
            errorView = new WebErrorView(layout.getContext());
            // Added after the WebView, so it sits on top within the FrameLayout; later calls reuse
            // the same view.
            layout.addView(errorView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        errorView.setVisibility(View.VISIBLE);
        return errorView;
    }
}
