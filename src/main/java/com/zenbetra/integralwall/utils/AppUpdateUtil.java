/*
 * Checks the server for a newer app version, asks the user through AppUpdateDialog, then downloads
 * and installs the APK. checkVersionWithListener fetches the version record, showUpdateDialog
 * offers the update, and startDownload runs the download through FileUDManager while an
 * AppUpdateHelper shows progress. Outcomes reach the caller only through OnUpdateListener:
 * onComplete also fires when no update is needed, and onCancel fires when the user declines.
 */
package com.zenbetra.integralwall.utils;

import android.text.TextUtils;

import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.exceptions.RetryWhenNetworkException;
import com.zenbetra.integralwall.network.file.info.Down;
import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;
import com.zenbetra.integralwall.network.file.manager.FileUDManager;
import com.zenbetra.integralwall.network.model.base.BaseParam;
import com.zenbetra.integralwall.network.model.resp.appupdate.AppUpdateResult;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.network.retrofit.ServiceGenerator;
import com.zenbetra.integralwall.network.services.AppUpdateServices;
import com.zenbetra.integralwall.view.AppUpdateDialog;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUpdateUtil {

    private AppUpdateUtil(){}

    /**
     * Convenience entry point whose listener only logs each outcome.
     */
    public static void checkUpdate(final BaseActivity activity) {
        checkVersionWithListener(activity, new OnUpdateListener() {
            @Override
            public void onStart() {
                LogUtil.error("checkAppVersion Start");
            }

            @Override
            public void onComplete() {
                LogUtil.error("checkAppVersion Complete");
            }

            @Override
            public void onError(HttpTimeException e) {
                LogUtil.error(e.getMessage());
            }

            @Override
            public void onCancel() {
                LogUtil.error("checkAppVersion Cancel");
            }
        });
    }

    /**
     * The request is bound to the activity until DESTROY and runs on the IO scheduler. It delivers
     * on the main thread so the dialog can be shown, and it retries through
     * RetryWhenNetworkException before errors reach onHttpError.
     */
    public static void checkVersionWithListener(final BaseActivity activity, final OnUpdateListener listener) {
        ServiceGenerator.getInstance().createService(AppUpdateServices.class)
                .checkAppVersion(new BaseParam().getHeaders())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWhenNetworkException())
                .subscribe(new NetWorkSubscriber<AppUpdateResult>() {
                    @Override
                    protected void onHttpError(HttpTimeException e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onNext(AppUpdateResult result) {
                        // A missing data record or an empty versionName is treated as no update
                        // and ends with onComplete.
                        if (result.data != null && !TextUtils.isEmpty(result.data.versionName)) {
                            //当前版本小于新版本
                            if (AppUtil.compareVersion(activity, result.data.versionName) < 0) {
                                showUpdateDialog(activity, result, listener);
                            } else {
                                listener.onComplete();
                            }
                        } else {
                            listener.onComplete();
                        }
                    }
                });
    }

    private static void showUpdateDialog(final BaseActivity activity, final AppUpdateResult result, final OnUpdateListener listener) {
        // forceUpdate, versionName and content come straight from the server record; the flag
        // passed to onUpdate decides whether progress shows in a dialog or a notification.
        new AppUpdateDialog(activity, result.data.forceUpdate, result.data.versionName, result.data.content).setOnAppUpdateClickListener(new AppUpdateDialog.OnAppUpdateClickListener() {
            @Override
            public void onUpdate(boolean showDialog) {
                startDownload(activity, result, showDialog, listener);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }).show();
    }

    private static void startDownload(BaseActivity activity, AppUpdateResult result, boolean showDialog, final OnUpdateListener listener) {
        // Builds the target path from the app name and the version: for example, name "Wall" and
        // version "1.2.0" give Wall-1.2.0.apk inside the download directory. The variable dir
        // holds that full file path.
        String name = AppUtil.getAppName() + "-" + result.data.versionName + ".apk";
        String dir = ResPathCenter.getInstance().getDownloadDir() + "/" + name;
        String url = result.data.url;

        final Down down = new Down(url, dir);
        final AppUpdateHelper helper = new AppUpdateHelper(activity, showDialog);

        down.setListener(new HttpProgressOnNextListener() {
            @Override
            public void onNext(Object model) {
                // Only a Down result carries a save path, so other models are ignored; the saved
                // file is passed to AppUtil.installApk.
                if (model != null && model instanceof Down) {
                    String path = ((Down) model).getSavePath();
                    AppUtil.installApk(new File(path));
                }
            }

            @Override
            public void onStart() {
                helper.show();
                listener.onStart();
            }

            @Override
            public void onError(HttpTimeException e) {
                helper.dismiss();
                listener.onError(e);
                // The listener is told before the Down is removed from FileUDManager, in both the
                // error path and the completion path.
                FileUDManager.getInstance().remove(down);
            }

            @Override
            public void onComplete() {
                helper.dismissOnComplete();
                listener.onComplete();
                FileUDManager.getInstance().remove(down);
            }

            @Override
            public void updateProgress(long currentRead, long countLength) {
                // 100L keeps the product in long range for large files. The division is integral,
                // so the percentage is truncated before Math.round; for example, 2047 of 4096
                // bytes gives 49.
                int progress = Math.round(100L * currentRead / countLength);
                String text = "下载进度:" + progress + "%";
                helper.updateProgress(text, progress);
            }
        });

        FileUDManager.getInstance().startDown(down);
    }

    /**
     * onStart fires only when a download begins; onComplete covers both a finished download and
     * the no-update case.
     */
    public interface OnUpdateListener {
        void onStart();

        void onComplete();

        void onError(HttpTimeException e);

        void onCancel();
    }
}
