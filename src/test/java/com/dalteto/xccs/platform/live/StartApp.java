/*
 * Drives the app under Robolectric and prints what appears. run writes the back-end address,
 * grants permissions and builds StartActivity, then next advances the looper until another screen
 * starts or a dialog with a positive button shows. launch builds each started activity from its
 * intent and tears down the ones that finished, so controllers holds the screens still alive.
 * print and collect gather the visible texts of a view tree, with an empty field shown by its hint
 * in brackets.
 */
package com.dalteto.xccs.platform.live;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.module.login.StartActivity;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, run by start.sh: does the host's part only. It points the app at the
 * back-end stand-in (BASE_URL), launches StartActivity, runs the host's clock and prints each
 * screen's visible texts. Given start.user and start.password it logs in on the login screen and,
 * on the home screen, shows each tab, then logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        TestKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // Committed before StartActivity is built, so the address is stored before the app starts.
        SPUtils.putCommit(app, "BASE_URL", System.getProperty("start.url"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup takes the activity through creation to resumed and visible. The controller is kept
        // so launch can destroy this screen once it finishes.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        controllers.add(start);
        Activity screen = next(start.get());
        String user = System.getProperty("start.user", "");
        // Stops after the first screen when no user is given or the screen is not the login
        // screen; screens are matched by simple class name.
        if (screen == null || user.isEmpty() || !screen.getClass().getSimpleName().equals("LoginActivity")) {
            return;
        }
        ((EditText) screen.findViewById(R.id.edit_username)).setText(user);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(System.getProperty("start.password", ""));
        System.out.println("== typed " + user + " and its password, pressed 登录");
        // performClick runs the login handler at once, and next then runs the clock until its
        // result opens a screen or a dialog.
        screen.findViewById(R.id.btn_login).performClick();
        Activity home = next(screen);
        if (home == null || !home.getClass().getSimpleName().equals("HomeActivity")) {
            return;
        }
        TabLayout tabs = home.findViewById(R.id.tab_home);
        // Starts at 1 because next already printed the home screen as it opened, with its first
        // tab.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Three simulated seconds per tab give its content time to load before printing.
            run(3000);
            print("HomeActivity, tab " + tabs.getTabAt(i).getText(), home);
        }
        System.out.println("== pressed 退出登录 and confirmed");
        home.findViewById(R.id.btn_logout).performClick();
        // The logout confirmation is taken to be the latest dialog, and its positive button is
        // clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Called only to print what logout leads to; the returned screen is not used.
        next(home);
    }

    /** Runs the clock until the screen opens another one (launched and printed) or shows a dialog. */
    private static Activity next(Activity screen) {
        print(screen.getClass().getSimpleName(), screen);
        // At most 100 rounds of 100 ms: ten seconds of looper time, and 2.5 real seconds, since
        // run sleeps a quarter of each span.
        for (int i = 0; i < 100; i++) {
            run(100);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                Activity opened = launch(intent);
                // One more simulated second lets the new screen draw and load before it is
                // printed.
                run(1000);
                print(opened.getClass().getSimpleName(), opened);
                return opened;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog with a visible dialog_positive button ends the wait; any other
            // dialog lets the loop go on.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_positive) != null
                    && dialog.findViewById(R.id.dialog_positive).isShown()) {
                print(screen.getClass().getSimpleName() + ", dialog", dialog.getWindow().getDecorView());
                // null tells the caller that no new screen opened.
                return null;
            }
        }
        System.out.println("== nothing else opened");
        return null;
    }

    /**
     * Every screen built so far and not yet torn down, the start screen included.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) {
        try {
            // Only explicit intents work here: the component's class name is loaded and built as
            // the activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            // as the host does: screens that finished are taken down
            for (ActivityController<?> c : new ArrayList<>(controllers)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    controllers.remove(c);
                }
            }
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void run(long millis) {
        try {
            // Real sleep of a quarter of the span gives background threads time to post their
            // results: 1000 ms sleeps 250 ms.
            Thread.sleep(millis / 4);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // idleFor moves the simulated clock forward and runs every main-looper task due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(String title, Activity activity) {
        print(title, activity.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the whole subtree, since isShown also requires every ancestor to be
        // visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text if any, else the hint in brackets, else nothing: an empty field with hint X
            // prints as [X].
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
