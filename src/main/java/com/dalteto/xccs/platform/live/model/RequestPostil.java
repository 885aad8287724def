/*
 * Postil request: an approval request plus a package-private business-type field exposed through
 * accessors.
 */
package com.dalteto.xccs.platform.live.model;

/**
 * 批注请求体
 */
public class RequestPostil extends RequestApprove{
    //业务类型
    String Sendermodule;

    public String getSendermodule() {
        return Sendermodule;
    }

    public void setSendermodule(String sendermodule) {
        Sendermodule = sendermodule;
    }
}
