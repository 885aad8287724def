package com.dalteto.xccs.platform.live.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.module.webview.MyWebView;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private Application app;
    private String loggedOut = "true";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                return request.getPath().endsWith("authentication.svc/islogout") ? TestBackend.ok(loggedOut) : null;
            }
        });
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        SPUtils.putCommit(app, "ifca_token", "OLD");
        JPushInterface.resumePush(app);
    }

    private void receive(String action, String extraKey, String extra) {
        Intent intent = new Intent(action).putExtra(extraKey, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        new MyReceiver().onReceive(app, intent);
        TestBackend.idleFor(100);
    }

    @Test
    public void registrationIdIsStoredAndFlaggedLoginRuns() {
        receive(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "REG1");
        assertEquals("REG1", SPUtils.getString(app, "JPushRegistrationID"));
        assertEquals(0, TestBackend.requests());
        SPUtils.putCommit(app, "JP_ID_ISNULL", true);
        receive(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "REG2");
        assertFalse(SPUtils.getBoolean(app, "JP_ID_ISNULL"));
        assertEquals("T1", SPUtils.getString(app, "ifca_token"));
    }

    private void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void notificationsCountOnTheBadgeInTheBackground() {
        BaseApplication.iconNewsCount = 0;
        inBackground(true);
        receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"MET\":\"Notice\"}");
        receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"MET\":\"Notice\"}");
        assertEquals(2, BaseApplication.iconNewsCount);
        inBackground(false);
        receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"MET\":\"Notice\"}");
        assertEquals(0, BaseApplication.iconNewsCount);
        assertEquals(0, TestBackend.requests());
    }

    @Test
    public void confirmedLogoutPushEndsTheSession() {
        loggedOut = "false";
        receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"MET\":\"Logout\"}");
        assertEquals("secret", UserService.getInstance().getPassword(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        loggedOut = "true";
        receive(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"MET\":\"Logout\"}");
        assertEquals("", SPUtils.getString(app, "PASSWORD"));
        assertEquals("", SPUtils.getString(app, "ifca_token"));
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedHtmlPushOpensItsPage() {
        String value = Base64.encodeToString("http://127.0.0.1/news/1.html".getBytes(), Base64.NO_WRAP);
        receive(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"MET\":\"HTML\",\"Value\":\"" + value + "\"}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1.html", page.getStringExtra(MyWebView.TAG_URL));
    }
}
