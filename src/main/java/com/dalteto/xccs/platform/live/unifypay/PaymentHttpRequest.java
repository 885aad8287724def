package com.dalteto.xccs.platform.live.unifypay;

import android.text.TextUtils;

import com.dalteto.xccs.platform.live.BuildConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends model as JSON to the payment gateway at gatewayUrl + url, there and then, and calls
 * success with the gateway's JSON answer, or error with the reason.
 */
public class PaymentHttpRequest<T, E> {

    /**
     * The gateway's address; this flavor has none.
     */
    public static String gatewayUrl = BuildConfig.PAY_URL;

    @SuppressWarnings("unchecked")
    public PaymentHttpRequest(Object model, String url, RequestCallBack<T> callBack) {
        if (TextUtils.isEmpty(gatewayUrl)) {
            callBack.error("未配置支付网关");
            return;
        }
        Request request = new Request.Builder()
                .url(gatewayUrl + url)
                .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(model)))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            if (response.isSuccessful()) {
                callBack.success((T) body, body);
            } else {
                callBack.error("支付网关拒绝请求(" + response.code() + ")" + body);
            }
        } catch (IOException e) {
            callBack.error("支付网关连接失败:" + e.getMessage());
        }
    }

    public interface RequestCallBack<T> {
        void success(T result, String data);

        void error(String info);
    }
}
