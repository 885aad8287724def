/*
 * Checks that application start stores the base URL and a push registration id in settings, and
 * how getAddress builds URLs from the stored base.
 */
package com.dalteto.xccs.platform.live.base;

import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startSeedsTheSettingsAndTheAddressFollowsThem() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(app.getBaseUrl(), SPUtils.getString(app, "BASE_URL"));
        assertTrue(app.getBaseUrl().startsWith("https://"));
        assertNotNull(SPUtils.get(app, "JPushRegistrationID", null));
        SPUtils.putCommit(app, "BASE_URL", "http://127.0.0.1:8080/csmsmobilelive/");
        // Running onCreate again picks up the changed base URL.
        app.onCreate();
        assertEquals("http://127.0.0.1:8080/csmsmobilelive/", BaseApplication.getAddress());
        // The relative path is joined to the base, with the double slash collapsed and the space
        // encoded as %20.
        assertEquals("http://127.0.0.1:8080/csmsmobilelive/page/list.html?a=1&b=x%20y",
                BaseApplication.getAddress("page//list.html?a=1&b=x y"));
        assertEquals("https://other.example/p", BaseApplication.getAddress("https://other.example/p"));
        assertEquals("http://127.0.0.1:8080/csmsmobilelive/", BaseApplication.getAddress(""));
        SPUtils.putCommit(app, "BASE_URL", "127.0.0.1:8080/m/");
        assertEquals("http://127.0.0.1:8080/m/x", BaseApplication.getAddress("x"));
    }
}
