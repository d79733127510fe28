/*
 * Switches among three CloudPurchareCenterFragment tabs with a RadioGroup. Each tab's fragment is
 * created in the child FragmentManager the first time it is selected, and is hidden or shown after
 * that. The checked button's position in the group picks both the fragment slot and the status
 * string passed to the new fragment. current tracks the visible tab so that an incoming result can
 * be forwarded to it.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;

/**
 * 我的云购：全部 / 进行中 / 已揭晓 三个CloudPurchareCenterFragment标签页
 */
public class CloudPurchaseCenterTabFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	// 与CloudPurchaseCenterAdapter区分的记录类型一致
	private String[] status = { "", "5", "15" };
	/**
	 * Filled lazily by show_tab; a null slot means that tab has not been opened yet.
	 */
	private Fragment[] fragments = new Fragment[3];
	private int current = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cloud_purchase_center_tab,
				container, false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("我的云购");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.rg_cloud_center_tab);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild turns the checked id into a position, which must stay below 3 to
				// index status and fragments.
				show_tab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Checking the all button fires the listener, so the first tab is created here during view
		// creation.
		rg.check(R.id.rb_cloud_center_all);
		return rootView;
	}

	private void show_tab(int index) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Every tab created so far is hidden first, so only the chosen one stays visible after
		// commit.
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = CloudPurchareCenterFragment.getInstance(status[index]);
			ft.add(R.id.fl_cloud_center_tab, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		current = index;
	}

	/**
	 * 收货地址页以本页为目标返回（lottery_id, username, address, mobile），交给当前标签页保存
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// current always points at a tab that show_tab created and stored, so its slot is filled
		// when this runs.
		fragments[current].onActivityResult(requestCode, resultCode, data);
	}
}
