/*
 * Base of RequestApprove, and through it of RequestPostil and RequestReject; it holds the fields
 * that each of these requests carries.
 */
package com.dalteto.xccs.platform.live.model;

/**
 * 同意，批注，拒绝共有基类
 */
public class RequestApproveBefore {
    //业务类ID
    public int EntiId;
    //数据键值
    public String DataKey;
    //当前登录用户系统编号
    public String SystemCode;

    /**
     * EntiId is a primitive int, so an unset value reads as 0 rather than null.
     */
    public int getEntiId() {
        return EntiId;
    }

    public void setEntiId(int entiId) {
        EntiId = entiId;
    }

    public String getDataKey() {
        return DataKey;
    }

    public void setDataKey(String dataKey) {
        DataKey = dataKey;
    }

    public String getSystemCode() {
        return SystemCode;
    }

    public void setSystemCode(String systemCode) {
        SystemCode = systemCode;
    }
}
