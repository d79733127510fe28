/*
 * Shows the signed-in user's bill as a paged list that grows as the user scrolls and resets on
 * pull-to-refresh. onActivityCreated wires the toolbar and the pull and scroll listeners, then
 * loads page 1 through initBill. initBill sends a Volley POST with the stored user id and the
 * current page, and appends each returned row as a string map to the shared list. The adapter
 * draws rows from that same list, choosing label and sign by user type and row type. The refresh
 * listener, the scroll listener and the error handler all change currentPage and list, so each
 * request depends on the page they leave behind.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class BillFragment extends Fragment {

	View view;
	Toolbar toolbar;
	private BaseActivity mActivity;
	PullToRefreshListView indexPullToRefreshListView;
	/**
	 * One-based page number sent as "start"; the scroll listener raises it, refresh resets it and
	 * a failed request lowers it again.
	 */
	int currentPage = 1;
	ListView listview;
	ProductListAdapter mAdapter;
	SharedPreferences preferences;
	String userType;
	/**
	 * The adapter holds this same list object, so anything added or cleared here shows once
	 * notifyDataSetChanged is called.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.plaza_product, container, false);
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		toolbar.setTitle("账单");
		mActivity = (BaseActivity) getActivity();
		mActivity.setSupportActionBar(toolbar);
		// Cached here because initBill and the adapter read the user id and type from it on every
		// call.
		preferences = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);

		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed())
					mActivity.onBackPressed();
			}
		});

		indexPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.index_list);
		listview = indexPullToRefreshListView.getRefreshableView();
		// Only the pull from the top is enabled; further pages are loaded by the scroll listener
		// instead.
		indexPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		indexPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-to-refresh restarts at page 1 and empties the shared list before asking
				// again, so the fresh rows are not appended after the old ones; the list view is told
				// at once.
				currentPage = 1;
				list.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				initBill();

			}
		});
		indexPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
						// The next page is asked for only when scrolling stops with the last row
						// in view; for example, with 10 rows shown, position 9 equals a count of
						// 10 minus 1, so the page goes from 1 to 2.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							currentPage++;
							initBill();
						}
						break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// First load, with currentPage still 1.
		initBill();
	}

	/**
	 * Reads the user id and type again on each call, so a change in the stored values takes effect
	 * on the next page. The request runs asynchronously; both listeners end the pull-to-refresh
	 * indicator whatever the result.
	 */
	public void initBill() {
		String user_id = preferences.getString("user_id", "");
		userType = preferences.getString("user_type", "0");
		// 参数：UserId :当前用户的ID
		Map params = new HashMap();
		params.put("id", user_id);
		// The page goes in as an int, while the page size of 10 goes in as a string.
		params.put("start", currentPage);
		params.put("length", "10");
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/bill.htm", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray results = response.getJSONArray("list1");
					for (int i = 0; i < results.length(); i++) {
						// Each element is parsed again from its text form into its own JSONObject.
						JSONObject json = new JSONObject(results.get(i).toString());
						Map<String, String> map = new HashMap<String, String>();
						// The keys copied depend on the user type; type "3" also keeps "userid",
						// which the adapter compares with the stored id to pick the sign. For any
						// other type an empty map is still added, so the row count grows anyway.
						if ("2".equals(userType)) {
							map.put("time", json.getString("time"));
							map.put("type", json.getString("type"));
							map.put("number", json.getString("number"));
						} else if ("3".equals(userType)) {
							map.put("time", json.getString("time"));
							map.put("type", json.getString("type"));
							map.put("number", json.getString("number"));
							map.put("userid", json.getString("userid"));
						} else if ("0".equals(userType)) {
							map.put("time", json.getString("time"));
							map.put("type", json.getString("type"));
							map.put("number", json.getString("number"));
						}
						// A missing key throws JSONException and ends the loop; rows added before
						// it stay in the list, and the catch still ends the refresh.
						list.add(map);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						// The adapter is made only on the first successful response, and later
						// pages just notify it.
						mAdapter = new ProductListAdapter(mActivity, list);
						listview.setAdapter(mAdapter);
					}

					indexPullToRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					indexPullToRefreshListView.onRefreshComplete();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mActivity.hideProcessDialog(1);
				indexPullToRefreshListView.onRefreshComplete();
				// The next try asks for the same page again.
				currentPage--;
			}
		}, params);
		requestQueue.add(request);
	}

	/**
	 * Adapter over the fragment's row maps; it reads the outer preferences field and also
	 * overwrites the outer userType.
	 */
	class ProductListAdapter extends BaseAdapter {

		BaseActivity mActivity;
		List<Map<String, String>> list;
		LayoutInflater inflater;

		public ProductListAdapter(BaseActivity mActivity, List<Map<String, String>> list) {
			this.mActivity = mActivity;
			this.list = list;
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the row map.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Row views are recycled through a ViewHolder tag, so the three text views are looked
			// up only once per inflated view.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.bill_item, viewGroup, false);
				viewHolder.time_tv = (TextView) view.findViewById(R.id.tv_time);
				viewHolder.title_tv = (TextView) view.findViewById(R.id.title_tv);
				viewHolder.count_tv = (TextView) view.findViewById(R.id.count_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			Map<String, String> info = list.get(i);
			userType = preferences.getString("user_type", "0");
			String user_id = preferences.getString("user_id", "");
			if ("2".equals(userType)) {
				// Keeps the first ten characters of the time; a shorter string throws
				// StringIndexOutOfBoundsException.
				viewHolder.time_tv.setText(info.get("time").substring(0, 10));
				String type = info.get("type");
				// Types "0" and "3" show the same label with a plus sign, and type "1" shows a
				// minus. Any other type leaves the title and amount from the recycled view
				// unchanged.
				if ("0".equals(type)) {
					viewHolder.title_tv.setText("收益");
					viewHolder.count_tv.setText("+" + info.get("number"));
				} else if ("1".equals(type)) {
					viewHolder.title_tv.setText("消费");
					viewHolder.count_tv.setText("-" + info.get("number"));
				} else if ("3".equals(type)) {
					viewHolder.title_tv.setText("收益");
					viewHolder.count_tv.setText("+" + info.get("number"));
				}
			} else if ("3".equals(userType)) {
				viewHolder.time_tv.setText(info.get("time").substring(0, 10));
				String type = info.get("type");
				if ("0".equals(type)) {
					viewHolder.title_tv.setText("转账");
					// The sign depends on who made the row: a row whose userid equals the stored
					// user id shows a minus, and any other row shows a plus.
					if (user_id.equals(info.get("userid"))) {
						viewHolder.count_tv.setText("-" + info.get("number"));
					} else {
						viewHolder.count_tv.setText("+" + info.get("number"));
					}
				} else if ("1".equals(type)) {
					viewHolder.title_tv.setText("消费");
					viewHolder.count_tv.setText("-" + info.get("number"));
				} else if ("2".equals(type)) {
					viewHolder.title_tv.setText("收益");
					viewHolder.count_tv.setText("+" + info.get("number"));
				}
			} else if ("0".equals(userType)) {
				viewHolder.time_tv.setText(info.get("time").substring(0, 10));
				String type = info.get("type");
				if ("0".equals(type)) {
					viewHolder.title_tv.setText("收益");
					viewHolder.count_tv.setText("+" + info.get("number"));
				} else if ("1".equals(type)) {
					viewHolder.title_tv.setText("消费");
					viewHolder.count_tv.setText("-" + info.get("number"));
				} else if ("3".equals(type)) {
					viewHolder.title_tv.setText("收益");
					viewHolder.count_tv.setText("+" + info.get("number"));
				}
			}
			return view;
		}

		public class ViewHolder {
			private TextView time_tv;
			private TextView title_tv;
			private TextView count_tv;
		}

	}
}
