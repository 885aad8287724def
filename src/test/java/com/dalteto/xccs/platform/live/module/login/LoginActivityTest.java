/*
 * Tests the login screen against a mock backend started in setUp, whose login answer is overridden
 * so that a request with the password "mute" gets a 400 with an empty body. setUp also grants
 * permissions and stores a saved user name before building the activity, so each test starts from
 * a filled-in user field. The tests type into the fields, press the throttled login button and
 * then idle the looper so the network reply is handled. They then check stored preferences, the
 * next started activity, error text on fields, dialogs, and the mock server's request count.
 */
package com.dalteto.xccs.platform.live.module.login;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.module.webview.MyWebView;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private LoginActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The anonymous Backend only changes how login is answered; every other endpoint keeps the
        // Backend's own behaviour, so a normal password still gets the usual successful login
        // reply.
        TestBackend.start(app, new TestBackend.Backend() {
            @Override
            protected MockResponse login(String body) {
                // The check matches the JSON text of the request body, so only the exact field
                // "Password" with the value "mute" takes this branch; the empty 400 reply gives
                // the refusal test a case with no server message, which must show a generic
                // fallback text.
                return body.contains("\"Password\":\"mute\"") ? TestBackend.answer(400, null, "") : super.login(body);
            }
        });
        TestBackend.grantPermissions(app);
        // Written with a commit before the activity is built, because the activity reads it during
        // setup to prefill the user name field.
        SPUtils.putCommit(app, "USERNAME", "zhangsan");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String user, String password) {
        ((EditText) activity.findViewById(R.id.edit_username)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
    }

    private void pressLogin() throws InterruptedException {
        Thread.sleep(510); // the button takes one press per 500 ms
        activity.findViewById(R.id.btn_login).performClick();
        // Gives the login request and its reply 100 ms of looper time so the assertions that
        // follow see the result rather than a pending call.
        TestBackend.idleFor(100);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void goodLoginSavesTheAnswerAndOpensHomeWithMenus() {
        // Proves the user name saved in setUp was prefilled into the field.
        assertEquals("zhangsan", ((EditText) activity.findViewById(R.id.edit_username)).getText().toString());
        type("zhangsan", "secret");
        ((EditText) activity.findViewById(R.id.edit_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.idleFor(100);
        assertEquals("T1", SPUtils.getString(app, "ifca_token"));
        assertEquals("张三", SPUtils.getString(app, "DISPLAYNAME"));
        assertEquals(2, SPUtils.get(app, "MENU", 0));
        // The service must return the plain password, while the next line checks that the raw
        // stored preference does not contain it: the value is saved in a transformed form and
        // decoded on read.
        assertEquals("secret", UserService.getInstance().getPassword(app));
        assertFalse("kept sealed", SPUtils.getString(app, "PASSWORD").contains("secret"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, ((List<Menu>) home.getSerializableExtra(HomeActivity.MENUS_EXTRA)).size());
        // Login finishes itself after starting Home, so the back button does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws InterruptedException {
        type("zhangsan", "wrong");
        pressLogin();
        // A rejected login shows the server's own message in the dialog; the second attempt gets
        // an empty 400, so the dialog falls back to a generic unknown-error text.
        assertEquals("用户名或密码错误", TestBackend.dialogMessage());
        type("zhangsan", "mute");
        pressLogin();
        assertEquals("未知错误", TestBackend.dialogMessage());
        // Neither refusal may start another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndUncheckedAgreementSendNothing() throws InterruptedException {
        type("", "secret");
        pressLogin();
        // An empty field is reported through the EditText's error text, and no request is sent.
        assertEquals(activity.getString(R.string.tip_empty_username), ((EditText) activity.findViewById(R.id.edit_username)).getError().toString());
        type("zhangsan", "");
        pressLogin();
        assertEquals(activity.getString(R.string.tip_empty_password), ((EditText) activity.findViewById(R.id.edit_password)).getError().toString());
        type("zhangsan", "secret");
        ((CheckBox) activity.findViewById(R.id.cb_login_protocol)).setChecked(false);
        pressLogin();
        // The agreement prompt is not a dialog here, so the test idles 500 ms and searches all
        // text in the window's decor view for it.
        TestBackend.idleFor(500);
        assertTrue(TestBackend.texts(activity.getWindow().getDecorView()).contains("请同意平台使用协议"));
        // Confirms that none of the three blocked attempts reached the mock server.
        assertEquals(0, TestBackend.requests());
    }

    @Test
    public void missingPermissionsAreAskedForFirst() throws InterruptedException {
        // Denying only CAMERA is enough for login to stop and ask for permissions before any
        // request is sent.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        type("zhangsan", "secret");
        pressLogin();
        assertEquals(0, TestBackend.requests());
        assertEquals("运行该应用，需授权以下相关权限！", TestBackend.dialogMessage());
        // Pressing the dialog's positive button makes the activity request the missing permission;
        // the test then feeds back a grant by hand, as the user would.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestBackend.idleFor(100);
        // Once the permission is granted, login continues without another button press and saves
        // the token.
        assertEquals("T1", SPUtils.getString(app, "ifca_token"));
    }

    @Test
    public void linksOpenTheAgreementAndPasswordReset() {
        activity.findViewById(R.id.tv_login_protocol).performClick();
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        // The agreement link opens the in-app web view with the agreement address passed in
        // TAG_URL.
        assertEquals(MyWebView.class.getName(), protocol.getComponent().getClassName());
        assertEquals("http://s-test.example/UseProtocol.html", protocol.getStringExtra(MyWebView.TAG_URL));
        activity.findViewById(R.id.tv_login_reset_password).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
