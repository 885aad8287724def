/*
 * Shows a web page in a fragment and links it to native login refresh, file upload and payment
 * flows. The URL from the arguments is loaded with the user's token as an "ifca_token" request
 * header, and a WebViewClient filters navigation. Wallet payment links open external apps, some
 * path segments are swallowed or trigger a re-login through getToken, and "openbrowser" links go
 * to the system browser. Page scripts call payment or directPayment on the "ifcaapp" object;
 * payment creates an order, then picks a channel by the returned order type, and keeps
 * orderNo/accountNo so onResume can query the order once the user comes back and report the
 * outcome to the page's JS callbacks. File inputs start a chooser under FILECHOOSER_RESULTCODE,
 * and onActivityResult answers the stored ValueCallback.
 */
package com.dalteto.xccs.platform.live.module.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.base.BaseFragment;
import com.dalteto.xccs.platform.live.http.BaseRequestDataThreadPool;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.service.Base64;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.unifypay.CreateOrderPaymentDivisionModel;
import com.dalteto.xccs.platform.live.unifypay.CreateOrderPaymentModel;
import com.dalteto.xccs.platform.live.utils.FileUtils;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.StringUtil;
import com.dalteto.xccs.platform.live.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener only so that a tap on the retry layout, shown after a load error,
 * reloads the page.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    WebView myweb;
    ProgressBar loadingbar;
    String url;
    boolean horizontal;
    /**
     * Written by payment() from the page's JSON and read by onResume; an empty orderNo means no
     * payment is waiting for a result, and onResume resets it to "" after one query so each order
     * is checked once.
     */
    private String orderNo = "";
    private String accountNo = "";
    /**
     * Request code shared by both file chooser paths; onActivityResult ignores any other code.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Single-Uri callback from the older openFileChooser hook; kept until onActivityResult passes
     * it a value or null and then clears it.
     */
    private ValueCallback<Uri> uploadMsgUri;
    /**
     * Uri-array callback from onShowFileChooser; same lifetime as uploadMsgUri, and a pending one
     * is answered with null before a new chooser replaces it.
     */
    private ValueCallback<Uri[]> uploadMsg;
    /**
     * Hidden until onReceivedError; onClick hides it again and reloads url.
     */
    private RelativeLayout refreshLayout;

    /**
     * Bundle key under which newInstance stores the page URL and initData reads it back.
     */
    public static final String TAG_URL = "URL";
    public static final String TAG_TITLE = "TITLE";
    public static final String TAG_ORIENTATION = "ORIENTATION";

    /**
     * Wraps the URL in the arguments Bundle so it survives fragment re-creation; initData depends
     * on this, since it reads TAG_URL from getArguments().
     */
    public static Fragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TAG_URL, url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView(View v) {
        // The landscape switch below only happens when the device is in portrait and horizontal is
        // true, and it casts the context to HomeActivity, so that path needs that host activity.
        loadingbar = v.findViewById(R.id.loadingbar);
        myweb = v.findViewById(R.id.myweb);
        refreshLayout = v.findViewById(R.id.webview_refresh_layout);
        // 如果首页设置为横屏则首页webview横屏显示
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && horizontal) {
            ((HomeActivity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Taps on the retry layout reach onClick.
        refreshLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Requires the fragment to be created through newInstance, otherwise getArguments() has no
        // URL to give.
        url = getArguments().getString(TAG_URL);
        // Clients and settings are applied before the first loadurl, so that first request already
        // goes through the interception and zoom setup.
        initWeb();
        loadurl(myweb, url);

        // Exposes NativeForJS to page scripts as window.ifcaapp, so pages call
        // ifcaapp.payment(json) or ifcaapp.directPayment(json).
        myweb.addJavascriptInterface(new NativeForJS(), "ifcaapp");
    }

    /**
     * Installs the navigation client, the chooser/progress client and the WebSettings; called once
     * from initData.
     */
    private void initWeb() {
        WebSettings webSettings = myweb.getSettings();
        myweb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load rather than proceeding, so such a page
                // never renders.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WeChat pay links are handed to the system as a VIEW intent; a failure to start,
                // such as no app for the scheme, is only logged, and returning true keeps the
                // WebView from trying to load the scheme itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Alipay QR links are wrapped in an alipayqr deep link carrying the original URL,
                // appended as is, in the qrcode parameter; if that start fails, the original https
                // URL is opened with a plain VIEW intent instead.
                if (url.startsWith("https://qr.alipay.com/")) {
                    try {
                        String url2 = "alipayqr://platformapi/startapp?saId" +
                                "=10000007&clientVersion=3.7.0.0718&qrcode=" + url;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url2);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                    return true;
                }
                // All other URLs go through handlerUrl; a false result lets the WebView load the
                // URL normally.
                return handlerUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingbar.setVisibility(View.VISIBLE);
                // handlerUrl runs here as well, because loads started by loadUrl do not pass
                // through shouldOverrideUrlLoading; when it claims the URL, super is skipped.
                if (handlerUrl(url)) {
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with onPageStarted: the bar is visible only between page start and finish.
                loadingbar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows the retry overlay; the failed page is not reloaded until the user taps it.
                refreshLayout.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        myweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                uploadMsgUri = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (acceptType != null) {
                    intent.setType("*/*");
                } else {
                    intent.setType("*/*");
                }
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A previous callback still waiting is answered with null first, so the WebView is
                // not left waiting on it; returning true tells the WebView the app owns this
                // request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                    uploadMsg = filePathCallback;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    if (fileChooserParams != null) {
                        if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                            intent.setType("*/*");
                        } else {
                            intent.setType("*/*");
                        }
                    } else {
                        intent.setType("*/*");
                    }
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);

                }
                return true;

            }
        });
        // Page scripts may open windows through window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB application cache limit.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        // LOAD_NO_CACHE makes every load go to the network, so pages always reflect server state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String appCacheDirPath = getActivity().getApplication().getCacheDir()
                .getAbsolutePath();
        // The application cache lives in the app's own cache directory, which the system may
        // clear.
        webSettings.setAppCachePath(appCacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        // 获取density
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // HIGH, XHIGH and TV densities map to FAR, MEDIUM to MEDIUM and LOW to CLOSE; any other
        // value, such as 480 dpi, falls to the final else and gets MEDIUM.
        int densityDpi = metrics.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // Set after SINGLE_COLUMN at the top of initWeb, so NARROW_COLUMNS is the layout in
        // effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * Every load made through here sends the current token in an "ifca_token" header; links the
     * page follows on its own do not go through this method, so they do not get this header.
     */
    public void loadurl(final WebView view, String token_Url) {
        Logger.d(this.toString() + "url:" + token_Url);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("ifca_token", UserService.getInstance().getToken(getContext()));
        view.loadUrl(token_Url, extraHeaders);
    }

    @Override
    public void onClick(View v) {
        refreshLayout.setVisibility(View.GONE);
        loadurl(myweb, url);
    }

    private boolean handlerUrl(String url) {
        Uri uri = Uri.parse(url);
        if (verify(url, "ToMain") || verify(url, "GoToFunction")) {
            return true;
        }
        if (verify(url, "RequestToken.aspx")) {
            getToken(url);
            return true;
        }
        if (uri.getScheme().equals("openbrowser")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://" + url.substring(url.indexOf(":") + 1)));
            startActivity(intent);
            return true;
        }
        return false;
    }

    private boolean verify(String url, String route) {
        Uri uri = Uri.parse(url);
        for (String s : uri.getPathSegments()) {
            if (s.equals(route)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs in again with the saved username and password to refresh the session, then loads the
     * target URL that is Base64-encoded in the "url" query parameter of Url.
     */
    public void getToken(final String Url) {
        RequestLogin requestLogin = UserService.getInstance().getUserLogin(
                SPUtils.getString(getContext(), "USERNAME"),
                UserService.getInstance().getPassword(getContext()));

        // The request runs on the IO scheduler and its callbacks on the main thread, so the toasts
        // and loadurl below touch the views on the UI thread.
        RetrofitClient.createService(UserAPI.class)
                .login(requestLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or server failure only shows a toast; the current page stays
                        // as it is.
                        Toast.makeText(getContext(), "身份验证过期,请检测网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(HttpResponse response) {
                        // 保存登录信息
                        try {
                            // The response data must be a JSON object; otherwise the JSONException
                            // branch shows the data error toast and nothing is saved or loaded.
                            JSONObject jsonObject = new JSONObject(response.getData());
                            // The login result is saved before the redirect, so the loadurl below
                            // reads the refreshed token for its header.
                            UserService.getInstance().saveLoginBack(SPUtils.getString(getContext(), "USERNAME"), UserService.getInstance().getPassword(getContext()), jsonObject);


                            //拿到url
                            String url = StringUtil.getValueByName(Url, "url");
                            //拿到url拿到Base64解码的链接地址
                            byte[] url_uri = Base64.decode(url);
                            // Uses the platform default charset, which is UTF-8 on Android, to
                            // turn the decoded bytes into the URL string.
                            String sessionUrl = new String(url_uri);

                            // The token goes only to the configured server.
                            if (BaseApplication.isServerUrl(sessionUrl)) {
                                loadurl(myweb, sessionUrl);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), R.string.http_data_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Its annotated methods run on the WebView's JavaBridge thread, not the UI thread, which is
     * why the results are moved to the UI thread through runOnUiThread or myweb.post.
     */
    public class NativeForJS {

        /**
         * Takes the page's order JSON, creates the order on the payment gateway and starts the
         * wallet app. accountNo, orderNo, orderDesc, amount, msgType, merchantId and terminalId
         * are required; any missing key fails with a parameter error.
         */
        @JavascriptInterface
        public void payment(String data) {
            final String merchantId;
            final String terminalId;
            String accountNo;
            final String orderNo;
            final String msgType;
            String orderDesc;
            String subOrdersJson = "";
            float amount;
            float platformAmount = 0;
            String notifyUrl = "";
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                accountNo = jsonObject.getString("accountNo");
                orderNo = jsonObject.getString("orderNo");
                // Stored on the fragment so onResume can query this order after the wallet app
                // returns.
                WebViewFragment.this.orderNo = orderNo;
                WebViewFragment.this.accountNo = accountNo;
                orderDesc = jsonObject.getString("orderDesc");
                // Locale.US keeps "." as the decimal sign so Float.valueOf can parse the output;
                // 9.999 formats to "10.00" and becomes 10.0f.
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

                amount = Float.valueOf(df.format(jsonObject.getDouble("amount")));
                msgType = jsonObject.getString("msgType");
                merchantId = jsonObject.getString("merchantId");
                terminalId = jsonObject.getString("terminalId");

            } catch (JSONException e) {
                e.printStackTrace();
                paymentFail("订单生成参数错误");
                return;
            }
            // 是否为分账支付
            boolean isDivision;
            // Sub-order fields decide the order kind: if any of subOrdersJson, platformAmount or
            // notifyUrl is missing or unparsable, the exception selects a plain order. If all are
            // present but subOrdersJson is empty, the payment fails instead.
            try {
                subOrdersJson = jsonObject.getString("subOrdersJson");
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                platformAmount = Float.valueOf(df.format(jsonObject.getDouble("platformAmount")));
                notifyUrl = jsonObject.getString("notifyUrl");
                if (TextUtils.isEmpty(subOrdersJson)) {
                    paymentFail("订单生成参数错误");
                    return;
                }
                isDivision = true;
            } catch (Exception e) {
                e.printStackTrace();
                isDivision = false;
            }
            ((BaseActivity) getActivity()).showLoading("");
            if (isDivision) {
                CreateOrderPaymentDivisionModel orderPaymentModel = new CreateOrderPaymentDivisionModel(accountNo,
                        msgType,
                        orderNo,
                        orderDesc,
                        amount,
                        subOrdersJson,
                        platformAmount,
                        Utils.getDeviceID(getContext()),
                        notifyUrl,
                        terminalId,
                        merchantId);
                // The gateway answers with appPayRequest and an order type: "wx.unifiedOrder" goes
                // to payWX, "trade.precreate" to payAliPay and "uac.appOrder" to payUniPay, and
                // anything else fails as a channel error.
                BaseRequestDataThreadPool.getInstance().createDivisionOrder(orderPaymentModel, msgType, new BaseRequestDataThreadPool.OnRequestDataListener() {
                    @Override
                    public void onSuccess(String result, final String appPayRequest, final String payOrderType) {
                        // onSuccess may arrive off the main thread, so the SDK calls are moved
                        // onto the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (payOrderType) {
                                    case "wx.unifiedOrder":
                                        payWX(appPayRequest);
                                        break;
                                    case "trade.precreate":
                                        payAliPay(appPayRequest);
                                        break;
                                    case "uac.appOrder":
                                        payUniPay(appPayRequest);
                                        break;
                                    default:
                                        paymentFail("支付渠道错误");
                                        break;

                                }

                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        // Gateway errors go straight to the page as paymentFailCallback with the
                        // gateway's message.
                        paymentFail(msg);
                    }
                });
            } else {
                CreateOrderPaymentModel orderPaymentModel = new CreateOrderPaymentModel(accountNo,
                        msgType,
                        orderNo,
                        orderDesc,
                        amount,
                        Utils.getDeviceID(getContext()),
                        terminalId,
                        merchantId);
                // Same dispatch as the split-payment branch, with no sub-orders, platform amount
                // or notify URL.
                BaseRequestDataThreadPool.getInstance().createOrder(orderPaymentModel, msgType, new BaseRequestDataThreadPool.OnRequestDataListener() {
                    @Override
                    public void onSuccess(String result, final String appPayRequest, final String payOrderType) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (payOrderType) {
                                    case "wx.unifiedOrder":
                                        payWX(appPayRequest);
                                        break;
                                    case "trade.precreate":
                                        payAliPay(appPayRequest);
                                        break;
                                    case "uac.appOrder":
                                        payUniPay(appPayRequest);
                                        break;
                                    default:
                                        paymentFail("支付渠道错误");
                                        break;

                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        paymentFail(msg);
                    }
                });
            }

        }


        /**
         * For pages that already hold an appPayRequest: no order is created, no loading dialog is
         * shown and orderNo is not set, so onResume does not query the result of this payment.
         */
        @JavascriptInterface
        public void directPayment(String data) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                final String msgType = jsonObject.getString("msgType");
                String appPayRequest = jsonObject.getString("appPayRequest");
                // Both keys must exist and be non-empty; a missing key throws and reaches the same
                // "missing parameters" failure through the catch.
                if (TextUtils.isEmpty(msgType) || TextUtils.isEmpty(appPayRequest)) {
                    paymentFail("缺少支付参数");
                    return;
                }
                switch (msgType) {
                    case "wx.unifiedOrder":
                        payWX(appPayRequest);
                        break;
                    case "trade.precreate":
                        payAliPay(appPayRequest);
                        break;
                    case "uac.appOrder":
                        payUniPay(appPayRequest);
                        break;
                    default:
                        paymentFail("支付渠道错误");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                paymentFail("缺少支付参数");
                return;
            }
        }
    }

    /**
     * Sends the gateway's payData unchanged to UnifyPayPlugin under channel code "02".
     */
    private void payAliPay(String payRequest) {
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = "02";
        request.payData = payRequest;
        Logger.e("付款：支付宝");
        UnifyPayPlugin.getInstance(getContext()).sendPayRequest(request);
    }

    /**
     * Needs a "tn" value in the request JSON; without it the payment fails before the UnionPay SDK
     * is started with tn and mode "00".
     */
    private void payUniPay(String payRequest) {
        String tn = "空";
        try {
            JSONObject jsonObject = new JSONObject(payRequest);
            tn = jsonObject.getString("tn");
        } catch (JSONException e) {
            e.printStackTrace();
            paymentFail("支付参数异常");
            return;
        }
        UPPayAssistEx.startPay(getContext(), null, null, tn, "00");
    }

    /**
     * Reads "appid" from the request and registers it with the WeChat SDK, then sends the same
     * JSON to UnifyPayPlugin under channel code "01"; a missing appid fails the payment.
     */
    private void payWX(String payRequest) {
        String appId;
        try {
            JSONObject jsonObject = new JSONObject(payRequest);
            appId = jsonObject.getString("appid");
        } catch (JSONException e) {
            e.printStackTrace();
            paymentFail("支付参数异常");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId);

        // 将该app注册到微信
        api.registerApp(appId);
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = "01";
        request.payData = payRequest;
        UnifyPayPlugin.getInstance(getContext()).sendPayRequest(request);
    }


    /**
     * Posts to myweb so the dialog and the JS call run on the UI thread; the null check covers
     * calls made before initView has bound the view.
     */
    private void paymentSuccess() {
        if (myweb != null) {
            myweb.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).closeDialog();
                    myweb.loadUrl("javascript:paymentSuccessCallback()");
                }
            });
        }
    }

    /**
     * Closes the dialog at once on the calling thread, then posts the JS call; a message a"b
     * reaches the page as paymentFailCallback("a\"b").
     */
    private void paymentFail(final String info) {
        ((BaseActivity) getActivity()).closeDialog();
        if (myweb != null) {
            myweb.post(new Runnable() {
                @Override
                public void run() {
                    // quote() escapes the message so it stays a single JS string literal
                    myweb.loadUrl("javascript:paymentFailCallback(" + JSONObject.quote(info) + ")");
                }
            });
        }
    }

    /**
     * Runs on every resume, but only queries when payment() left an orderNo; a successful query
     * calls paymentSuccessCallback and an error calls paymentFailCallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(orderNo)) {
            // Back from the wallet app: the gateway's order query tells whether it was paid.
            BaseRequestDataThreadPool.getInstance().queryOrder(accountNo, orderNo, new BaseRequestDataThreadPool.OnRequestDataListener() {
                @Override
                public void onSuccess(String result, String appPayRequest, String payType) {
                    paymentSuccess();
                }

                @Override
                public void onError(String msg) {
                    paymentFail(msg);
                }
            });
            // Cleared right after the query starts, so a later resume with no new payment does not
            // query the same order again.
            orderNo = "";
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == uploadMsg)
                    return;
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (result == null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                Logger.e("upfile" + "onActivityResult" + result.toString());
                String path = FileUtils.getPath(getContext(), result);
                if (TextUtils.isEmpty(path)) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMsg.onReceiveValue(new Uri[]{uri});
                } else {
                    uploadMsgUri.onReceiveValue(uri);
                }
                uploadMsg = null;

            } else {
                // Pre-Lollipop path: same steps, but the single-Uri callback receives one Uri.
                if (null == uploadMsgUri)
                    return;
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (result == null) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                Logger.e("upfile" + "onActivityResult" + result.toString());
                String path = FileUtils.getPath(getContext(), result);
                if (TextUtils.isEmpty(path)) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));

                uploadMsgUri.onReceiveValue(uri);
                uploadMsgUri = null;

            }
        }
    }

    /**
     * Layout resource holding myweb, loadingbar and webview_refresh_layout, the views that
     * initView looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.ac_webview;
    }

}
