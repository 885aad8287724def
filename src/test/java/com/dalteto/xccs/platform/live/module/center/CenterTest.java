/*
 * Drives the personal-centre tab of the home screen. setUp seeds a logged-in session, opens home,
 * selects the third tab and serves only sign-out requests, counting them and optionally failing
 * them. The tests cover the greeting and version text, the notification switch against the push
 * library's stopped state, each branch of the update check, the about pages with back navigation,
 * and logout with a working or failing server. Settings screens are built from the intent that
 * home recorded, because Robolectric does not start them itself.
 */
package com.dalteto.xccs.platform.live.module.center;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.pgyersdk.update.PgyUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    private Application app;
    private HomeActivity home;
    /**
     * Number of sign-out requests seen; logout expects exactly one.
     */
    private int signouts;
    /**
     * When set, sign-out requests get a 500.
     */
    private boolean signoutFails;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                if (!request.getPath().endsWith("authentication.svc/signout")) {
                    // Any other path yields null from this route.
                    return null;
                }
                signouts++;
                return signoutFails ? new MockResponse().setResponseCode(500) : TestBackend.ok("true");
            }
        });
        SPUtils.putCommit(app, "ifca_token", "T1");
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        // Seeded before home opens, so the greeting can read the display name.
        SPUtils.putCommit(app, "DISPLAYNAME", "张三");
        // After opening, tab index 2 (the centre tab) is selected, and idling lets its fragment be
        // added before the tests look up its views.
        home = TestBackend.openHome();
        ((TabLayout) home.findViewById(R.id.tab_home)).getTabAt(2).select();
        TestBackend.idleFor(100);
    }

    @After
    public void tearDown() {
        // Clears the static update so it cannot reach later tests.
        PgyUpdateManager.setAvailableUpdate(null);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row, takes the intent home tried to start, and builds the settings screen from
     * it.
     */
    private SettingTypeActivity open(int id) {
        home.findViewById(id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SettingTypeActivity.class, intent).setup().get();
    }

    @Test
    public void welcomeAndVersionShow() {
        assertEquals("欢迎您，张三", text(R.id.tv_username));
        assertEquals("当前版本：V2.4.7", text(R.id.tv_version));
    }

    @Test
    public void notificationSwitchStopsAndResumesPush() {
        // Push starts out resumed, so the first switch click has to stop it.
        JPushInterface.resumePush(app);
        SettingTypeActivity settings = open(R.id.tv_notify);
        settings.findViewById(R.id.switchview).performClick();
        assertTrue(JPushInterface.isPushStopped(app));
        settings.findViewById(R.id.switchview).performClick();
        assertFalse(JPushInterface.isPushStopped(app));
    }

    /**
     * Builds an update answer with a download URL, the given version code and the given release
     * note.
     */
    private static String update(int versionCode, String note) {
        return "{\"data\":{\"downloadURL\":\"http://127.0.0.1/app.apk\",\"versionCode\":" + versionCode
                + ",\"versionName\":\"2.5.0\",\"releaseNote\":\"" + note + "\"}}";
    }

    @Test
    public void updateCheckAnswersEachCase() {
        // With no update set, the answer is a dialog saying the app is up to date.
        home.findViewById(R.id.tv_update).performClick();
        assertEquals("目前为最新版本", TestBackend.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Version code 24 is not treated as newer, so no dialog appears; 25 is treated as newer.
        PgyUpdateManager.setAvailableUpdate(update(24, "修复"));
        home.findViewById(R.id.tv_update).performClick();
        assertNull(TestBackend.dialogMessage());

        PgyUpdateManager.setAvailableUpdate(update(25, "修复"));
        home.findViewById(R.id.tv_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本2.5.0\n是否下载?", TestBackend.dialogMessage());
        assertTrue(dialog.findViewById(R.id.dialog_negative).isShown());
        // Confirming stores the download id under download_id, queues a DownloadManager request
        // for the update URL, and closes the dialog.
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Defaults to -1 if nothing was stored.
        long id = (Long) SPUtils.get(app, "download_id", -1L);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1/app.apk", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(downloads).getRequest(id))).getUri().toString());
        assertFalse(dialog.isShowing());

        // A release note containing the forced-update phrase changes the dialog: the message says
        // the update is forced, there is no cancel button, and touching outside does not close it.
        PgyUpdateManager.setAvailableUpdate(update(25, "强制更新"));
        home.findViewById(R.id.tv_update).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestBackend.dialogMessage().contains("此版本为强制更新版本"));
        assertFalse(dialog.findViewById(R.id.dialog_negative).isShown());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void aboutCardsOpenTheirTextsAndBackReturns() {
        SettingTypeActivity about = open(R.id.tv_about);
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        assertEquals("关于", toolbar.getTitle().toString());
        // Each card opens a text page and sets the toolbar title; back returns one page and
        // restores the about title.
        about.findViewById(R.id.cd_log).performClick();
        TestBackend.idleFor(100);
        assertEquals("更新日志", toolbar.getTitle().toString());
        assertTrue(TestBackend.texts(about.findViewById(R.id.fl_common)).contains("已经是最新版本了"));
        about.onBackPressed();
        TestBackend.idleFor(100);
        assertEquals("关于", toolbar.getTitle().toString());
        about.findViewById(R.id.cd_aboutIFCA).performClick();
        TestBackend.idleFor(100);
        assertEquals("关于星海", toolbar.getTitle().toString());
        assertTrue(TestBackend.texts(about.findViewById(R.id.fl_common)).contains("星海国际"));
        about.onBackPressed();
        TestBackend.idleFor(100);
        // Back on the root about page closes the activity.
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    private void logout() {
        home.findViewById(R.id.btn_logout).performClick();
        // Confirms the logout dialog; the sign-out request is expected within 100 ms of idling.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestBackend.idleFor(100);
        assertEquals(1, signouts);
    }

    private void assertLoggedOut() {
        // Three seconds of looper time pass before the session is checked.
        TestBackend.idleFor(3000);
        // Password, token and display name are emptied, push is stopped, the login screen is
        // started and home finishes.
        assertEquals("", SPUtils.getString(app, "PASSWORD"));
        assertEquals("", SPUtils.getString(app, "ifca_token"));
        assertEquals("", SPUtils.getString(app, "DISPLAYNAME"));
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutSignsOutAndClearsTheSession() {
        logout();
        assertTrue(TestBackend.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.tip_logout_success)));
        assertLoggedOut();
    }

    @Test
    public void failedSignOutStillLogsOut() {
        signoutFails = true;
        logout();
        // A failed sign-out shows its own tip but still clears the session in the same way.
        assertTrue(TestBackend.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.tip_logout_error)));
        assertLoggedOut();
    }
}
