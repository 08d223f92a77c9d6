/*
 * Shows the normal task page with a NormalTaskInterface as "app". It listens on the event bus and
 * asks that interface to judge again when event 4116 arrives. downloadApk saves a package into the
 * download directory through FileUDManager and drives an AppUpdateHelper from the progress
 * callbacks. It installs the file when the download succeeds and removes the download from the
 * manager on error or completion.
 */
package com.zenbetra.integralwall.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.model.NormalTaskInterface;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.file.info.Down;
import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;
import com.zenbetra.integralwall.network.file.manager.FileUDManager;
import com.zenbetra.integralwall.utils.AppUpdateHelper;
import com.zenbetra.integralwall.utils.AppUtil;
import com.zenbetra.integralwall.utils.ResPathCenter;
import com.zenbetra.integralwall.utils.ToastUtil;

import java.io.File;

/**
 * Activity：普通任务
 */
public class NormalTaskActivity extends BaseWebActivity {
    private final NormalTaskInterface jsInterface = new NormalTaskInterface(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the web view and interface already exist when an
        // event is handled.
        registerEventBus();
    }

    @Override
    protected String getUrl() {
        return "https://app.example/webview/task/normal.html";
    }

    @Override
    protected Object getJsInterface() {
        return jsInterface;
    }

    /**
     * 4116：有应用安装、卸载或替换，网页重新检查
     */
    @Override
    protected void onDefaultEvent(DefaultEvent defaultEvent) {
        // Any other event number is ignored.
        if (defaultEvent.event == 4116) {
            jsInterface.judge();
        }
    }

    /**
     * 下载任务的安装包(通知栏显示进度)，完成后安装
     */
    public void downloadApk(String url) {
        // The file is named after the url's last path segment, e.g. a url ending in /pkg/task.apk
        // is saved as task.apk in the download directory.
        final String savePath = ResPathCenter.getInstance().getDownloadDir() + "/" + Uri.parse(url).getLastPathSegment();
        final Down down = new Down(url, savePath);
        final AppUpdateHelper helper = new AppUpdateHelper(this, false);
        down.setListener(new HttpProgressOnNextListener() {
            @Override
            public void onNext(Object model) {
                // Runs on the main thread before onComplete, since FileUDManager posts both to the
                // main looper in that order.
                AppUtil.installApk(new File(savePath));
            }

            @Override
            public void onStart() {
                helper.show();
            }

            @Override
            public void onError(HttpTimeException e) {
                helper.dismiss();
                ToastUtil.show(NormalTaskActivity.this, e.getMessage());
                // Drops this download from the manager's running map, which is keyed by url.
                FileUDManager.getInstance().remove(down);
            }

            @Override
            public void onComplete() {
                helper.dismissOnComplete();
                FileUDManager.getInstance().remove(down);
            }

            @Override
            public void updateProgress(long readLength, long countLength) {
                // countLength is not above 0 when the server sends no length.
                if (countLength > 0) {
                    // Long math keeps 100 × readLength from overflowing int on large files; e.g.
                    // 3145728 of 12582912 bytes read gives 25.
                    int progress = (int) (100L * readLength / countLength);
                    helper.updateProgress("下载进度:" + progress + "%", progress);
                }
            }
        });
        FileUDManager.getInstance().startDown(down);
    }
}
