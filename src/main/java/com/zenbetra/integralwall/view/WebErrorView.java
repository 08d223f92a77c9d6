/*
 * Error page view inflated into itself. setOnRetryListener wraps the given listener so that the
 * page hides itself before the listener runs, leaving the WebView beneath visible for the reload.
 */
package com.zenbetra.integralwall.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbetra.integralwall.R;

/**
 * 网页加载失败时显示的错误页，带重新加载按钮
 */
public class WebErrorView extends FrameLayout {

    public WebErrorView(Context context) {
        super(context);
        inflate(context, R.layout.view_web_error, this);
    }

    /**
     * 重新加载按钮：先隐藏错误页，再回调
     */
    public void setOnRetryListener(final View.OnClickListener listener) {
        findViewById(R.id.btn_retry).setOnClickListener(v -> {
            setVisibility(View.GONE);
            listener.onClick(v);
        });
    }
}
