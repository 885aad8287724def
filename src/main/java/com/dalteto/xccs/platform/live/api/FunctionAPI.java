/*
 * Retrofit endpoints for the menu screen: menu entries, top and bottom URLs, menu corner data and
 * the merchant login message call, each returned as an Observable HttpResponse.
 */
package com.dalteto.xccs.platform.live.api;

import com.dalteto.xccs.platform.live.model.HttpResponse;

import retrofit2.http.GET;

import rx.Observable;

public interface FunctionAPI {

    @GET("authentication.svc/loadmenu")
    Observable<HttpResponse> getMenu();

    @GET("authentication.svc/topbottomurl")
    Observable<HttpResponse> getUrl();

    @GET("taskplan.svc/menucorner")
    Observable<HttpResponse> getMenuCorner();

    @GET("message.svc/MerchantLogin")
    Observable<HttpResponse> getBerchInfo();

}
