/*
 * Shows a toolbar screen listing discounted goods fetched from the server's sale endpoint, with
 * pull-to-refresh at both ends. onCreateView builds the toolbar and back arrow, shows a progress
 * dialog, then starts the first getData call. Each refresh empties the shared list and requests
 * again from start 1. A pull-down resets the row count to 10, while a pull-up grows it by 2. The
 * response handler appends each row from "list1", builds the adapter on the first success and
 * reuses it afterwards.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.SpecialListAdapter;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListFragment extends Fragment {
	private PullToRefreshListView pullToRefreshListView;
	private SpecialListAdapter adapter;
	private BaseActivity mActivity;
	private ListView listview;
	private View rootView;
	private int goods_id;

	/**
	 * Read and changed by both refresh listeners and the response handler, and handed to the
	 * adapter when it is first built.
	 */
	private List list = new ArrayList();
	/**
	 * start is never changed here, so every request asks for rows from 1; only length varies, e.g.
	 * 10, then 12 and 14 after two pull-ups.
	 */
	private int start = 1;
	private int length = 10;

	@Override
	public void onDetach() {
		super.onDetach();
		// With adapter null, the next response builds a new adapter and sets it on the list view
		// instead of notifying the old one.
		rootView = null;
		adapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_listview_with_toolbar, container, false);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("特惠专区");
		mActivity = ((BaseActivity) getActivity());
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

		setHasOptionsMenu(true);

		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

		// Hidden again by the response or error handler of the request started below.
		mActivity.showProcessDialog();

		getData(start, length);

		listview = pullToRefreshListView.getRefreshableView();

		// 设置下拉刷新模式
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 下拉刷新监听器
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Emptying the list before the request keeps rows from the previous response from
				// appearing twice when the new response is appended. The list view is told at once.
				list.clear(); // 清除数据
				if (adapter != null) adapter.notifyDataSetChanged();
				length = 10;
				getData(start, length);
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up also clears the list, because the request below fetches the whole
				// longer range from start 1 rather than only the new rows.
				list.clear(); // 清除数据
				if (adapter != null) adapter.notifyDataSetChanged();

				length = length + 2;
				getData(start, length);

			}

		});

		pullToRefreshListView.onRefreshComplete();
		return rootView;
	}

	private void getData(int start, int length) {
		Map paramap = mActivity.getParaMap();
		// put replaces any start and length values already in the map returned by getParaMap.
		paramap.put("start", start);
		paramap.put("length", length);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		mActivity.getParaMap();

		// The request posts paramap to the activity's address plus "/app/sale.htm?"; success and
		// failure each end the refresh animation and hide the dialog.
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/sale.htm?", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				try {
					// A missing "list1" or field throws into the catch below; rows added before
					// the failure stay in the list.
					JSONArray arr = result.getJSONArray("list1");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						Map goodsMap = new HashMap();
						// id and costPrice are stored as the raw JSON values, while the other
						// fields are converted to strings.
						goodsMap.put("id", obj.get("id"));
						goodsMap.put("name", obj.get("name").toString());
						goodsMap.put("price", obj.get("price").toString());
						goodsMap.put("coupon", obj.get("coupon").toString());
						goodsMap.put("costPrice", obj.get("costPrice"));
						goodsMap.put("photo", obj.get("photo").toString());
						goodsMap.put("detail", obj.get("detail").toString());

						list.add(goodsMap);
					}
					if (adapter == null) {
						adapter = new SpecialListAdapter(list,mActivity);
						pullToRefreshListView.setAdapter(adapter);
						pullToRefreshListView.onRefreshComplete();
					} else {
						adapter.notifyDataSetChanged();
						pullToRefreshListView.onRefreshComplete();
						// Jumps to the last row so the two rows added by a pull-up come into view; a
						// pull-down (back to 10 rows) stays at the top.
						if (length > 10) listview.setSelection(list.size() - 1);
					}

				} catch (Exception e) {
					pullToRefreshListView.onRefreshComplete();
				} finally {
					mActivity.hideProcessDialog(0);
				}
				mActivity.hideProcessDialog(0);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Hides the dialog with argument 1, where the success path passes 0.
				mActivity.hideProcessDialog(1);
				pullToRefreshListView.onRefreshComplete();
			}
		}, paramap);
		mRequestQueue.add(request);
	}

}
