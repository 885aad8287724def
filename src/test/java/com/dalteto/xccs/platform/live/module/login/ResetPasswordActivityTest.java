/*
 * Tests the password reset screen against a mock that answers the portal's AppWebService calls
 * with an XML ResultModel carrying a message and a success flag. The mock stores the last query in
 * lastQuery, which the tests compare with what the screen sent. Validation failures are read from
 * the latest toast, server results from the dialog, and the send-code countdown from the label and
 * clickability of its TextView. Asynchronous replies are awaited with TestBackend.waitFor, or with
 * waitForDialog when a dialog is expected.
 */
package com.dalteto.xccs.platform.live.module.login;

import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.TestBackend;
import com.dalteto.xccs.platform.live.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private ResetPasswordActivity activity;
    /**
     * Written on the mock server's side and read by the test after a waitFor, so each assertion on
     * it must follow a wait for the reply.
     */
    private String lastQuery;

    @Before
    public void setUp() {
        TestBackend.start(RuntimeEnvironment.getApplication(), new TestBackend.Backend() {
            @Override
            protected MockResponse route(RecordedRequest request) {
                String path = request.getPath();
                // Any other path gets null from this override, so only the AppWebService calls are
                // recorded in lastQuery.
                if (!path.startsWith("/csmsportallive/WebService/CSMMessage/AppWebService.asmx/")) {
                    return null;
                }
                // A POST is recorded as its path, a space and its body; a GET keeps only its query
                // string. For example, a code request for phone 13800000001 records
                // "phone=13800000001".
                lastQuery = "POST".equals(request.getMethod()) ? path + " " + request.getBody().readUtf8() : path.substring(path.indexOf('?') + 1);
                // Success needs the registered phone, plus either a code request or a body
                // containing the quoted code 246810. For example, phone 13900000000 asking for a
                // code gives ok false and the not-registered message.
                boolean ok = lastQuery.contains("13800000001") && (path.contains("GetRandomCode") || lastQuery.contains("\"246810\""));
                String message = ok ? "成功" : path.contains("GetRandomCode") ? "手机号未注册" : "验证码错误";
                return new MockResponse().setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?><ResultModel><Data></Data><Message>"
                        + message + "</Message><Success>" + ok + "</Success></ResultModel>");
            }
        });
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    private void fill(String phone, String code, String password, String again) {
        ((EditText) activity.findViewById(R.id.edt_reset_password_phone_number)).setText(phone);
        ((EditText) activity.findViewById(R.id.edt_reset_password_verification_code)).setText(code);
        ((EditText) activity.findViewById(R.id.edt_reset_password_newpassword)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_reset_password_againpassword)).setText(again);
    }

    /**
     * Waits until the latest dialog is showing and its positive button is displayed, because the
     * reply arrives on another thread and the dialog appears some time later.
     */
    private void waitForDialog() {
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).isShown());
    }

    @Test
    public void sendCodeStartsTheCountdown() {
        TextView seed = activity.findViewById(R.id.tv_reset_password_seed_code);
        seed.performClick();
        // Without a phone number, the screen shows a toast and sends nothing.
        assertEquals("请先输入登录手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestBackend.requests());
        fill("13800000001", "", "", "");
        seed.performClick();
        // The label stops being clickable once the code request has been made, which is the signal
        // that lastQuery is filled.
        TestBackend.waitFor(() -> !seed.isClickable());
        assertEquals("phone=13800000001", lastQuery);
        TestBackend.idleFor(1000);
        // After one second of idling the countdown reads 59s or 58s, depending on when the first
        // tick fell; 60 more seconds of idling must restore the clickable "send code" label.
        assertTrue(seed.getText().toString().matches("5[89]s"));
        TestBackend.idleFor(60_000);
        assertTrue(seed.isClickable());
        assertEquals("发送验证码", seed.getText().toString());
    }

    @Test
    public void refusedCodeShowsWhy() {
        fill("13900000000", "", "", "");
        activity.findViewById(R.id.tv_reset_password_seed_code).performClick();
        waitForDialog();
        // The dialog joins the screen's failure prefix with the server's Message text.
        assertEquals("获取验证码失败，手机号未注册", TestBackend.dialogMessage());
    }

    @Test
    public void eachMissingOrMismatchedFieldStops() {
        // Each row holds phone, code, new password, confirmation and the expected toast; fields
        // are checked in that order, so each row empties or mismatches only the field being
        // tested.
        String[][] cases = {
                {"", "1", "a", "a", "请先输入登录手机号"},
                {"138", "", "a", "a", "请输入验证码"},
                {"138", "1", "", "a", "请输入新密码"},
                {"138", "1", "a", "", "请确认新密码"},
                {"138", "1", "a", "b", "输入密码不一致，请再次输入！"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            // Called directly with a null view, which the method must tolerate.
            activity.resetPasswordFunc(null);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No validation failure may reach the server.
        assertEquals(0, TestBackend.requests());
    }

    @Test
    public void rightCodeChangesThePasswordAndLeadsToLogin() {
        fill("13800000001", "246810", "n3w&pass", "n3w&pass");
        activity.findViewById(R.id.btn_reset_password).performClick();
        waitForDialog();
        assertTrue(lastQuery, lastQuery.endsWith("/AppUpdatePass {\"password\":\"n3w\\u0026pass\",\"code\":\"246810\",\"phone\":\"13800000001\"}"));
        assertEquals("修改成功", TestBackend.dialogMessage());
        // Confirming the success dialog leads back to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeOrNoServiceShowWhy() {
        fill("13800000001", "111111", "abc", "abc");
        activity.resetPasswordFunc(null);
        waitForDialog();
        // The dialog joins the change-failed prefix with the server's message.
        assertEquals("修改失败验证码错误", TestBackend.dialogMessage());
        // Pointing the stored base address at a local port where the call fails turns the next
        // attempt into a network error dialog; the activity must stay open.
        SPUtils.putCommit(activity, "BASE_URL", "http://127.0.0.1:1/csmsmobilelive/");
        activity.resetPasswordFunc(null);
        TestBackend.waitFor(() -> "网络异常".equals(TestBackend.dialogMessage()));
        assertFalse(activity.isFinishing());
    }
}
