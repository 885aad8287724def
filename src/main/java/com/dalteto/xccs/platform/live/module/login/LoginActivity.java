/*
 * Drives the sign-in screen: it binds the form, picks logo images by build flavor or a downloaded
 * file, and restores the last username from SPUtils. The IME Done action and the login button both
 * lead to attemptLogin, either directly or, on API 23 and up, through requestMorePermission, while
 * the agreePermission hook also calls attemptLogin. attemptLogin validates the fields and hands
 * them to httpLogin, whose successful reply stores the session through UserService and then starts
 * getMenu. The parsed menu list goes to HomeActivity and this screen finishes. isAllowLogin is the
 * one piece of state shared between the protocol checkbox and attemptLogin.
 */
package com.dalteto.xccs.platform.live.module.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalteto.xccs.platform.live.BuildConfig;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.api.FunctionAPI;
import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.module.webview.MyWebView;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.utils.FileUtils;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.Utils;
import com.dalteto.xccs.platform.live.widget.ToastHelper;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    EditText mEditUsername;
    EditText mEditPassword;
    Button mBtnLogin;
    ScrollView mScrollViewLogin;
    ImageView ivLogo, ivAddressSet, ivCompanyLogo;
    /**
     * Checked first in attemptLogin. It starts true, so only the letai flavor can ever block a
     * login, because only that flavor shows the protocol checkbox that writes this field.
     */
    private boolean isAllowLogin = true;




    /**
     * Base-class hook that runs the same attemptLogin that devices below API 23 call directly from
     * the two triggers.
     */
    @Override
    protected void agreePermission() {
        attemptLogin();
    }

    @Override
    protected int getLayout() {
        return R.layout.ac_login;
    }

    @Override
    protected void  initEventAndData() {

        // initIds must run first, because every view field used below is null until it is bound.
        // It also sets the flavor resource images, which the downloaded logo may then replace.
        initIds();
        //配置地址入口
        if(BaseApplication.OpenAddressSet){
            ivAddressSet.setVisibility(View.VISIBLE);
        }
        // A logo saved earlier in the download directory as ETAG_LoginLogo plus ".png" takes
        // priority over the resource images set in initIds whenever that file exists.
        File file = new File(FileUtils.getDownloadDir(mContext).getPath() + "/" + BuildConfig.ETAG_LoginLogo + ".png");
        if(file != null && file.exists()){
            ivLogo.setImageDrawable(Drawable.createFromPath(FileUtils.getDownloadDir(mContext).getPath() + "/" + BuildConfig.ETAG_LoginLogo + ".png"));
            // In the letai flavor the same downloaded image also fills the company logo view.
            if(BuildConfig.FLAVOR.contains("letai")) {
                ivCompanyLogo.setImageDrawable(Drawable.createFromPath(FileUtils.getDownloadDir(mContext).getPath() + "/" + BuildConfig.ETAG_LoginLogo + ".png"));
            }
        }

        // 载入缓存中的用户名
        mEditUsername.setText((String) SPUtils.get(this, "USERNAME", ""));

        // 点击键盘中的确认监听
        RxTextView.editorActions(mEditPassword, new Func1<Integer, Boolean>() {
            // Only IME_ACTION_DONE from the password field passes this filter; Next, Go and other
            // editor actions never start a login.
            @Override
            public Boolean call(Integer integer) {
                return integer == EditorInfo.IME_ACTION_DONE;
            }
        }).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    // throttleFirst lets the first event through and drops any others for 500 ms.
                    // Done pressed at 0 ms and again at 300 ms logs in once, but a press at 600 ms
                    // goes through. The keyboard is closed before the login path starts.
                    @Override
                    public void call(Integer integer) {
                        Utils.closeKeybord( LoginActivity.this,mEditPassword);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestMorePermission();
                        } else {
                            attemptLogin();
                        }
                    }
                });

        // 点击按钮登陆的监听
        RxView.clicks(mBtnLogin).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    // The same 500 ms throttle keeps a double tap from sending two login requests,
                    // and the version check matches the one in the Done handler.
                    @Override
                    public void call(Void aVoid) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestMorePermission();
                        } else {
                            attemptLogin();
                        }
                    }
                });
    }

    /**
     * Binds views and applies flavor tweaks: isXCCS moves the company logo and swaps both logos,
     * jhzy swaps the main logo, and letai shows the protocol row and the reset-password link and
     * wires their listeners. The jhzy check runs after the xccs one, so a build that matches both
     * ends up with the jhzy main logo.
     */
    private void initIds() {
        mEditUsername = (EditText) findViewById(R.id.edit_username);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mScrollViewLogin = (ScrollView) findViewById(R.id.scroll_login_form);
        ivLogo = (ImageView) findViewById(R.id.logo_login);
        ivAddressSet = (ImageView) findViewById(R.id.login_set);
        ivCompanyLogo = (ImageView) findViewById(R.id.iv_company_logo);
        if (getResources().getBoolean(R.bool.isXCCS)) {
            setCompanyLogo();
            ivLogo.setImageResource(R.drawable.logo_login_bottom_xccs);
            ivCompanyLogo.setImageResource(R.drawable.logo_login_bottom_xccs);
        }
        if (BuildConfig.FLAVOR.contains("jhzy")) {
            ivLogo.setImageResource(R.drawable.logo_login_gzjh);
        }

        if (BuildConfig.FLAVOR.contains("letai")) {
            findViewById(R.id.ray_login_protocol).setVisibility(View.VISIBLE);


            CheckBox cbLoginProtocol = (CheckBox) findViewById(R.id.cb_login_protocol);
            cbLoginProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the agreement blocks every later attemptLogin until it is checked
                    // again.
                    isAllowLogin = isChecked;
                }
            });

            TextView tvLoginProtocol = (TextView)findViewById(R.id.tv_login_protocol);
            tvLoginProtocol.setOnClickListener(this);

            TextView tvResetPassword = (TextView) findViewById(R.id.tv_login_reset_password);
            tvResetPassword.setVisibility(View.VISIBLE);
            tvResetPassword.setOnClickListener(this);
        }


    }

    /**
     * 开始登陆
     */
    private void attemptLogin() {
        // The agreement check comes before field validation, so a blocked user sees only the
        // snackbar and no field errors.
        if (!isAllowLogin) {
            ToastHelper.showShabarShort(mScrollViewLogin, "请同意平台使用协议");
            return;
        }

        // Reset errors.
        mEditUsername.setError(null);
        mEditPassword.setError(null);

        // Store values at the time of the login attempt.
        String username = mEditUsername.getText().toString().trim();
        // Both values are trimmed, so a field holding only spaces counts as empty, and leading or
        // trailing spaces never reach the server.
        String password = mEditPassword.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;


        // Only the first failing field is flagged. If both fields are empty, the username gets the
        // error and focus, and the password field is left alone until the next attempt.
        if (TextUtils.isEmpty(username)) {
            mEditUsername.setError(getResources().getString(R.string.tip_empty_username));
            focusView = mEditUsername;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mEditPassword.setError(getResources().getString(R.string.tip_empty_password));
            focusView = mEditPassword;
            cancel = true;
        } else {
            cancel = false;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            httpLogin(username, password);
        }

    }

    /**
     * 发送登陆请求
     *
     * @param username
     * @param password
     */
    private void httpLogin(final String username, final String password) {
        // UserService builds the request body. If it has no push ID, JP_ID_ISNULL is committed to
        // preferences before the call is sent.
        RequestLogin requestLogin = UserService.getInstance().getUserLogin(username, password);

        if (TextUtils.isEmpty(requestLogin.getMessagePushID())) {
            SPUtils.putCommit(this, "JP_ID_ISNULL",true);
        }

        // The request runs on the IO scheduler and its callbacks on the main thread, so the dialog
        // and snackbar calls below run on the UI thread.
        RetrofitClient.createService(UserAPI.class)
                .login(requestLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse>() {
                    @Override
                    public void onStart() {
                        showLoading(getResources().getString(R.string.tip_login_ing));
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        closeDialog();
                        // Uses a generic string when the exception has no message, so showError is
                        // never given null.
                        showError(e.getMessage() != null ? e.getMessage() : getString(R.string.http_unknown_error));
                    }

                    @Override
                    public void onNext(HttpResponse httpResponse) {
                        closeDialog();
                        // Push is resumed as soon as a reply arrives and before its data is
                        // parsed, so it resumes even if the parse below fails.
                        JPushInterface.resumePush(LoginActivity.this);
                        try {
                            // The data field must be a JSON object. The credentials and reply are
                            // saved before getMenu starts, so the menu request runs only after the
                            // session is stored. If the parse fails, a data-error snackbar shows
                            // and no menu request is made.
                            JSONObject obj = new JSONObject(httpResponse.getData());
                            UserService.getInstance().saveLoginBack(username, password, obj);
                            getMenu();

                        } catch (JSONException e) {
                            ToastHelper.showShabarShort(mScrollViewLogin, LoginActivity.this.getResources().getString(R.string.http_data_error));
                        }
                    }
                });
    }

    /**
     * 拉取菜单数据
     */
    private void getMenu() {
        RetrofitClient.createService(FunctionAPI.class)
                .getMenu()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResponse, List<Menu>>() {
                    @Override
                    public List<Menu> call(HttpResponse httpResponse) {
                        Gson gson = new Gson();
                        List<Menu> lists = gson.fromJson(httpResponse.getData(),
                                new TypeToken<List<Menu>>() {
                                }.getType());
                        return lists;
                    }
                })
                .subscribe(new Subscriber<List<Menu>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading(getResources().getString(R.string.tip_data_loading));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        closeDialog();
                        // Unlike the login call, errors here go through
                        // ToastHelper.checkHttpException, and the user stays on the login screen.
                        ToastHelper.checkHttpException(mContext, e, mScrollViewLogin);
                    }

                    @Override
                    public void onNext(List<Menu> lists) {
                        closeDialog();
                        // The menu list is passed to HomeActivity and this instance finishes, so
                        // Back from the home screen does not return to it.
                        HomeActivity.goHomeActivity(LoginActivity.this, lists);
                        LoginActivity.this.finish();
                    }
                });
    }

    /**
     * Places the company logo at 120 by 50 in the bottom-right corner, with a right margin of 26
     * and a bottom margin of 20; these LayoutParams values are raw pixels. The view's params are
     * replaced outright, so the logo view must sit inside a RelativeLayout for them to apply.
     */
    public void setCompanyLogo() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(120, 50);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, 26, 20);
        ivCompanyLogo.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Both targets are wired only in the letai flavor. Any other view id falls through and
        // nothing is started.
        switch (v.getId()) {
            case R.id.tv_login_protocol:
                // The protocol page opens in MyWebView, with its address passed in the TAG_URL
                // extra.
                intent = new Intent(this, MyWebView.class);
                intent.putExtra(MyWebView.TAG_URL, "http://s-test.example/UseProtocol.html");
                if (intent != null) {
                    startActivity(intent);
                }
                break;

            case R.id.tv_login_reset_password:
                intent = new Intent(this, ResetPasswordActivity.class);
                if (intent != null) {
                    startActivity(intent);
                }
                break;
        }


    }
}
