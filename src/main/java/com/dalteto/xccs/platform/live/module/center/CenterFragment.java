/*
 * Runs the user center screen, which shows a welcome line built from the stored display name and
 * the installed version name. Tapping a row routes notification and about settings to
 * SettingTypeActivity as a type string, or checks for an update through the pgyersdk update
 * manager and offers a download dialog. Logout asks for confirmation, calls the server's logout,
 * then clears stored credentials, stops push and returns to the login screen. Server success and
 * failure end in the same local cleanup and differ only in the message shown.
 */
package com.dalteto.xccs.platform.live.module.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.api.UserAPI;
import com.dalteto.xccs.platform.live.base.BaseFragment;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.model.VersionPackage;
import com.dalteto.xccs.platform.live.module.home.HomeActivity;
import com.dalteto.xccs.platform.live.module.login.LoginActivity;
import com.dalteto.xccs.platform.live.service.AppDownloadManager;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.utils.SPUtils;
import com.dalteto.xccs.platform.live.utils.Utils;
import com.dalteto.xccs.platform.live.widget.CustomDialog;
import com.dalteto.xccs.platform.live.widget.ToastHelper;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The host must be a HomeActivity, because the update, logout and loading paths cast getContext()
 * to it.
 */
public class CenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in initView; tvVersion and toolbar are filled in initData and tvUsername in onResume.
     */
    TextView tvUsername, tvVersion;
    Toolbar toolbar;

    public static Fragment newInstance() {
        return new CenterFragment();
    }

    /**
     * All four rows share this fragment as their click listener, and onClick tells them apart by
     * view id.
     */
    @Override
    protected void initView(View view) {
        tvUsername = (TextView) view.findViewById(R.id.tv_username);
        tvVersion = (TextView) view.findViewById(R.id.tv_version);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView tvNotify = (TextView) view.findViewById(R.id.tv_notify);
        TextView tvUpdate = (TextView) view.findViewById(R.id.tv_update);
        TextView tvAbout = (TextView) view.findViewById(R.id.tv_about);
        TextView btnLogout = (TextView) view.findViewById(R.id.btn_logout);
        tvNotify.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbar.setTitle(getResources().getString(R.string.center));
        toolbar.setNavigationIcon(null);
        // String.replace swaps every "0" in the template for the version name, so a template of
        // "Version 0" with version "2.1" becomes "Version 2.1"; any other zero in the template
        // would be replaced too.
        String cv = getResources().getString(R.string.currentVersion).replace("0", Utils.getVersionName(getContext()));
        tvVersion.setText(cv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here instead of in initData so the name is read from storage again each time the
        // screen returns to the foreground.
        tvUsername.setText(getResources().getString(R.string.welcome).replace("0", SPUtils.getString(getContext(), "DISPLAYNAME")));
    }


    @Override
    protected int getLayout() {
        return R.layout.fm_center;
    }

    /**
     * A private overload that is separate from Fragment.startActivity(Intent) used in the logout
     * callback. The type string becomes the extra that SettingTypeActivity.switchFragment matches
     * on.
     */
    private void startActivity(String settingType) {
        Intent intent = new Intent(getContext(), SettingTypeActivity.class);
        intent.putExtra(SettingTypeActivity.SETTING_TYPE_EXTRA, settingType);
        getActivity().startActivity(intent);
    }

    /**
     * Picks the error or success message, then defers all cleanup to the snackbar's dismissal
     * callback, so the user sees the message before leaving the screen.
     */
    public void tologout(boolean iserror) {
        Snackbar shakbar;

        if (iserror) {
            shakbar = ToastHelper.getShakbar(mRootView, getResources().getString(R.string.tip_logout_error));
        } else {
            shakbar = ToastHelper.getShakbar(mRootView, getResources().getString(R.string.tip_logout_success));
        }
        shakbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Removes the stored password, token and display name, and clears the in-memory
                // token, so the next launch cannot reuse the old session.
                SPUtils.remove(getContext(), "PASSWORD");
                SPUtils.remove(getContext(), "ifca_token");
                SPUtils.remove(getContext(), "DISPLAYNAME");
                UserService.getInstance().clearToken("");
                // Stops push so this device gets no notifications after logout.
                JPushInterface.stopPush(getContext());
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // CLEAR_TOP, followed by finishing the host activity, keeps Back from returning to
                // the logged-out home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_notify:
                startActivity("NOTIFY");
                break;
            case R.id.tv_update:
                // Each callback unregisters first, so one tap yields at most one result from this
                // listener.
                PgyUpdateManager.register(((HomeActivity) getContext()), "com.pgyersdk.provider", new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(final String s) {
                        PgyUpdateManager.unregister();
                        final VersionPackage vp = new VersionPackage();
                        try {
                            // Expects a "data" object holding all four keys; if any key is
                            // missing, a JSONException skips the dialog and only prints the trace.
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject data = jsonObject.getJSONObject("data");
                            vp.downloadURL = data.getString("downloadURL");
                            vp.versionCode = data.getInt("versionCode");
                            vp.versionName = data.getString("versionName");
                            vp.releaseNote = data.getString("releaseNote");

                            // Only a strictly higher remote code opens a dialog: remote 12 against
                            // installed 12 shows nothing at all, not even the "latest version"
                            // message sent by onNoUpdateAvailable.
                            if (vp.versionCode > Utils.getVersionCode(getContext())) {
                                CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                                // A release note containing the forced-update marker makes the
                                // dialog impossible to dismiss by tapping outside and gives it no
                                // negative button, so downloading is the only choice offered.
                                if (vp.releaseNote.contains("强制更新")) {
                                    builder.setIsCanceledOutside(false);
                                    builder.setMessage("发现新版本" + vp.versionName + "\n此版本为强制更新版本\n请下载安装后再使用！");
                                } else {
                                    builder.setMessage("发现新版本" + vp.versionName + "\n" + "是否下载?");
                                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                                builder.setTitle(getString(R.string.tip_update)).setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The id returned by the download manager is stored under
                                        // "download_id" in shared preferences.
                                        long id = AppDownloadManager.getInstance().download(getContext(), vp.downloadURL);
                                        SPUtils.putApply(getContext(), "download_id", id);
                                    }
                                }).setContentView(0).create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                        PgyUpdateManager.unregister();
                        ((HomeActivity) getContext()).showUpdate("目前为最新版本");
                    }
                });
                break;
            case R.id.tv_about:
                startActivity("ABOUT");
                break;
            case R.id.btn_logout:
                ((HomeActivity) getContext()).showDoubleButOneDialog(getResources().getString(R.string.tip_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request runs on the io scheduler and the callbacks on the main
                        // thread, so the dialog and snackbar calls happen on the UI thread.
                        RetrofitClient.createService(UserAPI.class).logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<HttpResponse>() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        ((HomeActivity) getContext()).showLoading(getResources().getString(R.string.tip_logout_ing));
                                    }

                                    @Override
                                    public void onCompleted() {
                                        // Completion only releases the subscription; the UI work
                                        // has already been done in onNext.
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        unsubscribe();
                                        ((HomeActivity) getContext()).closeDialog();
                                        // A failed server logout still logs out locally, only with
                                        // the error message.
                                        tologout(true);
                                    }

                                    @Override
                                    public void onNext(HttpResponse response) {
                                        ((HomeActivity) getContext()).closeDialog();
                                        tologout(false);
                                    }
                                });

                    }
                });
                break;
        }
    }


}
