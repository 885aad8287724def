/*
 * Runs payment-order calls and the phone-code and password-reset calls on a small shared thread
 * pool and reports the results through listeners. Payment methods wrap the work in
 * PaymentHttpRequest and relay its callbacks to OnRequestDataListener. The code and password
 * methods build an address under webServiceAddress() and run a blocking HttpRequest, so their
 * OnHttpRequestListener callbacks arrive on a pool thread. The executor is static, so every
 * instance submits to one pool, and each method builds it first if it is still null.
 */
package com.dalteto.xccs.platform.live.http;

import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.unifypay.CreateOrderPaymentDivisionModel;
import com.dalteto.xccs.platform.live.unifypay.CreateOrderPaymentModel;
import com.dalteto.xccs.platform.live.unifypay.PaymentHttpRequest;
import com.dalteto.xccs.platform.live.unifypay.QueryOrderRequestModel;
import com.dalteto.xccs.platform.live.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequestDataThreadPool {


    //线程池的线程数
    private static final int THREAD_SIZE = 2;
    //存活，时间
    private static final int KEEP_ALIVE_TIME = 30;
    //存活时间单位
    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    //阻塞队列
    private  BlockingQueue<Runnable> linkBlockQueue;

    //线程池
    private static ExecutorService executorService;
    /**
     * Created on the first getInstance call. The constructor is public, so other instances can
     * exist, and they still share the static executor.
     */
    private static BaseRequestDataThreadPool instance;
    /**
     * Builds the pool only when the static executor does not exist yet, so a second instance
     * reuses the first pool.
     */
    public BaseRequestDataThreadPool(){

        if(executorService==null){
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
    }

    public static BaseRequestDataThreadPool getInstance() {
        if(instance==null){
            instance = new BaseRequestDataThreadPool();
        }
        return instance;
    }

    public static final String RESULT="Result";

    /**
     * onSuccess receives the raw reply data first, then the payment request text read from the
     * reply, then the pay type the caller passed in; queryOrder passes empty strings for the last
     * two.
     */
    public interface OnRequestDataListener {

        void onSuccess(String orderModelStr, String appPayRequest, String payType);

        void onError(String errorInfo);
    }

    //配置的服务器上的webService地址（同一协议、主机和端口）
    private static String webServiceAddress() {
        // Keeps only the scheme, host and port of BaseApplication.getAddress(), because resolving
        // a path that starts with a slash replaces the whole base path. For a base with path
        // /api/v1/, the result ends in /csmsportallive/WebService/CSMMessage/AppWebService.asmx/,
        // ready for a method name such as GetRandomCode.
        return HttpUrl.get(BaseApplication.getAddress()).resolve("/csmsportallive/WebService/CSMMessage/AppWebService.asmx/").toString();
    }

    //对查询参数做URL编码
    private static String encodeParam(String value) {
        // String.valueOf turns a null argument into the text "null", so a value is still sent.
        // URLEncoder uses form encoding: "a b&c" becomes "a+b%26c".
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this fallback, which returns the text
            // unencoded, does not run in practice.
            return text;
        }
    }

            /**
             * 发起订单
             *
             * @param model
             * @param listener
             */
            public void createOrder(final CreateOrderPaymentModel model, final String payType, final OnRequestDataListener listener) {
                // Rebuilds the pool with the same settings if the shared executor is null; the
                // same guard opens each request method.
                if(executorService==null){
                    linkBlockQueue = new LinkedBlockingQueue<Runnable>();
                    executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
                }

                // createOrder returns at once, and the result reaches the caller only through the
                // listener.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        new PaymentHttpRequest<String, JSONArray>(model, "", new PaymentHttpRequest.RequestCallBack<String>() {

                            @Override
                            public void success(String orderCreateResultBaseModel, String data) {
                                Logger.e("回调成功"+data);
                                try {
                                    // The reply text must be a JSON object with an appPayRequest
                                    // field. A malformed reply or a missing field raises
                                    // JSONException, which becomes onError carrying the exception
                                    // text.
                                    JSONObject response = new JSONObject(orderCreateResultBaseModel);
                                    String orderModelStr = response.getString("appPayRequest");
                                    listener.onSuccess(data, orderModelStr, payType);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onError(e.toString());
                                }
                            }

                            @Override
                            public void error(String errorInfo) {
                                Logger.e("回调失败"+errorInfo);
                                listener.onError(errorInfo);
                            }

                        });
                    }
                });


            }

    /**
     * 发起分账订单
     *
     * @param model
     * @param listener
     */
    public void createDivisionOrder(final CreateOrderPaymentDivisionModel model, final String payType, final OnRequestDataListener listener) {
        if(executorService==null){
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                new PaymentHttpRequest<String, JSONArray>(model, "", new PaymentHttpRequest.RequestCallBack<String>() {

                    @Override
                    public void success(String orderCreateResultBaseModel, String data) {
                        Logger.e("回调成功"+data);
                        try {
                            JSONObject response = new JSONObject(orderCreateResultBaseModel);
                            String orderModelStr = response.getString("appPayRequest");
                            listener.onSuccess(data, orderModelStr, payType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(e.toString());
                        }
                    }

                    @Override
                    public void error(String errorInfo) {
                        Logger.e("回调失败"+errorInfo);
                        listener.onError(errorInfo);
                    }

                });
            }
        });


    }


    /**
     * 查询订单
     *
     * @param accountNo
     * @param orderNo
     * @param listener
     */
    public void queryOrder(final String accountNo, final String orderNo, final OnRequestDataListener listener) {
        if(executorService==null){
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                QueryOrderRequestModel model = new QueryOrderRequestModel(accountNo, orderNo);
                new PaymentHttpRequest<String, JSONArray>(model, "", new PaymentHttpRequest.RequestCallBack<String>() {

                    @Override
                    public void success(String orderCreateResultBaseModel, String data) {
                        Logger.e("查询成功"+data);
                        // Only the data string is forwarded; the reply text is not parsed here.
                        listener.onSuccess(data, "", "");
                    }

                    @Override
                    public void error(String errorInfo) {
                        Logger.e("查询失败"+errorInfo);
                        listener.onError(errorInfo);
                    }

                });
            }
        });

    }

    /**
     * 通过服务获取验证码
     */
    public void seedCode(final String strPhone, final OnHttpRequestListener listener){
        if(executorService==null){
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The phone number is URL-encoded into the query string, so a plus sign becomes
                // %2B, and the request is a GET with no body.
                String url = webServiceAddress() + "GetRandomCode?phone="+encodeParam(strPhone);
                new HttpRequest(url, "GET", null, new OnHttpRequestListener() {
                    @Override
                    public void onNext(ResultWebServiceModel model) {
                        listener.onNext(model);
                    }

                    @Override
                    public void onError(ResultWebServiceModel model) {
                        listener.onError(model);
                    }
                });
            }
        });
    }

    public void resetPassword( final String strPhone, final String strCode, final String strNewPassword, final OnHttpRequestListener listener){
        if(executorService==null){
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The code and new password go in the request body, not in the address.
                Map<String, String> params = new HashMap<>();
                params.put("phone", strPhone);
                params.put("code", strCode);
                params.put("password", strNewPassword);
                // HttpRequest turns the map into JSON with Gson, giving an object with phone, code
                // and password fields; Gson by default leaves out entries whose value is null.
                new HttpRequest(webServiceAddress() + "AppUpdatePass", "POST", params, new OnHttpRequestListener() {
                    @Override
                    public void onNext(ResultWebServiceModel model) {
                        listener.onNext(model);
                    }

                    @Override
                    public void onError(ResultWebServiceModel model) {
                        listener.onError(model);
                    }
                });
            }
        });
    }
}
