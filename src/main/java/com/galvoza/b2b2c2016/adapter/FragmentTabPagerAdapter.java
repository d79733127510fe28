package com.galvoza.b2b2c2016.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of support Fragments with their tab titles. The callers hand it the activity's
 * FragmentManager from inside a screen that is opened again and again, so it is a state adapter:
 * each page is added from the list it is given, never looked up by a tag left by an earlier visit.
 */
public class FragmentTabPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragmentList;
	private List<String> titleList;

	public FragmentTabPagerAdapter(FragmentManager fm,
			List<Fragment> fragmentList, List<String> titleList) {
		super(fm);
		this.fragmentList = fragmentList;
		this.titleList = titleList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}
}
