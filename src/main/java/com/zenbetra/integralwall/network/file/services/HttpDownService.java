package com.zenbetra.integralwall.network.file.services;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

public interface HttpDownService {

    /**
     * Streams the file at the full url instead of buffering it.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
