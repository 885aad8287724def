/*
 * Checks session handling in RetrofitClient and error display in ToastHelper. The route answers
 * 401 to any request whose ifca_token header is not T1. Otherwise it returns the message totals
 * or, when refused is set, a 403 answer carrying a message. setUp stores a user name, a sealed
 * password and the token EXPIRED, so a first call is rejected unless a test sets the token to T1.
 */
package com.dalteto.xccs.platform.live.http;

import android.app.Application;
import android.view.View;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.api.MessageAPI;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.widget.ToastHelper;
import com.google.gson.JsonSyntaxException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Application app;
    private MockWebServer server;
    /**
     * Read by the route on the server's thread, and set before the request is sent.
     */
    private boolean refused;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                if (!"T1".equals(request.getHeader("ifca_token"))) {
                    return new MockResponse().setResponseCode(401);
                }
                return refused ? TestBackend.answer(403, "无权访问", "") : TestBackend.ok("{\"UnRead\":1,\"Read\":0}");
            }
        });
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        SPUtils.putCommit(app, "ifca_token", "EXPIRED");
    }

    @Test
    public void unauthorizedLogsInAgainAndRetriesWithTheNewToken() throws InterruptedException {
        // toBlocking().first() waits for the whole exchange, including any re-login and retry.
        HttpResponse response = RetrofitClient.createService(MessageAPI.class).getMessageTotal().toBlocking().first();
        assertEquals("{\"UnRead\":1,\"Read\":0}", response.getData());
        // Recorded order: the first request carries the expired token, the second is a login
        // naming the stored user, and the third is the retry with the new token T1.
        assertEquals("EXPIRED", server.takeRequest().getHeader("ifca_token"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"LoginName\":\"zhangsan\""));
        assertEquals("T1", server.takeRequest().getHeader("ifca_token"));
        // The new token is also saved for later calls.
        assertEquals("T1", SPUtils.getString(app, "ifca_token"));
    }

    @Test
    public void failedStatusBecomesAResultExceptionThatIsShown() {
        SPUtils.putCommit(app, "ifca_token", "T1");
        // Makes the route send the 403 answer with its message.
        refused = true;
        try {
            RetrofitClient.createService(MessageAPI.class).getMessageTotal().toBlocking().first();
            fail();
        } catch (ResultException e) {
            // The server's message becomes the exception message.
            assertEquals("无权访问", e.getMessage());
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View root = screen.findViewById(R.id.scroll_login_form);
            ToastHelper.checkHttpException(screen, e, root);
            // Lets posted UI work run before the dialog and window text are read.
            TestBackend.idleFor(100);
            assertEquals("无权访问", TestBackend.dialogMessage());
            // The message is expected both in a dialog and as text in the window.
            assertTrue(TestBackend.texts(screen.getWindow().getDecorView()).contains("无权访问"));
        }
    }

    @Test
    public void otherFailuresShowTheirOwnMessage() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = screen.findViewById(R.id.scroll_login_form);
        // Paired by index with the expected strings. Unknown host and refused connection share the
        // network error, timeout has its own, JSON errors get the data error, and any other
        // exception gets the unknown error.
        Throwable[] failures = {new UnknownHostException(), new ConnectException(), new SocketTimeoutException(),
                new JsonSyntaxException("x"), new IllegalStateException()};
        int[] messages = {R.string.http_net_error, R.string.http_net_error, R.string.http_timeout_error,
                R.string.http_data_error, R.string.http_unknown_error};
        for (int i = 0; i < failures.length; i++) {
            ToastHelper.checkHttpException(screen, failures[i], root);
            TestBackend.idleFor(100);
            assertTrue(TestBackend.texts(screen.getWindow().getDecorView()).contains(screen.getString(messages[i])));
            // Advances three seconds of looper time before the next case.
            TestBackend.idleFor(3000);
        }
        // None of these failures is expected to leave a dialog, unlike the server-message case.
        assertNull(TestBackend.dialogMessage());
    }
}
