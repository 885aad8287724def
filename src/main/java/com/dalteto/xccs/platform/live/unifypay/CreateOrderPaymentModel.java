/*
 * Carries a plain payment order's fields as public members, whose names become the JSON keys when
 * Gson serializes the object, as PaymentHttpRequest does with its model.
 */
package com.dalteto.xccs.platform.live.unifypay;

/**
 * A plain order as the payment gateway takes it.
 */
public class CreateOrderPaymentModel {
    public String accountNo;
    public String msgType;
    public String orderNo;
    public String orderDesc;
    /**
     * A float amount holds decimal values such as 0.1 only approximately.
     */
    public float amount;
    public String deviceId;
    public String terminalId;
    public String merchantId;

    public CreateOrderPaymentModel(String accountNo, String msgType, String orderNo, String orderDesc, float amount, String deviceId, String terminalId, String merchantId) {
        this.accountNo = accountNo;
        this.msgType = msgType;
        this.orderNo = orderNo;
        this.orderDesc = orderDesc;
        this.amount = amount;
        this.deviceId = deviceId;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
    }
}
