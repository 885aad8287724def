package com.dalteto.xccs.platform.live.api;

import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestApprove;
import com.dalteto.xccs.platform.live.model.RequestApproveBefore;
import com.dalteto.xccs.platform.live.model.RequestPostil;
import com.dalteto.xccs.platform.live.model.RequestReject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paths are relative, so Retrofit resolves them against the base URL it was built with.
 */
public interface TodoAPI {
    /**
     * 代办接口
     */
    @GET("todo.svc/todo")
    Observable<HttpResponse> getTodoList(@Query("todoType") int todoType, @Query("page") int page, @Query("per_page") int per_page, @Query("keyword") String searchText);

    /**
     * 待办数量统计
     */
    @GET("todo.svc/total")
    Observable<HttpResponse> getTodoCount();


    /**
     * 待办流程
     */
    @GET("workflow.svc/info_flowpath")
    Observable<HttpResponse> getTodoFlows(@Query("e") int entiId, @Query("datakey") String datakey, @Query("sc") String systemCode);

    /**
     * 历史操作记录
     */
    @GET("workflow.svc/info_eventlog")
    Observable<HttpResponse> getTodoHistory(@Query("e") int entiId, @Query("datakey") String datakey, @Query("sc") String systemCode);

    /**
     * 表单数据
     */
    @GET("workflow.svc/info_businessdata")
    Observable<HttpResponse> getTodoBusinessdata(@Query("e") int entiId, @Query("datakey") String datakey, @Query("sc") String systemCode);

    /**
     * 附件列表
     */
    @GET("workflow.svc/info_attachments")
    Observable<HttpResponse> getTodoAttachment(@Query("e") int entiId, @Query("datakey") String datakey, @Query("sc") String systemCode);

    /**
     * 获取单据权限
     */
    @GET("workflow.svc/rights")
    Observable<HttpResponse> getTodoPermission(@Query("e") int entiId, @Query("datakey") String datakey, @Query("sc") String systemCode);

    /**
     * 单据审核
     */
    @POST("workflow.svc/approve")
    Observable<HttpResponse> Appove(@Body RequestApprove requestApprove);
    /**
     * Posts a RequestApproveBefore body to BeforeApprove, a separate endpoint from approve with
     * its own request type.
     */
    @POST("workflow.svc/BeforeApprove")
    Observable<HttpResponse> BeforeAppove(@Body RequestApproveBefore requestApprove);

    /**
     * 单据批注
     */
    @POST("workflow.svc/comment")
    Observable<HttpResponse> Postil(@Body RequestPostil requestPostil);
    /**
     * 单据驳回
     */
    @POST("workflow.svc/reject")
    Observable<HttpResponse> Reject(@Body RequestReject requestReject);


    /**
     * 获取可驳回节点
     */
    @GET("workflow.svc/previousflows")
    Observable<HttpResponse> getRejectDetail(@Query("e") int entiId, @Query("datakey") String datakey, @Query("sc") String systemCode, @Query("flowId") int flowId);

}
