/*
 * Shared red-package dialog. A subclass supplies only the title, the open button hands the dialog
 * to the listener, and the listener reports the amount back through showMoney. show resets the
 * dialog to its unopened state, so one instance can be shown repeatedly.
 */
package com.zenbetra.integralwall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.model.OnGetRedPackageListener;

/**
 * 红包弹窗的公共部分：标题、"开"按钮和领取到的金额
 *
 * @param <T> the concrete dialog, returned by setOnGetRedPackageListener
 */
public abstract class RedPackageDialog<T extends RedPackageDialog<T>> extends Dialog {
    private final Button openButton;
    private final TextView moneyView;
    private OnGetRedPackageListener listener;

    protected RedPackageDialog(Context context, int titleRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_red_package);
        ((TextView) findViewById(R.id.tv_red_package_title)).setText(titleRes);
        openButton = findViewById(R.id.btn_open);
        moneyView = findViewById(R.id.tv_money);
        // Passes this dialog so the listener can call showMoney on it once it knows the amount;
        // the listener must be set before the button is clicked.
        openButton.setOnClickListener(v -> listener.onGot(this));
    }

    @SuppressWarnings("unchecked")
    public T setOnGetRedPackageListener(OnGetRedPackageListener listener) {
        this.listener = listener;
        // The cast holds because each subclass names itself as T, so chained calls keep the
        // subclass type.
        return (T) this;
    }

    /**
     * 显示领取到的金额，隐藏"开"按钮
     */
    public void showMoney(int money) {
        moneyView.setText(getContext().getString(R.string.red_package_money, money));
        moneyView.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
    }

    /**
     * Each showing starts unopened, since the same dialog is shown again later.
     */
    @Override
    public void show() {
        moneyView.setVisibility(View.GONE);
        openButton.setVisibility(View.VISIBLE);
        super.show();
    }
}
