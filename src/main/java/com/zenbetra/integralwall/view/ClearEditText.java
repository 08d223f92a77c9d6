/*
 * EditText that keeps a clear icon in the right compound-drawable slot while there is text, and
 * empties the field when a tap ends over that icon. A TextWatcher re-evaluates the icon after each
 * edit, and onTouchEvent checks that same right slot to decide whether a tap counts.
 */
package com.zenbetra.integralwall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbetra.integralwall.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear);
        // setCompoundDrawables uses the drawable's own bounds, so without these the icon would
        // draw at zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Text set by the super constructor, such as text from XML, arrives before the watcher
        // exists, so the icon is evaluated once here.
        updateClearIcon();
    }

    /**
     * 有内容时显示清除图标，否则隐藏
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the right-hand icon (its width plus the padding beside it) clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getCompoundPaddingRight()) {
            // Setting empty text fires the watcher, which then removes the icon.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
