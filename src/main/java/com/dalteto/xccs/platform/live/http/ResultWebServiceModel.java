/*
 * Mutable holder for the Data, Message and Success values that HttpRequest reads from a web
 * service XML reply; the constructor sets all three and the setters can change them later.
 */
package com.dalteto.xccs.platform.live.http;

public class ResultWebServiceModel {

    public ResultWebServiceModel(String data, String message, boolean success) {
        Data = data;
        Message = message;
        Success = success;
    }

    private String Data;
    private String Message;
    private boolean Success;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
