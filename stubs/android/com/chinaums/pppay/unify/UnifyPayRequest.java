package com.chinaums.pppay.unify;

/**
 * Stand-in for the payment SDK's request (the SDK is not served).
 */
public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
