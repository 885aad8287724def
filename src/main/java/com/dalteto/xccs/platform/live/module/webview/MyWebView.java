/*
 * Hosts a web page in a WebView inside an activity and bridges it to native features: file upload
 * through camera or file picker, token refresh, wallet-app and external-browser links, and
 * payments. Page scripts call the NativeForJS methods exposed as "ifcaapp". For payment, an order
 * is created through BaseRequestDataThreadPool, and the returned pay type picks payUniPay, payWX
 * or payAliPay to hand the request to the payment SDKs. Outcomes reach the page through
 * javascript: calls to paymentSuccessCallback or paymentFailCallback. File chooser callbacks from
 * the chrome client wait in uploadMsg or uploadMsgUri until onActivityResult or the popup's
 * dismiss listener answers them and clears the field. A non-empty orderNo makes the next onResume
 * query that order once.
 */
package com.dalteto.xccs.platform.live.module.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.chinaums.pppay.unify.WXPayResultListener;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.http.BaseRequestDataThreadPool;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.service.Base64;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.unifypay.CreateOrderPaymentDivisionModel;
import com.dalteto.xccs.platform.live.unifypay.CreateOrderPaymentModel;
import com.dalteto.xccs.platform.live.utils.BitmapUtil;
import com.dalteto.xccs.platform.live.utils.FileUtils;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.StringUtil;
import com.dalteto.xccs.platform.live.utils.Utils;
import com.dalteto.xccs.platform.live.widget.WebUploadPopupWindow;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also receives WeChat SDK request and response callbacks through IWXAPIEventHandler; only pay
 * responses are acted on, in onResp.
 */
public class MyWebView extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private WebView webView;
    private String url;
    private ProgressBar loadingbar;
    private boolean horizontal;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera path (17) from
     * the file picker (1) by these codes, and for any other code only dismisses the popup.
     */
    private static final int RequestTakePhoto = 17;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending single-Uri callback from openFileChooser. It is answered with null when a newer
     * request replaces it or the popup is dismissed, and it is set to null after each answer.
     */
    private ValueCallback<Uri> uploadMsgUri;
    /**
     * Pending callback from onShowFileChooser. It has the same lifecycle as uploadMsgUri but
     * receives an array of Uris.
     */
    private ValueCallback<Uri[]> uploadMsg;

    private RelativeLayout refreshLayout;

    private WebUploadPopupWindow webUploadPopupWindow;
    private IWXAPI api;
    private Uri takePhotoUri;
    /**
     * Set by NativeForJS.payment. While it is non-empty, onResume queries this order together with
     * accountNo, then resets it to empty.
     */
    private String orderNo = "";
    private String accountNo = "";
    /**
     * Kept from the two chooser entry points and read by getFileForManager.
     */
    private String acceptType;
    private WebChromeClient.FileChooserParams tempFileChooserParams;
    /**
     * Intent extra keys read in initEventAndData: a boolean asking for landscape, and the page URL
     * to load.
     */
    public static final String TAG_ORIENTATION = "ORIENTAION";
    public static final String TAG_URL = "URL";

    /**
     * Stores the listener that onResp forwards pay responses to. The field is static, so every
     * instance of this activity shares it.
     */
    private void setListener(WXPayResultListener listener) {
        mListener = listener;
    }

    private static WXPayResultListener mListener = null;

    /**
     * Wires the upload popup's listeners before the page can open a chooser. It then applies
     * orientation, reads the URL, configures the WebView and starts the first load.
     */
    @Override
    protected void initEventAndData() {
        webView = (WebView) findViewById(R.id.myweb);
        loadingbar = (ProgressBar) findViewById(R.id.loadingbar);
        refreshLayout = (RelativeLayout) findViewById(R.id.webview_refresh_layout);
        //创建photoPopupwindow
        webUploadPopupWindow = new WebUploadPopupWindow(mContext);
        // Closing the popup without a result answers any pending chooser callback with null, so
        // the page is not left waiting for a file. It also restores the full window alpha that was
        // dimmed when the popup opened.
        webUploadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                if (uploadMsgUri != null) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                }
                if (uploadMsg != null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        webUploadPopupWindow.setOnTakePhotoListenter(new WebUploadPopupWindow.OnTakePhotoListenter() {

            @Override
            public void toTake() {

                getFileForCamera();
            }

        });
        webUploadPopupWindow.setOnSelectedPhotoListenter(new WebUploadPopupWindow.OnSelectedPhotoListenter() {
            @Override
            public void toSelect() {
                getFileForManager();
            }
        });

        // Landscape is requested only when the device is in portrait at this moment and the intent
        // asks for horizontal; otherwise the orientation is left alone.
        horizontal = getIntent().getBooleanExtra(TAG_ORIENTATION, false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (horizontal) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置横屏
            }
        }
        // Page URL from the intent; onClick reuses it to retry after a load error.
        url = getIntent().getStringExtra(TAG_URL);

        refreshLayout.setOnClickListener(this);
        initWeb();

        // Goes through loadurl so the first request carries the token header.
        loadurl(webView, url);
        // Exposes NativeForJS to page scripts under the name ifcaapp; only its
        // @JavascriptInterface methods payment and directPayment are callable from the page.
        webView.addJavascriptInterface(new NativeForJS(),"ifcaapp");
    }


    /**
     * 初始化webview
     */
    public void initWeb() {
        // Installs the page client, which routes navigation and load states, and the chrome
        // client, which drives the upload popup, then applies display and storage settings.
        WebSettings mWebSettings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with an invalid certificate is
                // not shown.
                handler.cancel(); //证书无效时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WeChat H5 pay links are handed to the system to open the wallet app. Returning
                // true keeps the WebView from loading the scheme itself, even when no app takes
                // the intent and the exception is only logged.
                if (url.startsWith("weixin://wap/pay?"))
                {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // 处理未安装应用等微信无法唤起的情况

                        e.printStackTrace();
                    }
                    return true;
                }
                // Alipay QR links are appended as the qrcode value of an alipayqr scheme URL to
                // open the wallet app directly. If that start throws, the original https URL is
                // sent to whatever app handles it, such as a browser.
                if (url.startsWith("https://qr.alipay.com/")) {
                    try {
                        final String alipayQRUrlPrefix = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=";
                        String alipayQRUrl = alipayQRUrlPrefix + url;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(alipayQRUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        // 处理未安装应用等支付宝无法唤起的情况
                        e.printStackTrace();

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }
                // Other URLs go to handlerUrl, which returns true only for token-refresh and
                // openbrowser links, so only those are kept out of this WebView.
                return handlerUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                loadingbar.setVisibility(View.VISIBLE);
                // Runs handlerUrl at page start too, so a URL loaded directly with loadUrl, which
                // does not pass through shouldOverrideUrlLoading, is still checked; the return
                // value is ignored here.
                handlerUrl(view, url);
                super.onPageStarted(view, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                loadingbar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Shows the tap-to-retry layout; onClick hides it and reloads the intent URL.
                refreshLayout.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
            }


            @SuppressLint("ResourceAsColor")
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (uploadMsgUri != null) {
                    uploadMsgUri.onReceiveValue(null);
                }
                uploadMsgUri = valueCallback;
                MyWebView.this.acceptType = acceptType;
                if (webUploadPopupWindow != null && webUploadPopupWindow.isShowing()) {
                    webUploadPopupWindow.dismiss();
                } else {
                    // Dims the window to 0.7 alpha behind the popup; the dismiss listener sets it
                    // back to 1.0.
                    WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                    lp1.alpha = 0.7f;
                    getWindow().setAttributes(lp1);
                    webUploadPopupWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Same replace-then-show rule as openFileChooser. The params are kept for
                    // getFileForManager.
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                    uploadMsg = filePathCallback;
                    tempFileChooserParams = fileChooserParams;
                    if (webUploadPopupWindow != null && webUploadPopupWindow.isShowing()) {
                        webUploadPopupWindow.dismiss();
                    } else {
                        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                        lp1.alpha = 0.7f;
                        getWindow().setAttributes(lp1);
                        webUploadPopupWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                // Returning true tells WebView that this code owns filePathCallback and will
                // invoke it later.
                return true;
            }
        });
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setUseWideViewPort(true); // 这个很关键
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        }

        mWebSettings.setJavaScriptEnabled(true);		//设置支持javascript脚本
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setBuiltInZoomControls(true);		//设置启用或禁用缩放
        mWebSettings.setSupportZoom(true);
        mWebSettings.setAllowFileAccess(true);			// 允许访问文件
        mWebSettings.setDomStorageEnabled(true);		// 开启 DOM storage API 功能
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小为8M
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        mWebSettings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
        mWebSettings.setAppCacheEnabled(true);

        mWebSettings.setLoadWithOverviewMode(true); // 适应屏幕
        // Picks the default zoom from screen density. High, extra-high and TV densities get FAR,
        // low gets CLOSE, and medium or any other value, such as 480 dpi, gets MEDIUM.
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // Replaces the SINGLE_COLUMN set earlier in this method; the last call decides the layout
        // algorithm.
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * 加载webview
     *
     * @param view
     * @param url
     */
    public void loadurl(final WebView view, String url) {
        // Every load made through this method carries the token stored in UserService as an
        // ifca_token header. Headers passed to loadUrl apply to that request only, not to later
        // navigations made by the page.
        Logger.d(toString() + "url:" + url);
        Map<String, String> header = new HashMap<>();
        header.put("ifca_token", UserService.getInstance().getToken(this));
        view.loadUrl(url, header);
    }

    @Override
    public void onClick(View v) {
        // refreshLayout is the only view that registers this listener, so a click always retries
        // the intent URL held in url.
        refreshLayout.setVisibility(View.GONE);
        loadurl(webView, url);
    }

    /**
     * 拦截url
     *
     * @param view the view
     * @param url  the url
     * @return true, if successful
     */
    private boolean handlerUrl(WebView view, String url) {
        // Path segments are compared whole. ToMain or GoToFunction anywhere in the path finishes
        // the activity, a RequestToken.aspx segment starts getToken, and an openbrowser scheme
        // sends the link to another app.
        Uri uri = Uri.parse(url);
        if (verify(url, "ToMain") || verify(url, "GoToFunction")) {
            // 返回主页面
            finish();
            return false;
        } else if (verify(url, "RequestToken.aspx")) {
            // 再次调用RequestToken接口获取token
            getToken(url);
            return true;
        } else if (uri.getScheme().equals(
                "openbrowser")) {// 是否使用手机自带浏览器
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri openUrl = Uri.parse("http://"
                    + url.substring(url.indexOf(":") + 1));
            intent.setData(openUrl);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 判断url的路径中是否包含指定的段
     *
     * @param url  the url
     * @param verify the verify
     * @return true, if successful
     */
    private boolean verify(String url, String verify) {
        // Matches a whole segment only. RequestToken.aspx matches /a/RequestToken.aspx but not
        // /a/RequestToken.aspx2, the query string is never searched, and an empty path returns
        // false.
        Uri uri = Uri.parse(url);
        List<String> list = uri.getPathSegments();
        for (String str : list) {
            if (str.equals(verify)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新获取token
     * @param Url
     */
    public void getToken(final String Url) {
        // Logs in again with the stored user name and password on an IO thread, and handles the
        // response on the main thread. The page is reloaded only when login succeeds and its data
        // parses as JSON.
        String userName = SPUtils.getString(mContext, "USERNAME");
        String passWord = UserService.getInstance().getPassword(mContext);
        RequestLogin requestLogin = UserService.getInstance().getUserLogin(userName, passWord);

        RetrofitClient
                .createService(UserAPI.class)
                .login(requestLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed login only shows a toast; the current page stays as it is.
                        Toast.makeText(mContext, "身份验证过期,请检测网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(HttpResponse response) {
                        try {
                            // 将数据转换成另外的实体对象
                            JSONObject responseJSON = new JSONObject(response.getData());

                            // Saves the new login response first, because loadurl below reads the
                            // token from UserService when it builds its header.
                            UserService.getInstance().saveLoginBack(SPUtils.getString(mContext, "USERNAME"),UserService.getInstance().getPassword(mContext), responseJSON);

                            // The target page is the Base64-decoded value of the url query
                            // parameter of the RequestToken.aspx link, turned into a String with
                            // the default charset.
                            String url = new String(
                                    Base64.decode(StringUtil.getValueByName(
                                            Url, "url")));
                            // The token goes only to the configured server.
                            if (BaseApplication.isServerUrl(url)) {
                                loadurl(webView, url);
                            }
                        } catch (JSONException e) {
                            // Reached when the response data is not valid JSON; nothing is loaded
                            // in that case.
                            Toast.makeText(mContext, R.string.http_data_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }


    /**
     * 调用相机
     */
    private void getFileForCamera() {
        // Acts only when external storage is mounted; otherwise nothing is started. The file name
        // comes from the current time to the second, in the form yyyyMMddHHmmss.png, so two shots
        // within the same second get the same name.
        String rootPath = Environment.getExternalStorageState();
        if (rootPath.equals(Environment.MEDIA_MOUNTED)) {
            File DCIMFile = FileUtils.getDCIMDir();
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            File file = new File(DCIMFile, fileName + ".png");

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // Kept in a field because the camera writes to this Uri and onActivityResult reads it
            // back.
            takePhotoUri = Uri.fromFile(file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    takePhotoUri);
            startActivityForResult(intent,
                    RequestTakePhoto);
        }
    }

    /**
     * 打开文件管理器
     */
    private void getFileForManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (tempFileChooserParams != null && tempFileChooserParams.getAcceptTypes() != null && tempFileChooserParams.getAcceptTypes().length > 0) {
                intent.setType("*/*");
            } else {
                intent.setType("*/*");
            }
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (acceptType != null) {
                intent.setType("*/*");
            } else {
                intent.setType("*/*");
            }
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * 支付宝支付
     *
     * @param payData
     */
    private void payAliPay(String payData) {
        // Channel code 02 sends the gateway-issued payData through UnifyPayPlugin. For orders
        // started by payment, the outcome is later read by onResume's order query.
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = "02"; // 支付宝渠道
        payRequest.payData = payData;
        Logger.e("付款：支付宝");
        UnifyPayPlugin.getInstance(mContext).sendPayRequest(payRequest);
    }

    /**
     * 银联支付
     *
     * @param payData
     */
    private void payUniPay(String payData) {
        // Takes the tn field from payData and starts the UnionPay control with it and the mode
        // string "00". Bad JSON or a missing tn reports a failure to the page instead.
        String tn = "空";
        try {
            JSONObject jsonObject = new JSONObject(payData);
            tn = jsonObject.getString("tn");

        } catch (JSONException e) {
            e.printStackTrace();
            paymentFail("支付参数异常");
            return;
        }
        UPPayAssistEx.startPay(mContext, null, null, tn, "00");
        UnifyPayPlugin.getInstance(mContext).setListener(new UnifyPayListener() {

            @Override
            public void onResult(String resultCode, String resultInfo) {
                Logger.e("监听回调了");

            }
        });
    }

    /**
     * 微信支付
     *
     * @param payData
     */
    private void payWX(String payData) {
        // The pay request is sent only after registerApp with the appid read from payData. A
        // payload without appid fails before the SDK is touched.
        String appId;
        try {
            JSONObject jsonObject = new JSONObject(payData);
            appId = jsonObject.getString("appid");
        } catch (JSONException e) {
            e.printStackTrace();
            paymentFail("支付参数异常");
            return;
        }
        // 将该app注册到微信
        WXAPIFactory.createWXAPI(mContext, appId).registerApp(appId);
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = "01"; // 微信渠道
        payRequest.payData = payData;
        UnifyPayPlugin.getInstance(mContext).sendPayRequest(payRequest);
        Logger.e("微信支付");
    }


    /**
     * 支付成功
     */
    private void paymentSuccess() {
        // Posts to the view so the dialog is closed and loadUrl runs on the UI thread, whichever
        // thread reports success. The page function paymentSuccessCallback is called with no
        // arguments.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                    webView.loadUrl("javascript:paymentSuccessCallback()");
                }
            });
        }
    }


    /**
     * 支付失败
     */
    private void paymentFail(final String info) {
        // JSONObject.quote turns info into a quoted, escaped JavaScript string literal, so the
        // message a"b is passed as paymentFailCallback("a\"b").
        closeDialog();
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:paymentFailCallback(" + JSONObject.quote(info) + ")");
                }
            });
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ac_webview;
    }

    @Override
    protected void agreePermission() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(orderNo)) {
            // Back from the wallet app: the gateway's order query tells whether it was paid.
            BaseRequestDataThreadPool.getInstance().queryOrder(accountNo, orderNo, new BaseRequestDataThreadPool.OnRequestDataListener() {
                @Override
                public void onSuccess(String val, String appPayRequest, String payType) {
                    paymentSuccess();
                }

                @Override
                public void onError(String val) {
                    paymentFail(val);
                }
            });
            // Cleared right after the query starts, so later resumes do not query the same order
            // again; accountNo is kept until the next payment.
            orderNo = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera path is identified by the request code alone; its image is read from
        // takePhotoUri, not from data.
        boolean isCamera = requestCode == RequestTakePhoto;

        // Canceled or unrelated results only dismiss the popup, whose listener answers any pending
        // callback with null.
        if (!(requestCode == FILECHOOSER_RESULTCODE || requestCode == RequestTakePhoto)
                || resultCode != Activity.RESULT_OK) {
            webUploadPopupWindow.dismiss();
            return;
        }
        // The SDK level picks the callback style, uploadMsg from onShowFileChooser or uploadMsgUri
        // from openFileChooser, with the same steps in each branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (null == uploadMsg) {
                return;
            }
            Uri addfileUri = null;
            if (isCamera) {
                addfileUri = takePhotoUri;
            } else if (data != null && resultCode == Activity.RESULT_OK) {
                addfileUri = data.getData();
            }
            if (addfileUri == null) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            Logger.e("upfileonActivityResult" + addfileUri.toString());
            // Resolves the picked or captured Uri to a filesystem path. An empty result answers
            // the page with null rather than an unusable Uri.
            String upFilePath = FileUtils.getPath(MyWebView.this, addfileUri);
            if (TextUtils.isEmpty(upFilePath)) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            Uri newUri;
            if (isCamera) {
                // Camera images go through BitmapUtil.handleFile, and the page receives the file
                // it returns; picked files pass through as plain file Uris.
                File rotateFile = BitmapUtil.handleFile(new File(upFilePath), mContext);
                newUri = Uri.fromFile(rotateFile);
            } else {
                newUri = Uri.fromFile(new File(upFilePath));
            }
            // Answers with a one-element array and clears the field, so the dismiss below finds
            // nothing pending.
            uploadMsg.onReceiveValue(new Uri[]{newUri});
            uploadMsg = null;
        } else {
            if (null == uploadMsgUri) {
                return;
            }
            Uri addfileUri = null;
            if (isCamera) {
                addfileUri = takePhotoUri;
            } else if (data != null && resultCode == Activity.RESULT_OK) {
                addfileUri = data.getData();
            }
            if (addfileUri == null) {
                uploadMsgUri.onReceiveValue(null);
                uploadMsgUri = null;
                return;
            }
            Logger.e("upfileonActivityResult" + addfileUri.toString());
            String upFilePath = FileUtils.getPath(MyWebView.this, addfileUri);
            if (TextUtils.isEmpty(upFilePath)) {
                uploadMsgUri.onReceiveValue(null);
                uploadMsgUri = null;
                return;
            }
            Uri newUri;
            if (isCamera) {

                File rotateFile = BitmapUtil.handleFile(new File(upFilePath), mContext);
                newUri = Uri.fromFile(rotateFile);
            } else {
                newUri = Uri.fromFile(new File(upFilePath));
            }
            uploadMsgUri.onReceiveValue(newUri);
            uploadMsgUri = null;
        }
        // Both callbacks are already null here, so the dismiss listener only restores the window
        // alpha.
        webUploadPopupWindow.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; only when there is no earlier page does the key reach
        // the base activity's handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != webView && webView.canGoBack()) {
            webView.goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Only pay responses are handled. They go to the static listener if one is set; then errCode 0
     * shows a success toast and any other code is only logged.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        //判断是否为支付回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (mListener != null) {
                mListener.onResponse(this, baseResp);
            }
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Logger.e("支付失败" + baseResp.toString());
                    break;
            }
        }
    }

    /**
     * 下面部分是响应前端页面的代码，封装了支付的方法
     *
     */

    public class NativeForJS {

        /**
         * 前端调用此方法进行支付
         *
         * @param params
         */
        @JavascriptInterface
        public void payment(String params) {
            // Parses the page's JSON order and creates either a split order or a plain one. It
            // then dispatches the returned pay type to a channel method, and every failure reaches
            // the page through paymentFail.
            JSONObject jsonObject;
            String accountNo;
            String merchantId;
            String terminalId;
            String msgType;
            String orderDesc;
            float amount;
            String notifyUrl = "";
            boolean isSplit;
            String subOrdersJson = "";

            try {
                jsonObject = new JSONObject(params);
                accountNo = jsonObject.getString("accountNo");
                // orderNo and accountNo are written straight into the activity fields that
                // onResume uses to query this order.
                orderNo = jsonObject.getString("orderNo");
                MyWebView.this.accountNo = accountNo;
                orderDesc = jsonObject.getString("orderDesc");
                // Rounds to two decimals with a US-locale format so the separator is always a dot
                // that Float.valueOf can parse; 12.3 becomes "12.30" and 12.346 becomes "12.35".
                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));// 构造方法的字符格式
                amount = Float.valueOf(decimalFormat.format(jsonObject.getDouble("amount")));
                msgType = jsonObject.getString("msgType");
                merchantId = jsonObject.getString("merchantId");
                terminalId = jsonObject.getString("terminalId");
            } catch (JSONException e) {
                e.printStackTrace();
                paymentFail("订单生成参数错误");
                return;
            }

            // 是否需要拆账
            float commissionAmount = 0;
            // Split fields are optional. If subOrdersJson, platformAmount or notifyUrl is missing,
            // or subOrdersJson is empty, the order falls back to a plain one.
            try {
                subOrdersJson = jsonObject.getString("subOrdersJson");
                // 平台拆分额
                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));// 构造方法的字符格式
                commissionAmount = Float.valueOf(decimalFormat.format(jsonObject.getDouble("platformAmount")));
                notifyUrl = jsonObject.getString("notifyUrl");
                isSplit = !TextUtils.isEmpty(subOrdersJson);
            } catch (Exception e) {
                e.printStackTrace();
                isSplit = false;
            }

            // The loading dialog opened here is closed only by paymentSuccess or paymentFail.
            showLoading("");
            // 是需要进行分账
            if (isSplit) {
                CreateOrderPaymentDivisionModel paymentModel = new CreateOrderPaymentDivisionModel(accountNo, msgType, orderNo, orderDesc, amount, subOrdersJson, commissionAmount, Utils.getDeviceID(mContext), notifyUrl, terminalId, merchantId);
                BaseRequestDataThreadPool.getInstance().createDivisionOrder(paymentModel, msgType, new BaseRequestDataThreadPool.OnRequestDataListener() {
                    @Override
                    public void onSuccess(final String val, final String appPayRequest, final String payType) {
                        // Channel dispatch runs on the UI thread through runOnUiThread, whatever
                        // thread the request listener calls from.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // payType names the channel: uac.appOrder goes to payUniPay,
                                // wx.unifiedOrder to payWX, trade.precreate to payAliPay, and
                                // anything else fails with a channel error.
                                switch (payType) {
                                    case "uac.appOrder":
                                        // 银联
                                        payUniPay(appPayRequest);
                                        break;
                                    case "wx.unifiedOrder":
                                        // 微信
                                        payWX(appPayRequest);
                                        break;
                                    case "trade.precreate":
                                        // 支付宝
                                        payAliPay(appPayRequest);
                                        break;
                                    default:
                                        paymentFail("支付渠道错误");
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String val) {
                        paymentFail(val);
                        return;
                    }
                });
            } else {
                // Plain order: the same fields without sub-orders, platform amount or notify URL.
                CreateOrderPaymentModel paymentModel = new CreateOrderPaymentModel(accountNo, msgType, orderNo, orderDesc, amount, Utils.getDeviceID(mContext), terminalId, merchantId);
                BaseRequestDataThreadPool.getInstance().createOrder(paymentModel, msgType, new BaseRequestDataThreadPool.OnRequestDataListener() {
                    @Override
                    public void onSuccess(final String val, final String appPayRequest, final String payType) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same channel dispatch as the split branch above.
                                switch (payType) {
                                    case "uac.appOrder":
                                        // 银联
                                        payUniPay(appPayRequest);
                                        break;
                                    case "wx.unifiedOrder":
                                        // 微信
                                        payWX(appPayRequest);
                                        break;
                                    case "trade.precreate":
                                        // 支付宝
                                        payAliPay(appPayRequest);
                                        break;
                                    default:
                                        paymentFail("支付渠道错误");
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String val) {
                        paymentFail(val);
                        return;
                    }
                });
            }
        }

        /**
         * 前端调用此方法进行支付
         *
         * @param params
         */
        @JavascriptInterface
        public void directPayment(String params) {
            // Skips order creation: the page supplies a ready appPayRequest and its msgType, which
            // picks the channel by the same codes as payment. No orderNo is set, so onResume runs
            // no query for this payment.
            JSONObject jsonObject;
            String msgType;
            String appPayRequest;
            try {
                jsonObject = new JSONObject(params);
                msgType = jsonObject.getString("msgType");
                appPayRequest = jsonObject.getString("appPayRequest");

            } catch (JSONException e) {
                e.printStackTrace();
                paymentFail("缺少支付参数");
                return;
            }
            // An empty string in either field fails with the same missing-parameter message as an
            // absent field.
            if (!TextUtils.isEmpty(msgType) && !TextUtils.isEmpty(appPayRequest)) {
                //  支付类型
                switch (msgType) {
                    case "uac.appOrder":
                        // 银联
                        payUniPay(appPayRequest);
                        break;
                    case "wx.unifiedOrder":
                        // 微信
                        payWX(appPayRequest);
                        break;
                    case "trade.precreate":
                        // 支付宝
                        payAliPay(appPayRequest);
                        break;
                    default:
                        paymentFail("支付渠道错误");
                        break;
                }
            } else {
                paymentFail("缺少支付参数");
            }
        }
    }
}
