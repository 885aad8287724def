/*
 * Exercises calls that finish on background threads against a MockWebServer that TestBackend
 * starts and feeds through the route below. These are a login through UserService, a download
 * through RetrofitClient with a progress listener, and payment-order queries through
 * BaseRequestDataThreadPool. Callbacks collect into thread-safe lists, and the tests block in
 * TestBackend.waitFor until the expected number of answers arrives. The payment gateway URL is a
 * static field, so tearDown resets it after each test.
 */
package com.dalteto.xccs.platform.live.http;

import android.app.Application;
import android.widget.ProgressBar;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.api.MessageAPI;
import com.dalteto.xccs.platform.live.api.OnLoginListener;
import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.unifypay.PaymentHttpRequest;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCallsTest {

    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                // 64 KiB of zero bytes, enough to produce several progress reports.
                if (request.getPath().startsWith("/files/app.apk")) {
                    return new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]));
                }
                if (request.getPath().startsWith("/gateway")) {
                    return new MockResponse().setBody("{\"status\":\"PAID\",\"orderNo\":\"O1\"}");
                }
                // Any other path yields null from this route.
                return request.getPath().contains("message.svc/total") ? TestBackend.ok("{}") : null;
            }
        });
    }

    @After
    public void tearDown() {
        // The static gateway URL would otherwise carry over into later tests.
        PaymentHttpRequest.gatewayUrl = "";
    }

    private List<String> login() {
        // Copy-on-write, because the listener may be called on another thread while the waiting
        // thread reads the list.
        List<String> outcome = new CopyOnWriteArrayList<>();
        UserService.getInstance().login(new OnLoginListener() {
            @Override
            public void onSuccess(int status) {
                outcome.add("menu " + status);
            }

            @Override
            public void onFail() {
                outcome.add("fail");
            }
        });
        // Waits for the first outcome only; a callback arriving later would still be added to the
        // returned list.
        TestBackend.waitFor(() -> !outcome.isEmpty());
        return outcome;
    }

    @Test
    public void loginReportsTheMenuOrFails() {
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        // With a wrong password, the listener is expected to get onFail.
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("wrong"));
        assertEquals("[fail]", login().toString());
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        // The right password gives onSuccess with status 2.
        assertEquals("[menu 2]", login().toString());
        // The new token is polled for rather than checked at once.
        TestBackend.waitFor(() -> "T1".equals(SPUtils.getString(app, "ifca_token")));
        // A base URL on a local port with nothing listening makes the connection fail, and that
        // also ends in onFail.
        SPUtils.putCommit(app, "BASE_URL", "http://127.0.0.1:1/csmsmobilelive/");
        assertEquals("[fail]", login().toString());
    }

    @Test
    public void downloadReportsProgressToItsListenerOnly() throws Exception {
        List<long[]> progress = new ArrayList<>();
        // The listener receives bytes read, total length and a done flag; each report is copied
        // into a long array with done stored as 1 or 0.
        ResponseBody body = RetrofitClient.createService(server.url("/").toString(), UserAPI.class,
                (read, length, done) -> progress.add(new long[]{read, length, done ? 1 : 0}))
                .download(server.url("/files/app.apk").toString()).toBlocking().first();
        assertEquals(64 * 1024, body.bytes().length);
        // The final report must show all 65536 of 65536 bytes read, with done set.
        long[] last = progress.get(progress.size() - 1);
        assertEquals(64 * 1024, last[0]);
        assertEquals(64 * 1024, last[1]);
        assertEquals(1, last[2]);
        int reports = progress.size();
        SPUtils.putCommit(app, "ifca_token", "T1");
        // A client created without a listener must add no reports, so a listener is tied to the
        // client it was given to.
        RetrofitClient.createService(MessageAPI.class).getMessageTotal().toBlocking().first();
        assertEquals(reports, progress.size());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.showProgress();
        // The dialog's bar is expected at 42 and its message as 42%.
        screen.updateProgress(42);
        ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress);
        assertEquals(42, bar.getProgress());
        assertEquals("42%", TestBackend.dialogMessage());
    }

    @Test
    public void queryOrderPassesTheGatewayAnswerOn() {
        // Points the gateway at the mock server.
        PaymentHttpRequest.gatewayUrl = server.url("/gateway").toString();
        List<String> answers = new CopyOnWriteArrayList<>();
        BaseRequestDataThreadPool.OnRequestDataListener listener = new BaseRequestDataThreadPool.OnRequestDataListener() {
            @Override
            public void onSuccess(String orderModelStr, String appPayRequest, String payType) {
                answers.add(orderModelStr);
            }

            @Override
            public void onError(String errorInfo) {
                answers.add("error " + errorInfo);
            }
        };
        BaseRequestDataThreadPool.getInstance().queryOrder("A1", "O1", listener);
        TestBackend.waitFor(() -> answers.size() == 1);
        // The gateway body reaches onSuccess unchanged as the order string.
        assertEquals("{\"status\":\"PAID\",\"orderNo\":\"O1\"}", answers.get(0));
        // An unreachable gateway leads to onError, with a message starting with the
        // gateway-connection-failed text.
        PaymentHttpRequest.gatewayUrl = "http://127.0.0.1:1/gateway";
        BaseRequestDataThreadPool.getInstance().queryOrder("A1", "O1", listener);
        TestBackend.waitFor(() -> answers.size() == 2);
        assertTrue(answers.get(1).startsWith("error 支付网关连接失败"));
    }
}
