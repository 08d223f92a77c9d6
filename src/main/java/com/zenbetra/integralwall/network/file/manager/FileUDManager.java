package com.zenbetra.integralwall.network.file.manager;

import android.os.Handler;
import android.os.Looper;

import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.network.file.down.DownloadInterceptor;
import com.zenbetra.integralwall.network.file.info.Down;
import com.zenbetra.integralwall.network.file.listener.HttpProgressOnNextListener;
import com.zenbetra.integralwall.network.file.services.HttpDownService;
import com.zenbetra.integralwall.network.retrofit.NetWorkSubscriber;
import com.zenbetra.integralwall.utils.AppUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Runs file downloads; every callback of a Down's listener comes on the main thread.
 */
public class FileUDManager {
    private static final FileUDManager INSTANCE = new FileUDManager();
    private final OkHttpClient baseClient = new OkHttpClient();
    /**
     * Running downloads by url.
     */
    private final Map<String, Subscription> subscriptions = new HashMap<>();

    private FileUDManager() {
    }

    public static FileUDManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads down's url to its save path, then calls onNext(down) and onComplete.
     */
    public void startDown(final Down down) {
        final HttpProgressOnNextListener listener = down.getListener();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The interceptor carries this download's progress listener, so each Down gets its own client.
        OkHttpClient client = baseClient.newBuilder()
                .addInterceptor(new DownloadInterceptor((bytesRead, contentLength, done) ->
                        mainHandler.post(() -> listener.updateProgress(bytesRead, contentLength))))
                .build();
        // The base url is never used: the service takes the full url.
        HttpDownService service = new Retrofit.Builder()
                .baseUrl("http://wall.example/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(HttpDownService.class);
        down.setService(service);

        listener.onStart();
        Subscription subscription = service.download(down.getUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .flatMap(body -> {
                    try {
                        writeFile(body, new File(down.getSavePath()));
                        return Observable.just(down);
                    } catch (IOException e) {
                        // A failed write is no network error: keep its own message.
                        return Observable.error(new HttpTimeException(-1, AppUtil.getErrorMessage(e)));
                    }
                })
                // Results go through mainHandler like the progress, so none overtakes a progress update.
                .subscribe(new NetWorkSubscriber<Down>() {
                    @Override
                    public void onNext(Down result) {
                        mainHandler.post(() -> listener.onNext(result));
                    }

                    @Override
                    public void onCompleted() {
                        mainHandler.post(listener::onComplete);
                    }

                    @Override
                    protected void onHttpError(HttpTimeException e) {
                        // DownloadInterceptor throws HttpTimeException for a non-2xx answer.
                        mainHandler.post(() -> listener.onError(e));
                    }
                });
        subscriptions.put(down.getUrl(), subscription);
    }

    /**
     * Stops down if it is running and forgets it.
     */
    public void remove(Down down) {
        Subscription subscription = subscriptions.remove(down.getUrl());
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private static void writeFile(ResponseBody body, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ResponseBody source = body; BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(source.source());
        }
    }
}
