/*
 * Declares the Retrofit call that fetches the app's latest version record as an Observable,
 * sending only caller-supplied headers.
 */
package com.zenbetra.integralwall.network.services;

import com.zenbetra.integralwall.network.model.resp.appupdate.AppUpdateResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

import rx.Observable;

public interface AppUpdateServices {

    @GET("/misc/app/version")
    Observable<AppUpdateResult> checkAppVersion(@HeaderMap Map<String, String> headers);
}
