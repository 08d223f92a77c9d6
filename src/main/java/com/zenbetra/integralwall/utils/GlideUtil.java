package com.zenbetra.integralwall.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    private GlideUtil() {
    }

    /**
     * 加载图片；加载中、地址为空或加载失败时显示 placeholderRes
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes) {
        if (TextUtils.isEmpty(url)) {
            // Cancels any earlier load into this view so it cannot replace the placeholder.
            Glide.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }
}
