package com.chinaums.pppay.unify;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the payment SDK's WeChat result listener (the SDK is not served).
 */
public interface WXPayResultListener {
    void onResponse(Context context, BaseResp resp);
}
