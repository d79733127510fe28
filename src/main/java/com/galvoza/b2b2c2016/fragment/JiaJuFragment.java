/*
 * Supplies ClassTabFragment's hooks for the home-furnishing tabs: the layout, the pager id, the
 * title, the class list path, and a JiaJuListFragment page built for each class id.
 */
package com.galvoza.b2b2c2016.fragment;

import com.galvoza.b2b2c2016.R;

/**
 * 家居：每个家居分类一页 JiaJuListFragment
 */
public class JiaJuFragment extends ClassTabFragment {
	@Override
	protected int layout() {
		return R.layout.fragment_jiaju;
	}

	@Override
	protected int pager() {
		return R.id.vp_jiaju;
	}

	@Override
	protected String title() {
		return "家居";
	}

	@Override
	protected String classListPath() {
		return "/app/jiaju_class_list.htm";
	}

	@Override
	protected android.support.v4.app.Fragment page(String classId) {
		return JiaJuListFragment.getInstance(classId);
	}
}
