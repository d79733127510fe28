/*
 * Base class for toolbar pages whose tabs come from the server. onCreateView inflates the subclass
 * layout, then getClassList posts to the subclass endpoint, creates one page per returned class
 * through page(id), and installs a FragmentTabPagerAdapter on the ViewPager. Subclasses supply the
 * layout, pager id, title, endpoint path and page factory. The pages live in the activity's
 * support FragmentManager, so onDestroyView removes each one that was added.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.FragmentTabPagerAdapter;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按分类分页的列表：服务器给出分类，每个分类一页（家居 JiaJuFragment、0元试用 FreeTabFragment）
 */
public abstract class ClassTabFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	private ViewPager vp;
	/**
	 * Pages and titles are appended in the same loop, so index i in both lists describes the same
	 * class.
	 */
	private List<android.support.v4.app.Fragment> fragmentList = new ArrayList<android.support.v4.app.Fragment>();
	private List<String> titleList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(layout(), container, false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(title());
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		// pager() must be the id of a ViewPager inside layout(), or the cast or later use of vp
		// fails.
		vp = (ViewPager) rootView.findViewById(pager());
		getClassList();
		return rootView;
	}

	protected abstract int layout();

	protected abstract int pager();

	protected abstract String title();

	/** 分类列表的接口 */
	protected abstract String classListPath();

	/** 一个分类的页 */
	protected abstract android.support.v4.app.Fragment page(String classId);

	/**
	 * 分类列表，一个分类一页
	 */
	private void getClassList() {
		mActivity.showProcessDialog();
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		// Sends an empty parameter map; the response's data array holds objects with id and
		// class_name.
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + classListPath(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							JSONArray arr = result.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// A missing id or class_name throws mid-loop; pages added before
								// that stay in the lists, but the adapter is never set.
								fragmentList.add(page(obj.getString("id")));
								titleList.add(obj.getString("class_name"));
							}
							// 所有页都保留，来回切换时不重建页面
							vp.setOffscreenPageLimit(fragmentList.size());
							// Uses the activity's support FragmentManager because this is a
							// platform Fragment while the pages are support Fragments.
							vp.setAdapter(new FragmentTabPagerAdapter(mActivity
									.getSupportFragmentManager(), fragmentList,
									titleList));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try block, so the dialog also closes on a parse failure.
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, new HashMap());
		mRequestQueue.add(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 页面在activity的support FragmentManager里，随本页一起移除
		android.support.v4.app.FragmentTransaction ft = mActivity
				.getSupportFragmentManager().beginTransaction();
		// Only pages actually added to the manager are removed; any others are skipped.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (fragmentList.get(i).isAdded()) {
				ft.remove(fragmentList.get(i));
			}
		}
		// commitAllowingStateLoss lets the removal run even after the activity has saved its
		// state, where commit would throw.
		ft.commitAllowingStateLoss();
	}
}
