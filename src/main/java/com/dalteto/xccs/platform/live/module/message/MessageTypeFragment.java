/*
 * Hosts the message screen: two tabs, unread (type 0) and read (type 1), each a MessageFragment
 * paged by a ViewPager, with tab titles showing counts fetched from the server. initData must run
 * in order: the fragments are created before the adapter, the adapter before setupWithViewPager,
 * and only then do the tabs exist for getTabAt. The toolbar's edit item toggles edit mode on the
 * unread page only and is hidden while the read page is selected. A child fragment calls
 * clickEdit(true) back after marking messages read, which refreshes both the counts and the unread
 * list.
 */
package com.dalteto.xccs.platform.live.module.message;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.api.MessageAPI;
import com.dalteto.xccs.platform.live.http.RetrofitClient;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.dalteto.xccs.platform.live.utils.Logger;
import com.dalteto.xccs.platform.live.widget.ToastHelper;
import com.dalteto.xccs.platform.live.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageTypeFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Index 0 is the unread list and index 1 the read list, in the same order as the title array.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    public static MessageTypeFragment newInstance() {
        MessageTypeFragment messageTypeFragment = new MessageTypeFragment();
        return messageTypeFragment;
    }

    @Override
    protected void initView(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_message);
        viewPager = (ViewPager) view.findViewById(R.id.fm_message_viewpager);
    }

    @Override
    protected int getLayout() {
        return R.layout.fm_message_type;
    }

    @Override
    protected void initData() {
        // Placeholder titles with zero counts are shown until requestCount returns. They must be
        // set before initAdapter, because the adapter's getCount returns title.length (2).
        title = new String[]{"未读(0)", "已读(0)"};
        toolbar.setTitle(getString(R.string.my_news));
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.menu_news);
        toolbar.setOnMenuItemClickListener(this);
        initFragement();
        initAdapter();
        initTabLayout();
        // The tab texts are set only after setupWithViewPager, which creates the tabs from the
        // adapter.
        tabLayout.getTabAt(0).setText(title[0]);
        tabLayout.getTabAt(1).setText(title[1]);
        requestCount();
    }

    private void initFragement() {
        fragmentList.add(MessageFragment.newInstance(0));
        fragmentList.add(MessageFragment.newInstance(1));
    }

    private void initAdapter() {
        // With two pages, a limit of 1 keeps both lists alive whichever one is showing.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);
        // The pages are held by this fragment's child manager, so they go and come with its view.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void initTabLayout() {
        tabLayout.setupWithViewPager(viewPager);
    }

    String[] title;

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the edit item is handled here; any other item returns false so it is left
        // unconsumed.
        switch (menuItem.getItemId()) {
            case R.id.edit_message:
                clickEdit(false);
                return true;
        }
        return false;
    }

    /**
     * Edit-mode flag, false at first; each call to clickEdit flips it.
     */
    boolean isCheckboxVisible;

    /**
     * Example: the first tap moves the flag from false to true, relabels the first menu item
     * "取消编辑" and shows the check boxes and popup on the unread list. The callback after marking
     * messages read passes true, so it also reloads the counts and the unread list.
     */
    public void clickEdit(boolean isRefresh) {
        isCheckboxVisible = !isCheckboxVisible;
        if (isCheckboxVisible) {
            toolbar.getMenu().getItem(0).setTitle("取消编辑");
        } else {
            toolbar.getMenu().getItem(0).setTitle("编辑");
        }
        ((MessageFragment) fragmentList.get(0)).showCheckBox(isCheckboxVisible);
        if (isRefresh) {
            requestCount();
            ((MessageFragment) fragmentList.get(0)).refresh();
        }

    }

    /**
     * 获取消息数量
     */
    private void requestCount() {
        // The response data is JSON holding UnRead and Read integers; for example, 3 and 12 give
        // the titles "未读(3)" and "已读(12)". The title array is updated too, so getPageTitle stays
        // consistent. A missing key or bad JSON is logged and the previous titles stay.
        addSubscrebe(RetrofitClient.createService(MessageAPI.class)
                .getMessageTotal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResponse>() {
                    @Override
                    public void call(HttpResponse httpResponse) {
                        try {
                            JSONObject total = new JSONObject(httpResponse.getData());
                            title[0] = "未读(" + total.getInt("UnRead") + ")";
                            title[1] = "已读(" + total.getInt("Read") + ")";
                            tabLayout.getTabAt(0).setText(title[0]);
                            tabLayout.getTabAt(1).setText(title[1]);
                        } catch (JSONException e) {
                            Logger.e(httpResponse.getData(), e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastHelper.checkHttpException(getContext(), throwable, mRootView);
                    }
                }));
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // On the read page (position 1) the edit item is hidden, because clickEdit only ever acts
        // on the unread fragment.
        if (position == 1) {
            toolbar.getMenu().getItem(0).setVisible(false);
        } else {
            toolbar.getMenu().getItem(0).setVisible(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages come from fragmentList and titles from title. The count is taken from the title array,
     * so both must hold the same number of entries.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }
}
