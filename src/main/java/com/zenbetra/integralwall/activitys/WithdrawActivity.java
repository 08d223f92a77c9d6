/*
 * Shows a fixed page and gives it one WithdrawInterface, built with this activity and kept for
 * every rebuild, as its "app" object.
 */
package com.zenbetra.integralwall.activitys;

import com.zenbetra.integralwall.model.WithdrawInterface;

/**
 * Activity：提现
 */
public class WithdrawActivity extends BaseWebActivity {
    private final WithdrawInterface jsInterface = new WithdrawInterface(this);

    @Override
    protected String getUrl() {
        return "https://app.example/webview/withdraw/withdraw.html";
    }

    @Override
    protected Object getJsInterface() {
        return jsInterface;
    }
}
