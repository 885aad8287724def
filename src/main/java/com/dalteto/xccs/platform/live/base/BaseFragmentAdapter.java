/*
 * Pager adapter over a list of fragments and titles supplied by the caller. updateFragments swaps
 * in a new set: the old fragments are removed from the FragmentManager and the list is refilled.
 * getItemPosition reports any fragment no longer in the list as POSITION_NONE, so the pager drops
 * it.
 */
package com.dalteto.xccs.platform.live.base;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * desc:自定义通用适配器
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {

	private FragmentManager mFragmentManager;
	private List<Fragment> mFragments;
	private List<String> mTitles;

	/**
	 * fragmentList must be a different list object from the one held, since clearing the held list
	 * first would empty it.
	 */
	public void updateFragments(List<Fragment> fragmentList, List<String> titles) {
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.get(i);
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.remove(f);
			ft.commit();
		}
		// The held list is the one passed to the constructor, so the caller's list is changed in
		// place.
		mFragments.clear();
		for (int i = 0; i < fragmentList.size(); i++) {
			mFragments.add(fragmentList.get(i));
		}
		mTitles = titles;
		notifyDataSetChanged();
	}

	public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		mFragmentManager = fm;
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}

	/**
	 * Each fragment is its own item, so the pages that updateFragments puts in are shown in place
	 * of the removed ones.
	 */
	@Override
	public long getItemId(int position) {
		return mFragments.get(position).hashCode();
	}

	@Override
	public int getItemPosition(Object object) {
		int position = mFragments.indexOf(object);
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must have an entry for each position.
		return mTitles.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
