/*
 * Shows a splash image that fades in and then zooms, and when the zoom ends decides where the user
 * goes. With a stored username and password it logs in over HTTP, saves the login reply, then
 * fetches the menu and opens the home screen. With no stored credentials, or when any of those
 * steps fails, it opens the login screen instead. Control runs from getStartView through the
 * zoom's end listener to httpLogin and then getMenu; each request runs on the io scheduler and
 * delivers on the main thread. Each of these exit paths starts the next screen and then finishes
 * this activity.
 */
package com.dalteto.xccs.platform.live.module.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalteto.xccs.platform.live.BuildConfig;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.api.FunctionAPI;
import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.model.RequestLogin;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.utils.FileUtils;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.widget.ToastHelper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 开始
 */
public class StartActivity extends BaseActivity{

  public static final int START_ONCE = 0;
  public static final int START_EVERY_DAY = 1;
  public static final int START_APPLICATION = 2;

  @Override
  protected int getLayout() {
    return R.layout.ac_start;
  }

  @Override
  protected void initEventAndData() {
    // The start view is placed full screen inside fl_start. getStartView() builds a new ImageView
    // and starts its animations, so it is called once.
    View startView = getStartView();
    if (startView != null) {
      startView.setLayoutParams(
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      ((FrameLayout) findViewById(R.id.fl_start)).addView(startView);
    }
  }

  @Override
  protected void agreePermission() {

  }

  /**
   * Builds the splash view and chains two animations: a 1000 ms fade from 0.2 to full opacity,
   * whose end starts a 500 ms zoom. Navigation is started only by the zoom's end listener, so it
   * follows about 1.5 s of animation.
   */
  protected View getStartView() {
    ImageView iv = new ImageView(this);
    // When the isXCCS flag is true, no image is assigned here and the view animates with no
    // drawable.
    boolean isXCCS = getResources().getBoolean(R.bool.isXCCS);
    if (!isXCCS) {
      // 非客户定制版：存在已下载的启动图片则使用，否则使用本地图片
      File file = new File(FileUtils.getDownloadDir(mContext).getPath() + "/" + BuildConfig.ETAG_StartLogo + ".png");
      if (file != null && file.exists()) {
        Drawable mDrawable = Drawable.createFromPath(FileUtils.getDownloadDir(mContext).getPath() + "/" + BuildConfig.ETAG_StartLogo + ".png");
        iv.setImageDrawable(mDrawable);
      } else {
        iv.setImageResource(R.drawable.startimage);
      }

    }
    // FIT_XY stretches the image to fill the view in both directions, ignoring its aspect ratio.
    iv.setScaleType(ImageView.ScaleType.FIT_XY);

    AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
    animation.setDuration(1000);
    // The zoom goes from 1.0 to 1.1 on both axes around the view's centre (pivot 0.5 relative to
    // itself), a 10% enlargement.
    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(500);
    // Fill-after keeps the 1.1 scale once the zoom ends, so the image does not snap back while the
    // login request runs.
    scaleAnimation.setFillAfter(true);
    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      // Both stored values must be non-empty to try the automatic login. Calling finish() after
      // starting LoginActivity takes the splash off the back stack, so Back from the login page
      // does not return here.
      @Override
      public void onAnimationEnd(Animation animation) {
        // 已保存账号密码则自动登录，否则进入登录页
        if (!TextUtils.isEmpty(UserService.getInstance().getUsername(StartActivity.this))
            && !TextUtils.isEmpty(UserService.getInstance().getPassword(StartActivity.this))) {
          httpLogin(UserService.getInstance().getUsername(StartActivity.this), UserService.getInstance().getPassword(StartActivity.this));
        } else {
          startActivity(new Intent(StartActivity.this, LoginActivity.class));
          finish();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      // The fade's end hands the view over to the zoom, which is what chains the two animations
      // one after the other.
      @Override
      public void onAnimationEnd(Animation animation) {
        iv.setAnimation(scaleAnimation);
        scaleAnimation.start();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    iv.setAnimation(animation);
    animation.start();
    return iv;
  }

  /**
   * 获取菜单
   */
  public void getMenu() {
    // Reached only after a successful login. The map step follows observeOn, so Gson decodes the
    // data string into a list of Menu on the main thread. A decoding exception goes to onError,
    // which opens the login page like a network failure.
    RetrofitClient.createService(FunctionAPI.class).getMenu()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<HttpResponse, List<Menu>>() {
          @Override
          public List<Menu> call(HttpResponse httpResponse) {
            String menujson = httpResponse.getData();
            List<Menu> menuList = new Gson().fromJson(menujson, new TypeToken<List<Menu>>() {
            }.getType());
            return menuList;
          }
        })
        .subscribe(new Subscriber<List<Menu>>() {

          @Override
          public void onStart() {
            super.onStart();
            // The loading dialog is shown when the subscription starts, and both onError and
            // onNext close it.
            String tip = getResources().getString(R.string.tip_data_loading);
            showLoading(tip);
          }

          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            closeDialog();
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
            finish();
          }

          @Override
          public void onNext(List<Menu> menus) {
            closeDialog();
            // The parsed menu list is handed to HomeActivity, and then the splash is finished.
            HomeActivity.goHomeActivity(StartActivity.this, menus);
            finish();
          }
        });
  }


  /**
   * Builds the login request from UserService. When the request has an empty message push id, true
   * is committed under "JP_ID_ISNULL" in shared preferences before the request is sent.
   */
  private void httpLogin(final String account, final String pwd) {
    RequestLogin requestLogin = UserService.getInstance().getUserLogin(account, pwd);
    if (TextUtils.isEmpty(requestLogin.getMessagePushID())) {
      SPUtils.putCommit(this, "JP_ID_ISNULL", true);
    }
    RetrofitClient.createService(UserAPI.class).login(requestLogin)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<HttpResponse>() {

          @Override
          public void onStart() {
            String tip = getResources().getString(R.string.tip_login_ing);
            showLoading(tip);
            super.onStart();
          }

          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // The login page is opened on failure and this activity is finished.
            closeDialog();
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
            // The failure message is attached to this activity's decor view after the login page
            // has been started and before this activity finishes.
            ToastHelper.checkHttpException(mContext, e, getWindow().getDecorView());
            finish();
          }

          @Override
          public void onNext(HttpResponse httpResponse) {
              closeDialog();
            // JPush push delivery is resumed as soon as a login response arrives, before its data
            // is parsed.
            JPushInterface.resumePush(StartActivity.this);
            try {
              JSONObject json = new JSONObject(httpResponse.getData());
              // Login data is saved before getMenu(), so the menu request starts after it is
              // stored. If the data is not JSON, a snackbar is shown and the login page opened.
              UserService.getInstance().saveLoginBack(account, pwd, json);
              getMenu();
            } catch (JSONException e) {
              ToastHelper.showShabarShort(getWindow().getDecorView(), getResources().getString(R.string.http_data_error));
              startActivity(new Intent(StartActivity.this, LoginActivity.class));
              finish();
            }
          }
        });

  }
}
