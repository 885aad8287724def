/*
 * Hosts a single settings page chosen by a type string from the launching intent. switchFragment
 * maps that type to a toolbar title and a cached fragment, then hands the fragment to the
 * inherited container-based overload. Back finishes the activity when exactly one back-stack entry
 * remains; otherwise it pops an entry, first restoring the About title when the page being left is
 * one of the two content pages.
 */
package com.dalteto.xccs.platform.live.module.center;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.base.BaseFragment;

public class SettingTypeActivity extends BaseActivity {

    public static final String SETTING_TYPE_EXTRA = "SETTING_TYPE_EXTRA";
    Toolbar toolbar;
    /**
     * Read once from the intent in initEventAndData and then passed to switchFragment.
     */
    String TYPE;

    /**
     * One cached instance per type, so switching to the same type again reuses that fragment
     * instead of creating a new one.
     */
    NotifyFragment notifyFragment;
    AboutFragment aboutFragment;
    AboutContentFragment aboutContentFragment1, aboutContentFragment2;

    @Override
    protected int getLayout() {
        return R.layout.view_toolbar_framelayout;
    }

    @Override
    protected void initEventAndData() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TYPE = getIntent().getStringExtra(SETTING_TYPE_EXTRA);
        switchFragment(TYPE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Accepts NOTIFY, ABOUT, ABOUT_IFCA and ABOUT_LOG; any other value sends a null fragment to
     * the two-argument overload.
     */
    public void switchFragment(String TYPE) {
        BaseFragment fragment;
        if (TYPE.equals("NOTIFY")) {
            toolbar.setTitle(getResources().getString(R.string.notify_set));
            NotifyFragment fm = notifyFragment == null ? NotifyFragment.newInstance() : notifyFragment;
            notifyFragment = fm;
            fragment = fm;
        } else if (TYPE.equals("ABOUT")) {
            toolbar.setTitle(getResources().getString(R.string.about));
            AboutFragment fm = aboutFragment == null ? AboutFragment.newInstance() : aboutFragment;
            aboutFragment = fm;
            fragment = fm;
        } else if (TYPE.equals("ABOUT_IFCA")) {
            toolbar.setTitle(getResources().getString(R.string.aboutifca));
            // IFCA and LOG content pages are the same class with different arguments, so each
            // variant is cached in its own field.
            AboutContentFragment fm = aboutContentFragment1 == null ? (AboutContentFragment) AboutContentFragment.newInstance(AboutContentFragment.IFCA) : aboutContentFragment1;
            aboutContentFragment1 = fm;
            fragment = fm;
        } else if (TYPE.equals("ABOUT_LOG")) {
            toolbar.setTitle(getResources().getString(R.string.updatelog));
            AboutContentFragment fm = aboutContentFragment2 == null ? (AboutContentFragment) AboutContentFragment.newInstance(AboutContentFragment.LOG) : aboutContentFragment2;
            aboutContentFragment2 = fm;
            fragment = fm;
        } else {
            fragment = null;
        }
        switchFragment(R.id.fl_common, fragment);
    }

    @Override
    public void onBackPressed() {
        // Exactly one entry means the first page is showing, so Back closes the activity instead
        // of popping it to an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            // Leaving a content page resets the title to About before popping.
            if (mTempFragment == aboutContentFragment1 || mTempFragment == aboutContentFragment2) {
                toolbar.setTitle(getResources().getString(R.string.about));
            }
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void agreePermission() {

    }
}
