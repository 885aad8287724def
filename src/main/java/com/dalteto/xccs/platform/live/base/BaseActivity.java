/*
 * Base screen for activities. onCreate passes the activity to AppManager.addActivity, sets the
 * layout from getLayout, tints the status bar and then calls initEventAndData. onDestroy
 * unsubscribes, closes the dialog and calls AppManager.finishActivity. One CompositeSubscription
 * collects RxJava subscriptions for the activity's lifetime. One CustomDialog field is replaced by
 * every show method, so at most one of its dialogs is open. requestMorePermission asks for runtime
 * permissions, and agreePermission runs once they are granted, either straight away or from
 * onRequestPermissionsResult.
 */
package com.dalteto.xccs.platform.live.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.widget.CustomDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * mTempFragment holds the fragment that switchFragment last showed in the container.
     */
    protected Fragment mContent, mTempFragment; // fragment切换时使用
    /**
     * Set to this in onCreate before initEventAndData, so subclass setup and the permission
     * helpers can use it from then on.
     */
    protected Activity mContext;

    /**
     * Created lazily by getCompositeSubscription or addSubscription and unsubscribed in onDestroy.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * The one dialog this activity shows. showDialog dismisses any earlier one before replacing
     * it, and closeDialog and onDestroy dismiss and clear it.
     */
    CustomDialog dialog;

    /**
     * used to return a CompositeSubscription
     */
    public CompositeSubscription getCompositeSubscription() {
        // Created on first use and never reset, so callers get the same instance for the
        // activity's lifetime.
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }

        return this.mCompositeSubscription;
    }

    /**
     * add RxJava subscription
     *
     * @param s Subscription，为 null 时忽略
     */
    public void addSubscription(Subscription s) {
        // A null subscription is dropped rather than added.
        if (s == null) {
            return;
        }
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }

        this.mCompositeSubscription.add(s);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
        activity管理，添加到堆栈
         */
        AppManager.getAppManager().addActivity(this);

        /*
        指定setContentView(R.layout)使用的布局文件
         */
        setContentView(getLayout());

        /*
        状态栏着色
         */
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintResource(R.color.colorPrimaryDark);

        // mContext must be set before initEventAndData, because subclass setup and the permission
        // helpers read it.
        mContext = this;

        /*
        初始化事件和数据
         */
        initEventAndData();
        // Each lifecycle callback logs toString, which tells instances of the same class apart.
        Logger.d(toString());
    }

    /**
     * Layout resource given to setContentView in onCreate before initEventAndData runs, so its
     * views exist by then.
     */
    protected abstract int getLayout();

    /**
     * Subclass setup hook, called once at the end of onCreate after the layout is set and mContext
     * is assigned.
     */
    protected abstract void initEventAndData();

    /**
     * 切换fragment
     *
     * @param layout_content layout_content_id
     * @param to             目标fragment
     */
    protected void switchFragment(int layout_content, Fragment to) {
        // Shows to in the container and hides the current fragment; fragments are only hidden,
        // never removed. A first add of to goes on the back stack, while showing an already added
        // fragment does not. Example: with A shown, switching to B hides A and adds B with a back
        // stack entry; switching back to A hides B and shows A with no entry. Switching to the
        // current fragment does nothing.
        if (mTempFragment != null && !mTempFragment.isAdded()) {
            // Back popped its add: the fragment shown again is the current one.
            mTempFragment = getSupportFragmentManager().findFragmentById(layout_content);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (to != mTempFragment) {
            if (mTempFragment != null) {
                transaction.hide(mTempFragment);
            }
            if (!to.isAdded()) {
                // commitAllowingStateLoss lets the switch go through even after state has been
                // saved, at the cost of that change being lost if the activity is later restored.
                transaction.add(layout_content, to).addToBackStack(null).commitAllowingStateLoss();
            } else {
                transaction.show(to).commitAllowingStateLoss();
            }
            mTempFragment = to;
        }
    }

    /**
     * Installs toolbar as the action bar with an up arrow that calls onBackPressed. An empty or
     * null title leaves the toolbar's own title in place.
     */
    protected void setCommonBackToolBack(Toolbar toolbar, String title) {
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // iconNewsCount is a static shared with BaseApplication. On each resume of any activity, a
        // nonzero count removes the launcher badge and resets the count to 0.
        if (BaseApplication.iconNewsCount != 0) { //有极光推送消息，清除小红点
            ShortcutBadger.removeCount(mContext);
            BaseApplication.iconNewsCount = 0;
        }
        // JPush is told of each resume here and each pause in onPause.
        JPushInterface.onResume(this);
        Logger.d(toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        Logger.d(toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(toString());

        // Unsubscribes every collected subscription. An unsubscribed CompositeSubscription also
        // unsubscribes anything added to it afterwards.
        if (this.mCompositeSubscription != null) {
            this.mCompositeSubscription.unsubscribe();
        }

        // A showing dialog is dismissed so it does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        /*
        activity管理，从堆栈中移除
         */
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public String toString() {
        // Example: "MainActivity @1b2c3d", the class name plus the hash code in hex.
        return getClass().getSimpleName() + " @" + Integer.toHexString(hashCode());
    }

    /**
     * Error dialog with a single listener that does nothing extra on click.
     */
    public void showError(String message) {
        showOneChooseDialog(getResources().getString(R.string.tip_error), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void showUpdate(String message) {
        showOneChooseDialog(getResources().getString(R.string.tip_update), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void showError(String message, DialogInterface.OnClickListener onClickListener) {
        showOneChooseDialog(getResources().getString(R.string.tip_error), message, onClickListener);
    }

    public void showUpdate(String message, DialogInterface.OnClickListener onClickListener) {
        showOneChooseDialog(getResources().getString(R.string.tip_update), message, onClickListener);
    }

    /**
     * Opens the progress layout with the message "0". updateProgress then forwards values to it.
     */
    public void showProgress() {
        showDialog(getResources().getString(R.string.app_name), "0", null, null, R.layout.dialog_include_progress);
    }

    /**
     * Ignored when no dialog is showing. Whatever dialog is showing receives the value, not only
     * the progress one.
     */
    public void updateProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            dialog.updateProgress(progress);
        }
    }

    public void showLoading(String message) {
        showLoading(getResources().getString(R.string.app_name), message);
    }

    public void showLoading(String title, String message) {
        showDialog(title, message, null, null, R.layout.dialog_loading);
    }

    public void showOneDoneSelectDialog(String message) {
        showOneChooseDialog(getResources().getString(R.string.tip), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void showOneChooseDialog(String message, DialogInterface.OnClickListener onClickListener) {
        showOneChooseDialog(getResources().getString(R.string.tip), message, onClickListener);
    }

    /**
     * One-button form, which passes a null negative listener.
     */
    public void showOneChooseDialog(String title, String message, DialogInterface.OnClickListener onClickListener) {
        showDoubleChooseDialog(title, message, onClickListener, null);
    }

    /**
     * The caller's listener handles the positive button, and the negative button only dismisses
     * the dialog.
     */
    public void showDoubleButOneDialog(String message, DialogInterface.OnClickListener positiveButtonClickListener) {
        showDoubleChooseDialog(getResources().getString(R.string.tip), message, positiveButtonClickListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showDoubleChooseDialog(String message, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
        showDoubleChooseDialog(getResources().getString(R.string.tip), message, positiveButtonClickListener, negativeButtonClickListener);
    }

    public void showDoubleChooseDialog(String title, String message, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
        // Passes layout id 0, unlike the progress and loading forms, which pass their own layouts.
        showDialog(title, message, positiveButtonClickListener, negativeButtonClickListener, 0);
    }
    public void showDialog(String title, String message, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener, int layoutResId) {
        // Only one dialog is kept: an earlier one is dismissed if showing and dropped before the
        // new one is built.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new CustomDialog.Builder(BaseActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonClickListener)
                .setNegativeButton(negativeButtonClickListener)
                .setContentView(layoutResId)
                .create();
        dialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so a dialog that was built but is not showing stays
     * in the field.
     */
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected List<String> permissionList = new ArrayList<>();
    /**
     * Request code that ties the request made in requestMorePermission to the matching branch in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Labels of permissions for which addPermission returned false. The list is cleared only when
     * the result grants all the permissions it checks.
     */
    List<String> permissionNeeds = new ArrayList<>();

    /**
     * Collects the four permissions that are not yet granted into a local list. If none are
     * missing, agreePermission runs at once. If some are missing and at least one got a label, a
     * dialog explains the need and its positive button starts the request; otherwise the request
     * starts directly.
     */
    public void requestMorePermission() {
        // This local list, not the permissionList field, is the one captured by the dialog
        // listener.
        final List<String> permissionList = new ArrayList<>();
        if (!addPermission(permissionList, Manifest.permission.CAMERA)) {
            permissionNeeds.add("拍照权限");
        }
        if (!addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionNeeds.add("文件读写");
        }
        if (!addPermission(permissionList, Manifest.permission.READ_PHONE_STATE)) {
            permissionNeeds.add("获取手机状态");
        }
        if (!addPermission(permissionList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionNeeds.add("定位");
        }

        if (permissionList.size() > 0) {
            if (permissionNeeds.size() > 0) {
                showDoubleButOneDialog("运行该应用，需授权以下相关权限！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this.mContext, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(mContext, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            agreePermission();
        }
    }

    /**
     * Adds permission to the list when it is not granted. Returns false only when it is not
     * granted and no rationale should be shown, as on a first request or after the user chose not
     * to be asked again. A granted permission, or one with a rationale to show, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Each checked permission starts as granted, so one absent from the result, as
                // with an empty grantResults, counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < grantResults.length; i++) {
                    // Each reported result overwrites its default, matched by index into
                    // permissions.
                    perms.put(permissions[i], grantResults[i]);
                }
                // agreePermission runs only when storage, phone state and coarse location all end
                // up granted; otherwise only the toast is shown.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    permissionNeeds.clear();
                    agreePermission();
                } else {
                    // Permission Denied
                    Toast.makeText(mContext, "请授权应用运行的必要权限!", Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called once the needed permissions are granted, either directly from requestMorePermission
     * or from the result handler.
     */
    protected abstract void agreePermission();
}
