package com.dalteto.xccs.platform.live.model;

import java.io.Serializable;

/**
 * 待办表
 */

public class Todo implements Serializable{

    public static final String Tag = "Todo";

    /**
     * Each constant carries a fixed int code that getType returns; for example, DONE.getType() is
     * 1. The codes equal ordinal() only because the constants are declared in code order.
     */
    public enum Type{
        TODO(0),
        DONE(1);

        int type;
        Type(int type){
            this.type = type;
        }

        public int getType(){
            return  type;
        }

    }



    //待办ID
    private Integer TodoId;
    //发送人名
    private String Sender;
    //发送模块
    private String SenderModule;
    //时间
    private String SendDatetime;
    //标题
    private String Title;
    //内容
    private String Description;
    //页面打开方式
    private String UrlType;
    //模块ID
    private Integer EntiId;
    //数据键值
    private String DataKey;

    public Todo() {
    }

    /**
     * Seven of the nine arguments are Strings assigned by position; reordering them compiles but
     * stores values in the wrong fields.
     */
    public Todo(Integer todoId, String sender, String senderModule, String sendDatetime, String title, String description, String urlType, Integer entiId, String dataKey) {
        TodoId = todoId;
        Sender = sender;
        SenderModule = senderModule;
        SendDatetime = sendDatetime;
        Title = title;
        Description = description;
        UrlType = urlType;
        EntiId = entiId;
        DataKey = dataKey;
    }

    public Integer getTodoId() {
        return TodoId;
    }

    public void setTodoId(Integer todoId) {
        TodoId = todoId;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String sender) {
        Sender = sender;
    }

    public String getSenderModule() {
        return SenderModule;
    }

    public void setSenderModule(String senderModule) {
        SenderModule = senderModule;
    }

    /**
     * The getter is getSendDatetime with a lowercase t, unlike getSendDateTime in Message.
     */
    public String getSendDatetime() {
        return SendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        SendDatetime = sendDatetime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getUrlType() {
        return UrlType;
    }

    public void setUrlType(String urlType) {
        UrlType = urlType;
    }

    public Integer getEntiId() {
        return EntiId;
    }

    public void setEntiId(Integer entiId) {
        EntiId = entiId;
    }

    public String getDataKey() {
        return DataKey;
    }

    public void setDataKey(String dataKey) {
        DataKey = dataKey;
    }
}
