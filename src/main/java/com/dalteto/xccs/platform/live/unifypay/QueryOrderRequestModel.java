package com.dalteto.xccs.platform.live.unifypay;

/**
 * An order query as the payment gateway takes it.
 */
public class QueryOrderRequestModel {
    public String accountNo;
    public String orderNo;

    public QueryOrderRequestModel(String accountNo, String orderNo) {
        this.accountNo = accountNo;
        this.orderNo = orderNo;
    }
}
