/*
 * Tests the splash screen. It shows an image, then after about two seconds opens either login or
 * home depending on the saved credentials and the mock backend's login answer. The default Backend
 * is used unchanged, and the splash helper idles past the delay before reading the next started
 * activity.
 */
package com.dalteto.xccs.platform.live.module.login;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app, new TestBackend.Backend() {
        });
    }

    /**
     * Checks that the splash view has an ImageView first child, then idles 2000 ms so the delayed
     * navigation runs.
     */
    private Intent splash() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        FrameLayout fl = activity.findViewById(R.id.fl_start);
        assertTrue(fl.getChildAt(0) instanceof ImageView);
        TestBackend.idleFor(2000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutCredentialsOpensLogin() {
        Intent next = splash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Idling another 2000 ms and finding no further start on the application shows the splash
        // schedules a single navigation.
        TestBackend.idleFor(2000);
        assertNull("the splash opens one screen", shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedCredentialsLogInAndOpenHomeWithMenus() {
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        // The password is stored in the sealed form the app expects, so the splash can decode it
        // and log in without user input.
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("secret"));
        Intent next = splash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<Menu> menus = (List<Menu>) next.getSerializableExtra(HomeActivity.MENUS_EXTRA);
        // The menus passed to Home come from the login reply, and the token is saved as a side
        // effect.
        assertEquals("报修服务", menus.get(1).getTitle());
        assertEquals("T1", SPUtils.getString(app, "ifca_token"));
    }

    @Test
    public void refusedLoginOpensLogin() {
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        // A stored but wrong password makes the automatic login fail, and the splash falls back to
        // the login screen.
        SPUtils.putCommit(app, "PASSWORD", TestBackend.sealed("wrong"));
        Intent next = splash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
