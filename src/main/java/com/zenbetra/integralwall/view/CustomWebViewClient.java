/*
 * Returns true for every URL, so the WebView never loads a link on its own. Web links are loaded
 * explicitly with loadUrl, and all others go out as ACTION_VIEW intents.
 */
package com.zenbetra.integralwall.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * http(s)链接在网页内打开，其它协议(tel:、weixin:等)交给系统处理
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
            return true;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app handles this link: it is ignored.
        }
        return true;
    }
}
