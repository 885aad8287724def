/*
 * Resets an account password from a phone number and a verification code. Tapping the code label
 * calls seedCode and, if that succeeds, starts a 60 second countdown that keeps the label
 * unclickable. resetPasswordFunc validates the form and sends the phone, code and new password
 * through BaseRequestDataThreadPool, and a successful reset returns to LoginActivity. Every
 * listener callback moves back to the UI thread with runOnUiThread before touching views.
 * isRunning is shared between the timer and the code handler and stops a second countdown from
 * starting.
 */
package com.dalteto.xccs.platform.live.module.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.AppManager;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.http.BaseRequestDataThreadPool;
import com.dalteto.xccs.platform.live.http.OnHttpRequestListener;
import com.dalteto.xccs.platform.live.http.ResultWebServiceModel;
import com.dalteto.xccs.platform.live.utils.Logger;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    EditText edtPhone;
    EditText edtAgainPassword;
    EditText edtNewPassword;
    EditText edtCode;
    TextView tvSeedCode;
    Toolbar toolbar;
    /**
     * True from the first tick until onFinish, so a successful code request made during a
     * countdown does not restart it.
     */
    private boolean isRunning = false;

    /**
     * 60000 ms total with 1000 ms ticks. The label shows the whole seconds left: 59400 ms left gives
     * 59400/1000 = 59, so "59s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            isRunning = true;
            tvSeedCode.setText((int)(millisUntilFinished/1000)+"s");
        }

        @Override
        public void onFinish() {
            // This is the only place the code label becomes tappable again after a countdown
            // starts.
            isRunning = false;
            tvSeedCode.setClickable(true);
            tvSeedCode.setText("发送验证码");
        }
    };

    /**
     * Nothing on this screen waits on this hook, so it does nothing.
     */
    @Override
    protected void agreePermission() {

    }

    @Override
    protected int getLayout() {
        return R.layout.ac_reset_password;
    }

    @Override
    protected void initEventAndData() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("忘记密码");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity(ResetPasswordActivity.this);
            }
        });

        edtPhone = (EditText) findViewById(R.id.edt_reset_password_phone_number);
        edtAgainPassword = (EditText) findViewById(R.id.edt_reset_password_againpassword);
        edtNewPassword = (EditText) findViewById(R.id.edt_reset_password_newpassword);
        edtCode = (EditText) findViewById(R.id.edt_reset_password_verification_code);
        tvSeedCode = (TextView) findViewById(R.id.tv_reset_password_seed_code);
        // Only the code label is registered with this listener, so onClick below always handles a
        // code request.
        tvSeedCode.setOnClickListener(this);
    }

    /**
     * 确认修改
     */
    public void resetPasswordFunc(View view) {
        // 获取手机号，新密码，再一次相同的密码
        String phone = edtPhone.getText().toString().trim();
        // Checks run in a fixed order (phone, code, new password, confirmation, then equality) and
        // stop at the first failure with a single toast. Both passwords are trimmed before
        // comparing, so "abc " and "abc" match.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "请先输入登录手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = edtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)){
            Toast.makeText(mContext,"请输入验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassword = edtNewPassword.getText().toString().trim();
        String againPassword = edtAgainPassword.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(againPassword)) {
            Toast.makeText(mContext, "请确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!againPassword.equals(newPassword)) {
            Toast.makeText(mContext, "输入密码不一致，请再次输入！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 发送请求，手机号，验证码，新密码
        showLoading("");
        // Each callback posts its view and dialog work through runOnUiThread before touching any
        // UI.
        BaseRequestDataThreadPool.getInstance().resetPassword(phone,code,newPassword, new OnHttpRequestListener() {
            @Override
            public void onNext(final ResultWebServiceModel response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply can arrive and still report failure. In that case the server's message
                // is shown, while onError shows a fixed network text.
                if (response.isSuccess()) {
                    // 修改成功
                    // 弹框，点击确认跳转到登录页面。
                    Logger.e("修改成功");

                    showOneChooseDialog("修改成功", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login screen below is brought back (or started) and this
                            // screen finished.
                            Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    // 修改失败，提示失败原因
                    showError("修改失败" + response.getMessage());
                }
            }
        });
            }

            @Override
            public void onError(ResultWebServiceModel error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError("网络异常");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The phone number is checked before every request. A code is requested on each tap until
        // the countdown disables the label.
        String phone = edtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "请先输入登录手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        BaseRequestDataThreadPool.getInstance().seedCode(phone, new OnHttpRequestListener() {
            @Override
            public void onNext(final ResultWebServiceModel response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            //发送成功，显示倒数，（防重复点击）
                            if (!isRunning){
                                tvSeedCode.setClickable(false);
                                countDownTimer.start();
                            }
                        }else {
                            //发送失败，提示！
                            showError("获取验证码失败，"+response.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(ResultWebServiceModel error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError("发送验证码失败");
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops any pending tick from writing to tvSeedCode after the
        // screen is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
