/*
 * Shows a fixed page and gives it one SignInterface, built with this activity, as its "app"
 * object.
 */
package com.zenbetra.integralwall.activitys;

import com.zenbetra.integralwall.model.SignInterface;

/**
 * Activity：签到
 */
public class SignActivity extends BaseWebActivity {
    private final SignInterface jsInterface = new SignInterface(this);

    @Override
    protected String getUrl() {
        return "https://app.example/webview/sign/sign.html";
    }

    @Override
    protected Object getJsInterface() {
        return jsInterface;
    }
}
