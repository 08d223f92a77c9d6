/*
 * Shows each image of the ProductPreview list passed under "PRODUCT_PREVIEW_TAG", stacked in list
 * order in one layout, and closes on a tap on that layout.
 */
package com.zenbetra.integralwall.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.model.ProductPreview;
import com.zenbetra.integralwall.utils.GlideUtil;

import java.util.ArrayList;

/**
 * Activity：图片预览，点击关闭
 */
public class ProductPreviewActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_preview);
        LinearLayout imagesLayout = findViewById(R.id.ll_images);
        imagesLayout.setOnClickListener(v -> finish());
        // The extra comes back as Serializable, hence the suppressed unchecked cast; the caller
        // must put an ArrayList under this key.
        ArrayList<ProductPreview> previewList = (ArrayList<ProductPreview>) getIntent().getSerializableExtra("PRODUCT_PREVIEW_TAG");
        for (ProductPreview preview : previewList) {
            ImageView imageView = new ImageView(this);
            // Adjusted view bounds, with full width and wrapped height, let each image keep its
            // aspect ratio at the layout's width.
            imageView.setAdjustViewBounds(true);
            imagesLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GlideUtil.loadImage(this, preview.url, imageView, R.drawable.img_photo70);
        }
    }
}
