/*
 * Menu of two cards: tapping one asks the hosting SettingTypeActivity to show the matching content
 * screen by passing the key "ABOUT_IFCA" or "ABOUT_LOG" to switchFragment.
 */
package com.dalteto.xccs.platform.live.module.center;

import android.support.v7.widget.CardView;
import android.view.View;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected void initView(View view) {
        CardView cd_aboutIFCA = (CardView) view.findViewById(R.id.cd_aboutIFCA);
        // Casting getContext() means this only works when the host is a SettingTypeActivity; any
        // other host throws ClassCastException on tap.
        cd_aboutIFCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingTypeActivity) getContext()).switchFragment("ABOUT_IFCA");
            }
        });


        CardView cd_log = (CardView) view.findViewById(R.id.cd_log);
        cd_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingTypeActivity) getContext()).switchFragment("ABOUT_LOG");
            }
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.fm_about;
    }


}
