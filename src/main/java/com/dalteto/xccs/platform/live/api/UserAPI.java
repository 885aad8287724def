/*
 * Retrofit endpoints for user sessions: normal and merchant login with the same RequestLogin body,
 * sign-out, a logout check, the merchant message count, and a raw file download.
 */
package com.dalteto.xccs.platform.live.api;

import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestLogin;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface UserAPI {
    /**
     * 登录接口
     */
    @POST("authentication.svc/auth")
    Observable<HttpResponse> login(@Body RequestLogin login);

    /**
     * 商家登录
     */
    @POST("authentication.svc/authBJMM2")
    Observable<HttpResponse> merchaLogin(@Body RequestLogin login);
    /**
     * 退出
     */
    @POST("authentication.svc/signout")
    Observable<HttpResponse> logout();

    @POST("authentication.svc/islogout")
    Observable<HttpResponse> IsLogout();

    /**
     * 商家通知提醒
     */
    @GET("message.svc/MerchantNewMsgTotal")
    Observable<HttpResponse> promitCount();

    @GET
    Observable<ResponseBody> download(@Url String url);
}
