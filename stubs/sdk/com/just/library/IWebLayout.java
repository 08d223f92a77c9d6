// Stand-in for AgentWeb's IWebLayout: supplies the WebView and the layout that holds it.
package com.just.library;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWeb();
}
