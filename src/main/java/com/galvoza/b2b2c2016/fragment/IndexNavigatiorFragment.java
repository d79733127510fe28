/*
 * Draws the five-tab bottom bar and turns taps into navigation: each allowed tap calls the
 * matching BaseActivity go_ method, then set_tab records the index in current and recolours the
 * labels. current is the state shared by all methods. MainNavEvent from the EventBus and the
 * public set_ methods change only the highlight without navigating. set_index_top uses current to
 * show that tab's fragment again or rebuild it through go_tab. One instance is kept in a public
 * static field.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.models.MainNavEvent;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;

import de.greenrobot.event.EventBus;

/**
 * 底部导航：首页、分类、广场、购物车、我的
 */
public class IndexNavigatiorFragment extends Fragment {
	public static IndexNavigatiorFragment fragment;
	private BaseActivity mActivity;
	private View rootView;
	private TextView[] tabs;
	// 当前选中的标签 0首页 1分类 2广场 3购物车 4我的
	private int current = 0;

	public static IndexNavigatiorFragment getInstance() {
		if (fragment == null) {
			fragment = new IndexNavigatiorFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (BaseActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_index_navigatior,
				container, false);
		// The array order fixes the tab indices used by go_tab, get_tab_fragment and set_tab.
		tabs = new TextView[] {
				(TextView) rootView.findViewById(R.id.tab_index),
				(TextView) rootView.findViewById(R.id.tab_gc),
				(TextView) rootView.findViewById(R.id.tab_gb),
				(TextView) rootView.findViewById(R.id.tab_cart),
				(TextView) rootView.findViewById(R.id.tab_user) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FastDoubleClickTools.isClickAllowed()) {
						go_tab(index);
					}
				}
			});
		}
		// Reapplies the saved selection when the view is rebuilt, since tabs is a new array each
		// time.
		set_tab(current);
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Pairs with register in onCreateView so the bus drops this fragment when its view goes
		// away.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 首页点分类时发出
	 */
	public void onEventMainThread(MainNavEvent event) {
		// Only the highlight changes here; no activity navigation happens.
		set_tab(1);
	}

	private void go_tab(int index) {
		switch (index) {
		case 0:
			mActivity.go_index();
			break;
		case 1:
			mActivity.go_gc();
			break;
		case 2:
			mActivity.go_gb();
			break;
		case 3:
			mActivity.go_cart1();
			break;
		case 4:
			mActivity.go_usercenter();
			break;
		}
		set_tab(index);
	}

	private Fragment get_tab_fragment(int index) {
		switch (index) {
		case 1:
			return GoodsClassFragment.getInstance();
		case 2:
			return PlazaMainFragment.getInstance();
		case 3:
			return Cart1Fragment.getInstance();
		case 4:
			return UserCenterFragment.getInstance();
		default:
			return IndexFragment.getInstance();
		}
	}

	// 选中的标签文字变红
	private void set_tab(int index) {
		current = index;
		// tabs is null before the first onCreateView; the index is still kept in current for
		// later.
		if (tabs != null) {
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setTextColor(Color.parseColor(i == index ? "#e4393c"
						: "#666666"));
			}
		}
	}

	public void set_index() {
		set_tab(0);
	}

	public void set_cart() {
		set_tab(3);
	}

	/**
	 * 返回到首层时重新显示当前选中的标签页
	 */
	public void set_index_top() {
		// Example: current 3 gives Cart1Fragment; if it is already added it is only shown,
		// otherwise go_tab runs go_cart1. Indices outside 1 to 4 fall back to IndexFragment.
		Fragment tab = get_tab_fragment(current);
		if (tab.isAdded()) {
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.show(tab);
			fragmentTransaction.commit();
		} else {
			go_tab(current);
		}
	}

	/**
	 * 刷新购物车数量（底部导航不显示数量）
	 */
	public void cartSum() {
	}
}
