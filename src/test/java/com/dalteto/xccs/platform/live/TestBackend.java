/*
 * Shared setup for Robolectric tests that talk to a MockWebServer. start creates the server once,
 * swaps in a dispatcher and discards earlier recorded requests. It also points BASE_URL and
 * RetrofitClient.builder at the server, clears the stored session and makes RxJava's IO scheduler
 * run on the calling thread. Backend answers login and menu paths with JSON envelopes built by ok
 * and answer, and passes other paths to route. The remaining helpers open the home screen, drive
 * the main looper and read visible texts and dialog messages.
 */
package com.dalteto.xccs.platform.live;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;

import com.dalteto.xccs.platform.live.base.AppManager;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one MockWebServer per Robolectric sandbox playing the back end, with the app's
 * BASE_URL setting pointed at it, and the app's static session state cleared.
 */
public class TestBackend {

    /**
     * Static, so start reuses one server and its port across tests and only replaces the
     * dispatcher.
     */
    private static MockWebServer server;
    /**
     * The server's request count when the current test called start; requests() subtracts it.
     */
    private static int baseline;

    static {
        // Runs at class initialisation, so before any method of this class.
        TestKeyStore.install();
    }

    /** The password as the app stores it, sealed with the key store's key. */
    public static String sealed(String password) {
        try {
            // Looked up by name and invoked with a null receiver as a static method, so a rename
            // or signature change in UserService fails here at run time, not at compile time.
            java.lang.reflect.Method crypt = UserService.class.getDeclaredMethod("cryptPassword", int.class, String.class);
            crypt.setAccessible(true);
            return (String) crypt.invoke(null, javax.crypto.Cipher.ENCRYPT_MODE, password);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many requests the back end had in this test. */
    public static int requests() {
        return server.getRequestCount() - baseline;
    }

    public static MockWebServer start(Application app, Dispatcher dispatcher) {
        try {
            if (server == null) {
                server = new MockWebServer();
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setDispatcher(dispatcher);
        try {
            // With a zero timeout takeRequest returns null once the recorded queue is empty, so
            // requests left from earlier tests are removed and a test's takeRequest sees only its
            // own.
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // requests of earlier tests
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Example: 7 requests so far sets baseline to 7, and after two more requests in this test
        // requests() returns 2.
        baseline = server.getRequestCount();
        // Backend.dispatch matches paths beginning with this prefix.
        String base = server.url("/csmsmobilelive/").toString();
        SPUtils.putCommit(app, "BASE_URL", base);
        // Replaces the static builder with one made from BaseApplication.getAddress() after the
        // write above, adding the RxJava call adapter so Retrofit services can return Observables.
        RetrofitClient.builder = new Retrofit.Builder().baseUrl(BaseApplication.getAddress()).addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // Token and user name are cleared so no session carries over from an earlier test.
        UserService.getInstance().clearToken("");
        setStatic(UserService.class, "UserName", null);
        // Finishes any activities left open by an earlier test.
        AppManager.getAppManager().finishAllActivity();
        // Work subscribed on Schedulers.io() runs on the subscribing thread instead, so a request
        // started on the main looper completes within that call.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        return server;
    }

    /** Opens the home with the two test menus, as the splash and login screens do. */
    public static HomeActivity openHome() {
        // MENUS is parsed into the same list type that HomeActivity.goHomeActivity takes.
        List<Menu> menus = new Gson().fromJson(MENUS, new TypeToken<List<Menu>>() {
        }.getType());
        // A bare Activity only serves as the starter; the intent goHomeActivity sends is read back
        // and used to build HomeActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.goHomeActivity(from, menus);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // 100 ms of looper time lets work posted during startup run.
        idleFor(100);
        return home;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, since the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each round runs the queued main-looper tasks, then sleeps 10 ms so other threads can
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs tasks posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Unlike waitFor, this advances the simulated clock so posts delayed up to millis run, but
        // it never waits for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible texts under root, joined by " | ". */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text ends with the separator, so two texts read "A | B | " and a tree with no
            // shown text gives an empty string; hints are left out.
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The message of the dialog showing now, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the dialog_message view, so the latest dialog must use a layout with that id.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    public static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static MockResponse ok(String data) {
        return answer(200, "成功", data);
    }

    public static MockResponse answer(int statusCode, String desc, String data) {
        // Data is always sent as a JSON string: ok("[1]") yields "Data":"[1]", the array quoted
        // and escaped. The HTTP status stays 200 whatever statusCode is.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"StatusCode\":" + statusCode + ",\"StatusDesc\":" + quote(desc) + ",\"Data\":" + quote(data) + "}");
    }

    private static String quote(String s) {
        // Gson quotes and escapes the value, and a null value becomes the literal null.
        return new com.google.gson.Gson().toJson(s);
    }

    /** A dispatcher that serves login, menus and the given extra route handler. */
    public abstract static class Backend extends Dispatcher {
        /**
         * Public so a test can change the token that login returns and the menu path checks.
         */
        public String token = "T1";

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            if (path.startsWith("/csmsmobilelive/authentication.svc/auth")) {
                // The body is read from a clone so the recorded request keeps its body for later
                // reads.
                return login(request.getBody().clone().readUtf8());
            }
            if (path.startsWith("/csmsmobilelive/authentication.svc/loadmenu")) {
                // A request carrying a missing or different ifca_token gets HTTP 401 with no
                // envelope.
                return token.equals(request.getHeader("ifca_token")) ? ok(MENUS) : new MockResponse().setResponseCode(401);
            }
            MockResponse response = route(request);
            // A path handled neither here nor by route gets 404.
            return response != null ? response : new MockResponse().setResponseCode(404);
        }

        protected MockResponse login(String body) {
            // Matches raw JSON text, so the password must be serialised exactly as
            // "Password":"secret", with no spaces. Any other body gets status 400 inside the
            // envelope.
            return body.contains("\"Password\":\"secret\"")
                    ? ok("{\"TOKEN\":\"" + token + "\",\"DISPLAYNAME\":\"张三\",\"MENU\":2}")
                    : answer(400, "用户名或密码错误", "");
        }

        /**
         * Subclasses override this for their own paths; null means not handled.
         */
        protected MockResponse route(RecordedRequest request) {
            return null;
        }
    }

    /**
     * Two menus; the same text is served by loadmenu and parsed by openHome.
     */
    public static final String MENUS = "[{\"MenuId\":\"1\",\"Title\":\"公告通知\",\"Url\":\"page/notice.html\",\"IconPath\":\"ic_launcher\",\"Status\":\"Y\"},"
            + "{\"MenuId\":\"2\",\"Title\":\"报修服务\",\"Url\":\"page/repair.html\",\"IconPath\":\"ic_launcher\",\"Status\":\"Y\"}]";
}
