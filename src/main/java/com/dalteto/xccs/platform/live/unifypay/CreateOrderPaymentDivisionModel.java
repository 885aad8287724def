package com.dalteto.xccs.platform.live.unifypay;

/**
 * A split order as the payment gateway takes it: the sub-orders and the platform's share.
 */
public class CreateOrderPaymentDivisionModel extends CreateOrderPaymentModel {
    public String subOrdersJson;
    public float platformAmount;
    public String notifyUrl;

    public CreateOrderPaymentDivisionModel(String accountNo, String msgType, String orderNo, String orderDesc, float amount, String subOrdersJson, float platformAmount, String deviceId, String notifyUrl, String terminalId, String merchantId) {
        super(accountNo, msgType, orderNo, orderDesc, amount, deviceId, terminalId, merchantId);
        this.subOrdersJson = subOrdersJson;
        this.platformAmount = platformAmount;
        this.notifyUrl = notifyUrl;
    }
}
