/*
 * Retrofit declarations for the integral-wall user endpoints, each returning an RxJava Observable
 * that performs its request when subscribed. Every call takes a header map, and the form-encoded
 * calls also take a field map that is sent as the request body. The header-only POSTs carry no
 * body fields. Calls typed Observable<Void> give the caller no parsed body, only success or error.
 */
package com.zenbetra.integralwall.network.services;

import com.zenbetra.integralwall.network.model.resp.user.UserBalanceResult;
import com.zenbetra.integralwall.network.model.resp.user.UserInfoResult;
import com.zenbetra.integralwall.network.model.resp.user.UserResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import rx.Observable;

public interface UserService {

    /**
     * FormUrlEncoded is required for FieldMap: each map entry becomes a name=value field in the
     * POST body.
     */
    @FormUrlEncoded
    @POST("/integralWall/user/register.do")
    Observable<UserResult> register(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/integralWall/user/thirdparty.do")
    Observable<UserResult> thirdPartyLogin(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/integralWall/user/token.do")
    Observable<UserResult> fetchToken(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/integralWall/user/sendSMS.do")
    Observable<Void> sendSms(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * There is no FormUrlEncoded here, so the caller's identity must travel in the headers alone.
     */
    @POST("/integralWall/user/userBalance.do")
    Observable<UserBalanceResult> getBalance(@HeaderMap Map<String, String> headers);

    @POST("/integralWall/user/exchange.do")
    Observable<Void> exchange(@HeaderMap Map<String, String> headers);

    @POST("/integralWall/user/logout.do")
    Observable<Void> logout(@HeaderMap Map<String, String> headers);

    @POST("/integralWall/user/userInfo.do")
    Observable<UserInfoResult> getUserInfo(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("/integralWall/user/modifyInfo.do")
    Observable<Void> modifyInfo(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/integralWall/user/addMoney.do")
    Observable<Void> addMoney(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);
}
