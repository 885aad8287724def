/*
 * Builds Retrofit services on one shared OkHttp builder whose interceptor adds JSON and no-cache
 * headers and the stored ifca_token. On a 401 reply the interceptor logs in again with the stored
 * credentials, saves the result, and resends the original request once with the fresh token; if
 * the re-login fails, the 401 reply is returned. Both builders are static and mutable, so settings
 * applied in one createService call carry over to later ones.
 */
package com.dalteto.xccs.platform.live.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalteto.xccs.platform.live.api.OnProgressResponseListener;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.base.Constant;
import com.dalteto.xccs.platform.live.base.Constant.USER;
import com.dalteto.xccs.platform.live.http.Converter.MyGsonConverterFactory;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitClient {

    /**
     * 设置超时时间
     */
    private static final int DEFAULT_TIMEOUT = 20;

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request original = chain.request();
            // Read on every request, so a token saved after a re-login is used by the next call;
            // when the token is empty, no token header is sent.
            String token = UserService.getInstance().getToken(null);
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .addHeader("Cache-Control", "no-cache");
            if(!TextUtils.isEmpty(token)){
                requestBuilder.addHeader("ifca_token", token);
            }
            final Request request = requestBuilder.build();
            Response response = chain.proceed(request);
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The re-login runs on a separate client that does not have this interceptor, so a
                // 401 from the login call cannot start another re-login.
                RequestLogin requestLogin = UserService.getInstance().getUserLogin(null,null);
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .connectTimeout(RetrofitClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .build();
                MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                String loginJson = new Gson().toJson(requestLogin);
                RequestBody loginBody = RequestBody.create(JSON, loginJson);
                Request loginRequest = new Request.Builder()
                        .url(BaseApplication.getAddress() + Constant.ADDRESS.LOGIN)
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .addHeader("Cache-Control", "no-cache")
                        .post(loginBody)
                        .build();
                Response loginResponse = httpClient.newCall(loginRequest).execute();
                if(loginResponse.isSuccessful()){
                    String loginResultString = loginResponse.body().string();
                    Gson gsonLogin = new Gson();
                    HttpResponse loginResult = gsonLogin.fromJson(loginResultString, new TypeToken<HttpResponse>() {
                    }.getType());
                    // If the login reply parses but reports failure, or its data is not a JSON
                    // object, the attempt ends and the original 401 reply is handed back.
                    if (!loginResult.isSuccess()) {
                        return response;
                    }
                    try {
                        UserService.getInstance().saveLoginBack(
                                SPUtils.getString(BaseApplication.getInstance(), USER.USERNAME),
                                UserService.getInstance().getPassword(null),
                                new JSONObject(loginResult.getData()));
                    } catch (JSONException e) {
                        return response;
                    }
                }else {
                    loginResponse.close();
                    return response;
                }
                //关闭401 之后的response，否则连接无法回收。
                response.body().close();
                //使用新的Token，创建新的请求
                Request newRequest = original.newBuilder()
                        .header("ifca_token", UserService.getInstance().getToken(null))
                        .build();
                // The retry starts from the original request, not the one with the added headers,
                // and header() replaces rather than adds, so exactly one ifca_token value is sent.
                return chain.proceed(newRequest);
            } else {
                return response;
            }
        }
    });


    /**
     * Retrofit requires the base URL to end with a slash, which also suits the ADDRESS paths; the
     * address is read once, when RetrofitClient is initialized.
     */
    public static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(BaseApplication.getAddress())//设置服务器路径
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());//添加rx适配器

    public static <S> S createService(Class<S> serviceClass) {
        // These settings change the shared builder, so they stay on every client built from it
        // afterward, including progress clients.
        httpClient.retryOnConnectionFailure(true);
        httpClient.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        Retrofit retrofit = builder.client(httpClient.build()).addConverterFactory(MyGsonConverterFactory.create()).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Points the shared Retrofit builder at baseUrl for this one service and wraps the client with
     * OkHttpHelper.addProgressClient. It then replaces the builder with a fresh one on the default
     * address, so later calls go back to the default address.
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass, OnProgressResponseListener listener) {
        Retrofit retrofit = builder.baseUrl(baseUrl).client(OkHttpHelper.addProgressClient(httpClient,listener).build()).build();
        builder = new Retrofit.Builder()
                .baseUrl(BaseApplication.getAddress())//设置服务器路径
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());//添加rx适配器
        return retrofit.create(serviceClass);
    }

}
