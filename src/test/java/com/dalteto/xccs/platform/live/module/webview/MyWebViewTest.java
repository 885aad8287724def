/*
 * Tests the in-app web view activity: loading with the saved token, error reload and back, URL
 * routing, the file chooser, the payment bridge exposed to pages as "ifcaapp", and the WeChat pay
 * reply. The mock backend answers only paths under /gateway: bodies containing "amount" create an
 * order and are stored in gatewayBody, and other bodies are order queries answered by the paid
 * flag. PaymentHttpRequest.gatewayUrl, a static UnionPay field and the default Locale are set
 * during setUp or the tests and restored in tearDown, so other tests do not see them. Results
 * reach the page as javascript: URLs, read back with lastUrl.
 */
package com.dalteto.xccs.platform.live.module.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.unifypay.PaymentHttpRequest;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

    /**
     * Order JSON template: the first %s is the message type and the second adds extra fields; the
     * amount has three decimals to test rounding.
     */
    static final String ORDER = "{\"accountNo\":\"A1\",\"orderNo\":\"O1\",\"orderDesc\":\"物业费\",\"amount\":12.345,\"merchantId\":\"M1\",\"terminalId\":\"T9\",\"msgType\":\"%s\"%s}";

    private Application app;
    private ActivityController<MyWebView> controller;
    private MyWebView activity;
    private WebView web;
    private String gatewayBody;
    private boolean paid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The returned server is needed to build an absolute gateway URL on the mock's host and
        // port.
        MockWebServer server = TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                if (!request.getPath().startsWith("/gateway")) {
                    return null;
                }
                String body = request.getBody().readUtf8();
                // An order query carries no amount; unless paid is set it gets a 404 with a body,
                // which becomes part of the failure text the page receives.
                if (!body.contains("amount")) { // the order query
                    return paid ? new MockResponse().setBody("{}") : new MockResponse().setResponseCode(404).setBody("未支付");
                }
                gatewayBody = body;
                return new MockResponse().setBody("{\"appPayRequest\":{\"appid\":\"wx1\",\"tn\":\"TN7\"}}");
            }
        });
        PaymentHttpRequest.gatewayUrl = server.url("/gateway").toString();
        // Clears the last UnionPay transaction number so the uac.appOrder step can wait for TN7 to
        // appear.
        TestBackend.setStatic(UPPayAssistEx.class, "lastTn", null);
        SPUtils.putCommit(app, "ifca_token", "T1");
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        controller = Robolectric.buildActivity(MyWebView.class, new Intent(app, MyWebView.class)
                .putExtra(MyWebView.TAG_URL, "http://127.0.0.1/page/a.html").putExtra(MyWebView.TAG_ORIENTATION, true)).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.myweb);
    }

    @After
    public void tearDown() {
        // Both values are static, so they are reset here; otherwise the empty-gateway and
        // German-locale steps of the payment test would carry over to later tests.
        PaymentHttpRequest.gatewayUrl = "";
        Locale.setDefault(Locale.US);
    }

    private boolean route(String url) {
        // Returns true when the activity's client handles the URL itself, false when the web view
        // should load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private MyWebView.NativeForJS bridge() {
        return (MyWebView.NativeForJS) shadowOf(web).getJavascriptInterface("ifcaapp");
    }

    @Test
    public void loadsWithTheTokenReloadsAfterAnErrorAndGoesBack() {
        assertEquals("http://127.0.0.1/page/a.html", lastUrl());
        assertEquals("T1", shadowOf(web).getLastAdditionalHttpHeaders().get("ifca_token"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://127.0.0.1/page/a.html");
        assertTrue(activity.findViewById(R.id.webview_refresh_layout).isShown());
        // Loading a blank page first lets the test see that the refresh click reloads the original
        // address.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.webview_refresh_layout).performClick();
        assertFalse(activity.findViewById(R.id.webview_refresh_layout).isShown());
        assertEquals("http://127.0.0.1/page/a.html", lastUrl());
        shadowOf(web).setCanGoBack(true);
        // onKeyDown returns true and calls goBack once when the web view can go back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void routesAreActedOn() {
        assertTrue(route("openbrowser:www.example.com/x"));
        // The openbrowser prefix is removed and the rest opened as an http address outside the
        // app.
        assertEquals("http://www.example.com/x", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(route("weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(route("https://qr.alipay.com/q1"));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("alipayqr://platformapi/startapp?"));
        String target = Base64.encodeToString(BaseApplication.getAddress("page/b.html").getBytes(), Base64.NO_WRAP);
        // The single sign-on link carries its target in Base64; a target on the app's own address
        // is loaded in the web view.
        assertTrue(route("http://127.0.0.1/sso/RequestToken.aspx?url=" + target));
        TestBackend.idleFor(100);
        assertEquals(BaseApplication.getAddress("page/b.html"), lastUrl());
        String elsewhere = Base64.encodeToString("http://other.example/b.html".getBytes(), Base64.NO_WRAP);
        assertTrue(route("http://127.0.0.1/sso/RequestToken.aspx?url=" + elsewhere));
        TestBackend.idleFor(100);
        // A target on another host is not loaded, so the last loaded address stays the previous
        // one.
        assertEquals("the token stays with the server", BaseApplication.getAddress("page/b.html"), lastUrl());
        // Ordinary page addresses are left to the web view; only the ToMain path closes the
        // activity.
        assertFalse(route("http://127.0.0.1/page/c.html"));
        assertFalse(activity.isFinishing());
        route("http://127.0.0.1/app/ToMain");
        assertTrue(activity.isFinishing());
    }

    private ValueCallback<Uri[]> chooser(final Uri[][] result) {
        // The callback stores what the activity hands back in result[0], so the test can see a
        // chosen file, a photo, or null after a cancel.
        ValueCallback<Uri[]> callback = value -> result[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        return callback;
    }

    @Test
    public void fileChooserPicksAFileTakesAPhotoOrCancels() throws IOException {
        Uri[][] result = new Uri[1][];
        chooser(result);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popup_select_photo).performClick();
        Intent chooserIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.getAction());
        File picked = new File(app.getCacheDir(), "picked.txt");
        new FileOutputStream(picked).close();
        // The chooser's result is delivered by hand with the picked file's URI, which must reach
        // the page callback unchanged.
        shadowOf(activity).receiveResult(chooserIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, result[0]);

        // The camera option is used here with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chooser(result);
        popup.getContentView().findViewById(R.id.popup_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 8 by 4 image marked in EXIF as rotated 90 degrees should come back 4 pixels wide,
        // showing that the app rotates the photo before returning it.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(4, ImageIO.read(new File(result[0][0].getPath())).getWidth()); // turned upright for upload

        chooser(result);
        popup.getContentView().findViewById(R.id.popup_cancle).performClick();
        // Cancelling must still call the callback, with null, so the page's file input is not left
        // waiting.
        assertNull(result[0]);
    }

    @Test
    public void paymentValidatesCreatesTheOrderAndHandsItOverByType() {
        bridge().payment("{\"orderNo\":\"O1\"}");
        TestBackend.idleFor(100);
        // An order missing its required fields is refused before any gateway call, through the
        // page's fail callback.
        assertEquals("javascript:paymentFailCallback(\"订单生成参数错误\")", lastUrl());

        UnifyPayRequest before = UnifyPayPlugin.getInstance(app).getLastRequest();
        // With a German default locale the amount must still be written with a decimal point:
        // 12.345 rounds to 12.35 in the gateway body.
        Locale.setDefault(Locale.GERMANY);
        bridge().payment(String.format(ORDER, "wx.unifiedOrder", ""));
        TestBackend.waitFor(() -> UnifyPayPlugin.getInstance(app).getLastRequest() != before);
        // wx.unifiedOrder is handed to the unified pay plugin with channel "01"; trade.precreate
        // uses "02".
        assertEquals("01", UnifyPayPlugin.getInstance(app).getLastRequest().payChannel);
        assertTrue(gatewayBody.contains("\"amount\":12.35") && !gatewayBody.contains("subOrdersJson"));
        // Pausing and resuming makes the activity query the order; an unpaid 404 reaches the page
        // as a failure with the status and body.
        controller.pause().resume();
        TestBackend.waitFor(() -> lastUrl().equals("javascript:paymentFailCallback(\"支付网关拒绝请求(404)未支付\")"));

        bridge().payment(String.format(ORDER, "trade.precreate", ",\"subOrdersJson\":\"[{\\\"mid\\\":\\\"S1\\\"}]\",\"platformAmount\":1,\"notifyUrl\":\"http://n\""));
        TestBackend.waitFor(() -> "02".equals(UnifyPayPlugin.getInstance(app).getLastRequest().payChannel));
        // Sub-orders and the notify URL are passed into the gateway body only when the page
        // supplies them.
        assertTrue(gatewayBody.contains("\"subOrdersJson\":\"[{\\\"mid\\\":\\\"S1\\\"}]\"") && gatewayBody.contains("\"notifyUrl\":\"http://n\""));
        paid = true;
        controller.pause().resume();
        TestBackend.waitFor(() -> lastUrl().equals("javascript:paymentSuccessCallback()"));

        bridge().payment(String.format(ORDER, "uac.appOrder", ""));
        // uac.appOrder passes the gateway's tn, TN7, to the UnionPay helper.
        TestBackend.waitFor(() -> "TN7".equals(UPPayAssistEx.getLastTn()));

        bridge().payment(String.format(ORDER, "other", ""));
        TestBackend.waitFor(() -> lastUrl().equals("javascript:paymentFailCallback(\"支付渠道错误\")"));

        // An empty gateway address fails before any request, with a not-configured message.
        PaymentHttpRequest.gatewayUrl = "";
        bridge().payment(String.format(ORDER, "wx.unifiedOrder", ""));
        TestBackend.waitFor(() -> lastUrl().equals("javascript:paymentFailCallback(\"未配置支付网关\")"));
    }

    @Test
    public void directPaymentHandsOverWithoutAnOrder() {
        // directPayment skips order creation: an appPayRequest in the message goes straight to the
        // plugin and nothing is sent to the server.
        bridge().directPayment("{\"msgType\":\"trade.precreate\",\"appPayRequest\":\"{}\"}");
        assertEquals("02", UnifyPayPlugin.getInstance(app).getLastRequest().payChannel);
        assertEquals(0, TestBackend.requests());
        bridge().directPayment("{\"msgType\":\"wx.unifiedOrder\"}");
        TestBackend.idleFor(100);
        // Without appPayRequest, the page gets a missing-parameters failure.
        assertEquals("javascript:paymentFailCallback(\"缺少支付参数\")", lastUrl());
    }

    @Test
    public void weChatPayResponseReportsTheOutcome() {
        PayResp failed = new PayResp();
        failed.errCode = -1;
        activity.onResp(failed);
        // A failed WeChat pay reply shows no toast; only errCode 0 shows the success toast.
        assertNull(ShadowToast.getLatestToast());
        PayResp paid = new PayResp();
        paid.errCode = 0;
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, paid.getType());
        activity.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
