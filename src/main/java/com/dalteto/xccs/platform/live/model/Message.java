/*
 * Serializable bean for one message record, keyed by an int ID with its other details held as
 * strings. Values enter through the all-fields constructor or the setters and come back unchanged
 * from the getters.
 */
package com.dalteto.xccs.platform.live.model;

import java.io.Serializable;

/**
 * 消息表
 */

public class Message implements Serializable{

    /**
     * Constant label equal to the class's simple name, readable without an instance.
     */
    public static final String Tag = "Message";

    //消息ID
    private int ID;
    //发送人
    private String Sender;
    //消息标题
    private String Title;
    //消息描述
    private String Description;
    //接收时间
    private String SendDateTime;
    //发送人姓名
    private String SenderName;
    //数据键值
    private String DataKey;
    //流程ID
    private String EntiId;

    /**
     * Leaves ID at 0 and every String field null.
     */
    public Message() {
    }

    /**
     * Parameters are assigned by position, so passing the seven Strings in another order compiles
     * but mixes up the fields.
     */
    public Message(int ID, String sender, String title, String description, String sendDateTime, String senderName, String dataKey, String entiId) {
        this.ID = ID;
        Sender = sender;
        Title = title;
        Description = description;
        SendDateTime = sendDateTime;
        SenderName = senderName;
        DataKey = dataKey;
        EntiId = entiId;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String sender) {
        Sender = sender;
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

    /**
     * SendDateTime is a plain String; no date format is parsed or checked here.
     */
    public String getSendDateTime() {
        return SendDateTime;
    }

    public void setSendDateTime(String sendDateTime) {
        SendDateTime = sendDateTime;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public String getDataKey() {
        return DataKey;
    }

    public void setDataKey(String dataKey) {
        DataKey = dataKey;
    }

    public String getEntiId() {
        return EntiId;
    }

    public void setEntiId(String entiId) {
        EntiId = entiId;
    }
}
