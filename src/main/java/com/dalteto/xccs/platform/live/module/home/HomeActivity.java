/*
 * Home screen with three bottom tabs over one container: a menu-function grid, the message types
 * and the personal center. goHomeActivity passes the menu list as a serializable extra,
 * initEventAndData reads it once, and FunctionFragment reads it back from the hosting activity to
 * fill its grid. Tabs swap fragments into fl_home through switchFragment, creating the message and
 * center fragments on first selection and reusing them afterwards. Tapping a grid item calls
 * openFunction, which puts a web page for that menu into the same container.
 */
package com.dalteto.xccs.platform.live.module.home;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalteto.xccs.platform.live.BuildConfig;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.adapter.FunctionAdapter;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.base.BaseApplication;
import com.dalteto.xccs.platform.live.base.BaseFragment;
import com.dalteto.xccs.platform.live.base.Constant;
import com.dalteto.xccs.platform.live.model.Menu;
import com.dalteto.xccs.platform.live.module.center.CenterFragment;
import com.dalteto.xccs.platform.live.module.message.MessageTypeFragment;
import com.dalteto.xccs.platform.live.module.webview.WebViewFragment;
import com.dalteto.xccs.platform.live.service.UserService;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Home: bottom tabs for the menu functions, the messages and the personal center, shown in one
 * content area. A tapped function opens its page there.
 */
public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    public static final String MENUS_EXTRA = "MENUS";

    List<Menu> menus;
    private FunctionFragment functionFragment;
    private MessageTypeFragment messageTypeFragment;
    private CenterFragment centerFragment;

    public static void goHomeActivity(Context context, List<Menu> menus) {
        Intent intent = new Intent(context, HomeActivity.class);
        // The list is copied into an ArrayList so that the extra is Serializable whatever List was
        // passed, and null becomes an empty list so the grid never receives null.
        intent.putExtra(MENUS_EXTRA, (Serializable) (menus == null ? new ArrayList<Menu>() : new ArrayList<>(menus)));
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.ac_home;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initEventAndData() {
        menus = (List<Menu>) getIntent().getSerializableExtra(MENUS_EXTRA);
        TabLayout tabs = (TabLayout) findViewById(R.id.tab_home);
        tabs.addTab(tabs.newTab().setText(R.string.home));
        tabs.addTab(tabs.newTab().setText(R.string.my_news));
        tabs.addTab(tabs.newTab().setText(R.string.mine));
        // The listener is added after the three tabs, so adding them raises no onTabSelected; the
        // first fragment is shown directly below instead.
        tabs.addOnTabSelectedListener(this);
        functionFragment = new FunctionFragment();
        switchFragment(R.id.fl_home, functionFragment);
        // Fetched for the next start: the splash and login screens show these files.
        UserService.getInstance().downloadLogo(this, Constant.ADDRESS.StartLogo, BuildConfig.ETAG_StartLogo + ".png", BuildConfig.ETAG_StartLogo);
        UserService.getInstance().downloadLogo(this, Constant.ADDRESS.LoginLogo, BuildConfig.ETAG_LoginLogo + ".png", BuildConfig.ETAG_LoginLogo);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the order the tabs were added: 0 is the grid, 1 the messages, and any
        // other position the center.
        if (tab.getPosition() == 0) {
            switchFragment(R.id.fl_home, functionFragment);
        } else if (tab.getPosition() == 1) {
            // Created once and kept in the field, so returning to this tab shows the same
            // instance.
            messageTypeFragment = messageTypeFragment == null ? MessageTypeFragment.newInstance() : messageTypeFragment;
            switchFragment(R.id.fl_home, messageTypeFragment);
        } else {
            centerFragment = centerFragment == null ? (CenterFragment) CenterFragment.newInstance() : centerFragment;
            switchFragment(R.id.fl_home, centerFragment);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the home tab after a function page was opened puts the grid back, because
        // the web page replaced it in the container.
        onTabSelected(tab);
    }

    void openFunction(Menu menu) {
        // A new web fragment is made on each tap for the address resolved from the menu's url; it
        // is not kept in a field, so switching tabs drops it.
        switchFragment(R.id.fl_home, WebViewFragment.newInstance(BaseApplication.getAddress(menu.getUrl())));
    }

    @Override
    protected void agreePermission() {
    }

    /**
     * The 首页 tab: the menu functions as a grid.
     */
    public static class FunctionFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener<Menu> {

        @Override
        protected int getLayout() {
            return R.layout.fm_function;
        }

        @Override
        protected void initView(View view) {
        }

        @Override
        protected void initData() {
            RecyclerView grid = (RecyclerView) mRootView.findViewById(R.id.rv_function);
            // Four columns per row.
            grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
            // Menus are read from the host activity, so this fragment works only inside
            // HomeActivity, whose context it casts to.
            FunctionAdapter adapter = new FunctionAdapter(getContext(), ((HomeActivity) getContext()).menus);
            adapter.setOnItemClickListener(this);
            grid.setAdapter(adapter);
        }

        @Override
        public void onItemClick(View view, int position, Menu model) {
            ((HomeActivity) getContext()).openFunction(model);
        }

        @Override
        public void onItemLongClick(View view, int position, Menu model) {
        }
    }
}
