/*
 * Lists earlier draws of one cloud-purchase activity in pages of 20. getdata posts the activity id
 * with begin_count as the offset and select_count as the page size, appends one map per draw to
 * the list shared with the adapter, then advances begin_count by a full page. Pulling from the top
 * clears the list and resets the offset. Reaching the last row asks for the next page while pages
 * keep coming back full. An empty result swaps the list for a no-data view that has its own retry
 * button, and the options menu adds a home action.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudPastAnnounceAdapter;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudPastAnnounceFragment extends Fragment {
	BaseActivity mActivity;
	View rootView;
	private PullToRefreshListView listview_announce;
	private CloudPastAnnounceAdapter cloudPastAnnounceAdapter;
	/**
	 * begin_count is the offset of the next page and select_count the page size. They must move
	 * together as getdata does, because onLastItemVisible compares the list size against
	 * begin_count.
	 */
	private int begin_count = 0, select_count = 20;
	List list;
	private String lottery_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cloud_past_announce,
				container, false);
		this.mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("往期揭晓");
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		Bundle bundle = this.getArguments();
		if (bundle.containsKey("lottery_id")) {
			lottery_id = bundle.getString("lottery_id");
		}
		setHasOptionsMenu(true);
		// Shared by reference with the adapter. Only onRefresh clears it, so each getdata call
		// appends.
		list = new ArrayList();
		listview_announce = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_announce);
		cloudPastAnnounceAdapter = new CloudPastAnnounceAdapter(mActivity, list);
		listview_announce.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview_announce.setAdapter(cloudPastAnnounceAdapter);
		listview_announce
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets the offset and empties the list before reloading, so the
						// refreshed first page does not land after old rows.
						begin_count = 0;
						list.clear();
						cloudPastAnnounceAdapter.notifyDataSetChanged();
						getdata();
					}
				});
		listview_announce.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			// After each successful load begin_count is one page ahead, so the list size reaches
			// it only while every page came back full. For example, 20 rows against 20 loads more,
			// while 7 rows against 20 shows the all-loaded message.
			@Override
			public void onLastItemVisible() {
				// 上一页取满时才可能还有更多
				if (list.size() >= begin_count) {
				       getdata();
				} else {
					Toast.makeText(mActivity, "已加载全部内容！！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Loads the first page at offset 0 as soon as the view is built.
		getdata();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			if (menu.getClass() == MenuBuilder.class) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_index) {
			mActivity.go_index();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offsets are sent as numbers and lottery_id as a string. Every path below hides the dialog
	 * and ends the pull-refresh indicator, with 0 on success and 1 on failure.
	 */
	private void getdata() {
		mActivity.showProcessDialog();
		Map params = mActivity.getParaMap();
		params.put("lottery_id", lottery_id);
		params.put("begin_count", begin_count);
		params.put("select_count", select_count);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
				mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/buyer/cloudpurchase/history.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						JSONArray array;
						try {
							array = result.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								Map map = new HashMap();
								// Each field goes through has(), so a missing key becomes an empty
								// string instead of throwing. Present values, including JSON null,
								// are stringified.
								map.put("id", json.has("id") ? json.get("id")
										+ "" : "");
								map.put("period",
										json.has("period") ? json.get("period")
												+ "" : "");
								map.put("announced_date",
										json.has("announced_date") ? json
												.get("announced_date") + "" : "");
								map.put("lucky_userphoto",
										json.has("lucky_userphoto") ? json
												.get("lucky_userphoto") + "" : "");
								map.put("lucky_usertimes",
										json.has("lucky_usertimes") ? json
												.get("lucky_usertimes") + "" : "");
								map.put("lucky_code",
										json.has("lucky_code") ? json
												.get("lucky_code") + "" : "");
								map.put("lucky_username",
										json.has("lucky_username") ? json
												.get("lucky_username") + "" : "");
								list.add(map);
							}
							// The list holds every page loaded so far, so size 0 means no draws at
							// all. In that case the list is hidden and the no-data view is shown.
							if (list.size() == 0) {
								rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);// nodata 显示
								rootView.findViewById(R.id.nodata_refresh)
										.setOnClickListener(
												new View.OnClickListener() {
													public void onClick(
															View view) {
														// The list is already empty here, so resetting the
														// offset is enough to retry from the first page.
														begin_count = 0;
														getdata(); // 请求接口获取数据
													}
												});
								listview_announce.setVisibility(View.GONE);
							} else {
								rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
								listview_announce.setVisibility(View.VISIBLE);
							}
							// Advances by a full page even when fewer rows came back, which is
							// what lets onLastItemVisible detect the last page; the offsets go 0,
							// 20, 40.
							begin_count = begin_count + select_count;
							cloudPastAnnounceAdapter.notifyDataSetChanged();
							mActivity.hideProcessDialog(0);
							listview_announce.onRefreshComplete();
						} catch (Exception e) {
							// A parse error leaves begin_count unchanged, so the next load asks
							// for the same offset again.
							cloudPastAnnounceAdapter.notifyDataSetChanged();
							Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT)
									.show();
							mActivity.hideProcessDialog(1);
							listview_announce.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure also keeps the offset, so a later scroll or refresh
						// retries the same page.
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT)
								.show();
						mActivity.hideProcessDialog(1);
						listview_announce.onRefreshComplete();
					}
				}, params);
		mRequestQueue.add(request);
	}
}
