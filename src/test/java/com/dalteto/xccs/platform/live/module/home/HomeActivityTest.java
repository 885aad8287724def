/*
 * Tests the home screen's tabs, its function grid, and the caching of the start and login logos.
 * The route serves only file.svc/res image paths, counting them and recording the If-None-Match
 * header. It answers 304 when that header is v1, and otherwise sends a blank PNG with ETag "v1".
 * That PNG is 7 pixels wide for launchimage paths and 5 wide for the rest, so later checks can
 * tell the two images apart by width. Each test opens home through TestBackend with the token T1
 * stored.
 */
package com.dalteto.xccs.platform.live.module.home;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalteto.xccs.platform.live.BuildConfig;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.module.center.CenterFragment;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.module.login.StartActivity;
import com.dalteto.xccs.platform.live.module.message.MessageTypeFragment;
import com.dalteto.xccs.platform.live.module.webview.WebViewFragment;
import com.dalteto.xccs.platform.live.utils.FileUtils;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    /**
     * Written on the server's thread and polled by waitFor.
     */
    private int imageRequests;
    private String lastIfNoneMatch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                if (!request.getPath().startsWith("/csmsmobilelive/file.svc/res")) {
                    return null;
                }
                imageRequests++;
                lastIfNoneMatch = request.getHeader("If-None-Match");
                if ("v1".equals(lastIfNoneMatch)) {
                    return new MockResponse().setResponseCode(304);
                }
                // The ETag is sent quoted, while the stored value and the returned header checked
                // later are the bare v1.
                return new MockResponse().setHeader("ETag", "\"v1\"").setBody(new Buffer().write(png(request.getPath().contains("launchimage") ? 7 : 5)));
            }
        });
        SPUtils.putCommit(app, "ifca_token", "T1");
    }

    /**
     * Encodes an all-black RGB image, width by 3 pixels, as PNG in memory; an IOException is
     * rethrown unchecked.
     */
    static byte[] png(int width) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the visible fragment in the fl_home container, or null if none is visible.
     */
    private static Fragment shown(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.fl_home) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsShowFunctionsMessagesAndCenter() {
        HomeActivity home = TestBackend.openHome();
        RecyclerView grid = home.findViewById(R.id.rv_function);
        // Two function entries are expected, and the first shows the launcher icon.
        assertEquals(2, grid.getChildCount());
        assertTrue(TestBackend.texts(grid).contains("公告通知 | 报修服务"));
        ImageView icon = grid.getChildAt(0).findViewById(R.id.function_icon);
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TabLayout tabs = home.findViewById(R.id.tab_home);
        tabs.getTabAt(1).select();
        // Each tab switch is followed by idling, so the fragment transaction completes before
        // shown() looks.
        TestBackend.idleFor(100);
        assertTrue(shown(home) instanceof MessageTypeFragment);
        tabs.getTabAt(2).select();
        TestBackend.idleFor(100);
        assertTrue(shown(home) instanceof CenterFragment);
        tabs.getTabAt(0).select();
        TestBackend.idleFor(100);
        assertTrue(shown(home) instanceof HomeActivity.FunctionFragment);
    }

    @Test
    public void functionTapLoadsItsPageWithTheToken() {
        HomeActivity home = TestBackend.openHome();
        RecyclerView grid = home.findViewById(R.id.rv_function);
        // Tapping the second function swaps a web view into the home container.
        grid.getChildAt(1).performClick();
        TestBackend.idleFor(100);
        assertTrue(shown(home) instanceof WebViewFragment);
        WebView web = shown(home).getView().findViewById(R.id.myweb);
        // The page is the stored base URL plus page/repair.html, loaded with the stored token as
        // an ifca_token header.
        assertEquals(SPUtils.getString(app, "BASE_URL") + "page/repair.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("T1", shadowOf(web).getLastAdditionalHttpHeaders().get("ifca_token"));
    }

    @Test
    public void logosAreDownloadedOnceAndShownOnTheNextStart() {
        TestBackend.openHome();
        File start = new File(FileUtils.getDownloadDir(app), BuildConfig.ETAG_StartLogo + ".png");
        File login = new File(FileUtils.getDownloadDir(app), BuildConfig.ETAG_LoginLogo + ".png");
        // Both downloads finish asynchronously, so the test waits until both ETags are stored.
        TestBackend.waitFor(() -> !SPUtils.getString(app, BuildConfig.ETAG_StartLogo).isEmpty() && !SPUtils.getString(app, BuildConfig.ETAG_LoginLogo).isEmpty());
        assertEquals("v1", SPUtils.getString(app, BuildConfig.ETAG_StartLogo));
        long written = start.lastModified();
        // Backdates the start logo by 10 seconds, so a rewrite on the next start would show up as
        // a new timestamp.
        assertTrue(start.setLastModified(written - 10_000));
        TestBackend.openHome();
        // Two requests per start make four in all. The second start sends v1, gets 304, and must
        // leave the file and its stored ETag as they were.
        TestBackend.waitFor(() -> imageRequests == 4);
        assertEquals("v1", lastIfNoneMatch);
        assertEquals(written - 10_000, start.lastModified());
        assertEquals("v1", SPUtils.getString(app, BuildConfig.ETAG_StartLogo));

        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView startImage = (ImageView) ((FrameLayout) splash.findViewById(R.id.fl_start)).getChildAt(0);
        // The 7-pixel width marks the launch image read from the cache; the login screen's 5-wide
        // logo comes from the other file.
        assertEquals(7, ((BitmapDrawable) startImage.getDrawable()).getBitmap().getWidth());
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView logo = loginScreen.findViewById(R.id.logo_login);
        assertEquals(5, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertFalse(login.length() == 0);
    }
}
