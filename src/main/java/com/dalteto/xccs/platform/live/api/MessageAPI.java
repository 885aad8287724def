/*
 * Retrofit endpoints for messages: a paged list filtered by type and keyword, a total, and a
 * status update whose MsgIDArray takes a comma-separated ID string like the one
 * MessageAdapter.getArrayID builds.
 */
package com.dalteto.xccs.platform.live.api;

import com.dalteto.xccs.platform.live.model.HttpResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface MessageAPI {
    @GET("message.svc/mymessage")
    Observable<HttpResponse> getMessageList(@Query("listType") int listType, @Query("page") int page, @Query("per_page") int per_page, @Query("keyword") String searchText);

    @GET("message.svc/total")
    Observable<HttpResponse> getMessageTotal();

    @GET("message.svc/UpdateMessageStatus")
    Observable<HttpResponse> setMessageReaded(@Query("MsgIDArray") String ids);
}
