/*
 * Carries an HTTP-style result as a status code, a description and a string payload. isSuccess
 * compares the code only with 200, so any other value, including other 2xx codes, counts as
 * failure.
 */
package com.dalteto.xccs.platform.live.model;

public class HttpResponse {
    /**
     * 状态代码,如：200，连接成功，404 不存在
     */
    public int StatusCode;
    /**
     * 状态描述
     */
    public String StatusDesc;

    /**
     * 具体数据
     */
    public String Data;

    public HttpResponse() {
    }

    public HttpResponse(final int StatusCode, final String StatusDesc, final String Data) {
        this.StatusCode = StatusCode;
        this.StatusDesc = StatusDesc;
        this.Data = Data;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    public String getStatusDesc() {
        return StatusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        StatusDesc = statusDesc;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public static final int SUCCESS_CODE = 200;

    /**
     * A default-constructed response has StatusCode 0, so this returns false until a code is set.
     */
    public boolean isSuccess() {
        return SUCCESS_CODE == StatusCode;
    }
}
