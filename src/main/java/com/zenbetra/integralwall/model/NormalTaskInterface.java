/*
 * Two-way bridge between NormalTaskActivity and its web page. The page can call methods that open
 * an image preview, close the screen, check whether a package is installed, or start a task.
 * Starting a task launches the named app, or downloads from the given URL when that app is not
 * installed. judge works in the other direction and runs the page's judge function through the
 * activity's AgentWeb. Each method first checks that the weakly held activity still exists.
 */
package com.zenbetra.integralwall.model;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zenbetra.integralwall.activitys.NormalTaskActivity;
import com.zenbetra.integralwall.activitys.ProductPreviewActivity;
import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.utils.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NormalTaskInterface {

    private final WeakReference<NormalTaskActivity> weakAct;

    public NormalTaskInterface(NormalTaskActivity activity) {
        weakAct = new WeakReference<>(activity);
    }

    /**
     * Calls the page's "judge" JS function.
     */
    @NotProguard
    public void judge() {
        // Without @JavascriptInterface the page cannot call this, so it is reached only from
        // native code. It does nothing when the activity or its AgentWeb is null.
        if (weakAct != null && weakAct.get() != null && weakAct.get().getAgentWeb() != null)
            weakAct.get().getAgentWeb().getJsEntraceAccess().quickCallJs("judge");
    }

    @NotProguard
    @JavascriptInterface
    public void openImage(String data) {
        if (weakAct != null && weakAct.get() != null) {
            BaseActivity baseActivity = weakAct.get();
            // The preview screen reads a list stored under "PRODUCT_PREVIEW_TAG"; here the list
            // has a single entry whose url is the string from the page.
            ArrayList<ProductPreview> previewList = new ArrayList<>();
            previewList.add(new ProductPreview(data));
            Bundle bundle = new Bundle();
            bundle.putSerializable("PRODUCT_PREVIEW_TAG", previewList);
            baseActivity.openActivity(ProductPreviewActivity.class, bundle);
        }
    }

    @JavascriptInterface
    @NotProguard
    public void back() {
        if (weakAct == null || weakAct.get() == null)
            return;
        weakAct.get().finish();
    }

    @JavascriptInterface
    @NotProguard
    public void startTask(String packageName, String jumpUrl) {
        // An empty packageName or jumpUrl makes the call do nothing.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(jumpUrl) && weakAct != null && weakAct.get() != null) {
            NormalTaskActivity normalTaskActivity = weakAct.get();
            // If the package is installed, its launch intent is started with
            // FLAG_ACTIVITY_NEW_TASK, and nothing happens when it has no launch intent. Otherwise
            // the activity downloads from jumpUrl.
            if (SystemUtil.isPackageInstalled(normalTaskActivity, packageName)) {
                Intent intent = normalTaskActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    normalTaskActivity.startActivity(intent);
                }
            } else {
                normalTaskActivity.downloadApk(jumpUrl);
            }

        }
    }

    @JavascriptInterface
    @NotProguard
    public boolean isInstallApk(String packageName) {
        // Returns false both when the activity is gone and when the name is empty, so the page
        // sees these the same way as "not installed".
        if (weakAct == null || weakAct.get() == null)
            return false;
        if (!TextUtils.isEmpty(packageName)) {
            return SystemUtil.isPackageInstalled(weakAct.get(), packageName);
        }
        return false;
    }
}
