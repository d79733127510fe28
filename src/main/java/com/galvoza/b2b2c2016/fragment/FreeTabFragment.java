/*
 * Configures ClassTabFragment for the free-trial section: its layout, pager, title and class-list
 * endpoint, with each returned class id becoming a FreeListFragment page.
 */
package com.galvoza.b2b2c2016.fragment;

import com.galvoza.b2b2c2016.R;

/**
 * 0元试用：每个试用分类一页 FreeListFragment
 */
public class FreeTabFragment extends ClassTabFragment {
	@Override
	protected int layout() {
		return R.layout.fragment_free_tab;
	}

	@Override
	protected int pager() {
		return R.id.vp_free_tab;
	}

	@Override
	protected String title() {
		return "0元试用";
	}

	@Override
	protected String classListPath() {
		return "/app/free_class_list.htm";
	}

	@Override
	protected android.support.v4.app.Fragment page(String classId) {
		return FreeListFragment.getInstance(classId);
	}
}
