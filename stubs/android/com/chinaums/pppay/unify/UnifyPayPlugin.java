package com.chinaums.pppay.unify;

import android.content.Context;

/**
 * Stand-in for the payment SDK, a billing service that is not rebuilt: every request answers
 * unpaid to the listener.
 */
public class UnifyPayPlugin {

    public static final String UNPAID = "unpaid";

    private static final UnifyPayPlugin instance = new UnifyPayPlugin();
    private UnifyPayListener listener;
    private UnifyPayRequest lastRequest;

    public static UnifyPayPlugin getInstance(Context context) {
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        lastRequest = request;
        if (listener != null) {
            listener.onResult(UNPAID, "未支付");
        }
    }

    /**
     * The request last handed over, for a test to see which channel it went to.
     */
    public UnifyPayRequest getLastRequest() {
        return lastRequest;
    }
}
