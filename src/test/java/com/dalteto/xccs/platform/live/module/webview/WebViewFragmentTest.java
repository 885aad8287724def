package com.dalteto.xccs.platform.live.module.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.webkit.WebView;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.unifypay.PaymentHttpRequest;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private Application app;
    private HomeActivity home;
    private WebViewFragment page;
    private WebView web;
    private final List<String> loaded = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MockWebServer server = TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                if (!request.getPath().startsWith("/gateway")) {
                    return null;
                }
                return request.getBody().readUtf8().contains("amount") // else the order query
                        ? new MockResponse().setBody("{\"appPayRequest\":{\"appid\":\"wx1\"}}") : new MockResponse().setResponseCode(404).setBody("未支付");
            }
        });
        PaymentHttpRequest.gatewayUrl = server.url("/gateway").toString();
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        home = TestBackend.openHome();
        ((RecyclerView) home.findViewById(R.id.rv_function)).getChildAt(0).performClick();
        TestBackend.idleFor(100);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) {
                page = (WebViewFragment) f;
            }
        }
        web = page.getView().findViewById(R.id.myweb);
    }

    @After
    public void tearDown() {
        PaymentHttpRequest.gatewayUrl = "";
        Locale.setDefault(Locale.US);
    }

    @Test
    public void routesRenewTheTokenOrStayInside() {
        String page = BaseApplication.getAddress("page/notice.html");
        WebViewFragment.newInstance("http://127.0.0.1/other.html");
        this.page.onClick(null);
        assertEquals("each page keeps its own address", page, shadowOf(web).getLastLoadedUrl());
        String target = Base64.encodeToString("http://other.example/b.html".getBytes(), Base64.NO_WRAP);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/RequestToken.aspx?url=" + target));
        TestBackend.idleFor(100);
        assertEquals("T1", SPUtils.getString(app, "ifca_token"));
        assertEquals("the token stays with the server", page, shadowOf(web).getLastLoadedUrl());
        target = Base64.encodeToString(BaseApplication.getAddress("page/b.html").getBytes(), Base64.NO_WRAP);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/RequestToken.aspx?url=" + target));
        TestBackend.idleFor(100);
        assertEquals(BaseApplication.getAddress("page/b.html"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/app/GoToFunction"));
        assertEquals(BaseApplication.getAddress("page/b.html"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plainPaymentGoesStraightToTheOrder() {
        UnifyPayRequest before = UnifyPayPlugin.getInstance(app).getLastRequest();
        Locale.setDefault(Locale.GERMANY);
        page.new NativeForJS().payment(String.format(MyWebViewTest.ORDER, "wx.unifiedOrder", ""));
        TestBackend.waitFor(() -> UnifyPayPlugin.getInstance(app).getLastRequest() != before);
        assertEquals("01", UnifyPayPlugin.getInstance(app).getLastRequest().payChannel);
        assertTrue("no failure before the order", !String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("paymentFailCallback"));
        page.onResume();
        TestBackend.waitFor(() -> "javascript:paymentFailCallback(\"支付网关拒绝请求(404)未支付\")".equals(shadowOf(web).getLastLoadedUrl()));
        page.new NativeForJS().payment("{}");
        TestBackend.idleFor(100);
        assertEquals("javascript:paymentFailCallback(\"订单生成参数错误\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws IOException {
        Uri[][] result = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> result[0] = value, null);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media.example/files/42");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("abc".getBytes()));
        page.onActivityResult(WebViewFragment.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("abc", new String(Files.readAllBytes(new File(result[0][0].getPath()).toPath())));
    }
}
