/*
 * Binds an on/off switch to the push SDK: turning the switch on stops push and turning it off
 * resumes push. Before each call it checks whether push is already stopped, so the SDK is only
 * called when the state would actually change.
 */
package com.dalteto.xccs.platform.live.module.center;

import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BaseFragment;
import com.sevenheaven.iosswitch.ShSwitchView;

public class NotifyFragment extends BaseFragment {

    ShSwitchView switchview;

    @Override
    protected void initView(View view) {
        switchview = (ShSwitchView)view.findViewById(R.id.switchview);
    }

    @Override
    protected void initData() {
        switchview.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    if (!JPushInterface.isPushStopped(getContext())) {
                        JPushInterface.stopPush(getContext());
                    }
                } else {
                    if (JPushInterface.isPushStopped(getContext())) {
                        JPushInterface.resumePush(getContext());
                    }
                }
            }
        });
    }

    public static NotifyFragment newInstance() {
        return new NotifyFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fm_notify;
    }

}
