/*
 * Shows the calculation details for one draw: it reads the draw id, lucky code, draw number,
 * period and a count from its arguments, fills the header text views, and loads recent purchase
 * records for that draw into a list. getData posts the draw id. On reply it appends one map per
 * record to the list it shares with the adapter, sets the list view's height from the row count
 * and refreshes the adapter. A header row toggles a detail panel open and closed.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudComputeResultAdapter;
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

public class CloudComputeResultFragment extends Fragment {
	BaseActivity mActivity;
	View rootView;
	/**
	 * Tracks whether the detail panel is hidden. It starts true, and each tap on ll_display_detail
	 * flips it together with the panel's visibility and the toggle label.
	 */
	private boolean collapsed = true;
	private TextView tv_contain, tv_fiftycount, tv_wait, tv_lucky_number,
			tv_expect;
	private String lottery_id = "", lucky_code = "", user_time_num_count = "",
			lottery_num = "", expect = "";
	/**
	 * Raw list of maps shared by reference with the adapter. getData appends to it, so the adapter
	 * has to be notified after each change.
	 */
	private List list;
	private LinearLayout ll_layoutdetail, ll_display_detail;
	private PullToRefreshListView pullToRefreshListView_computeresult;
	private CloudComputeResultAdapter cloudComputeResultAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cloud_compute_result,
				container, false);
		// The host must be a BaseActivity or this cast fails; every dialog, address and request
		// call below goes through it.
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("计算结果");
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only runs when FastDoubleClickTools allows the click.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		// Arguments must be set before this view is created, because the bundle is used without a
		// null check. Any absent key leaves its field at the empty default.
		Bundle bundle = this.getArguments();
		// 得到活动id
		if (bundle.containsKey("lottery_id")) {
			lottery_id = bundle.getString("lottery_id");
		}
		// 幸运码
		if (bundle.containsKey("lucky_code")) {
			lucky_code = bundle.getString("lucky_code");
		}
		if (bundle.containsKey("user_time_num_count")) {
			user_time_num_count = bundle.getString("user_time_num_count");
		}
		if (bundle.containsKey("lottery_num")) {
			lottery_num = bundle.getString("lottery_num");
		}
		// 哪一期
		if (bundle.containsKey("expect")) {
			expect = bundle.getString("expect");
		}
		list = new ArrayList();
		tv_fiftycount = (TextView) rootView.findViewById(R.id.tv_fiftycount);
		tv_wait = (TextView) rootView.findViewById(R.id.tv_wait);
		tv_lucky_number = (TextView) rootView
				.findViewById(R.id.tv_lucky_number);
		tv_expect = (TextView) rootView.findViewById(R.id.tv_expect);
		ll_layoutdetail = (LinearLayout) rootView
				.findViewById(R.id.ll_layoutdetail);
		ll_display_detail = (LinearLayout) rootView
				.findViewById(R.id.ll_display_detail);
		pullToRefreshListView_computeresult = (PullToRefreshListView) rootView
				.findViewById(R.id.pullToRefreshListView_computeresult);
		cloudComputeResultAdapter = new CloudComputeResultAdapter(mActivity,
				list);
		pullToRefreshListView_computeresult
				.setAdapter(cloudComputeResultAdapter);
		// The request is asynchronous, so the header text below is set before any rows arrive; the
		// list fills in later from the response callback.
		getData();
		if (!user_time_num_count.equals("")) {
			tv_fiftycount.setText(user_time_num_count);
		}
		// Both "-1" and an empty value mean the draw number is not out yet, so a waiting message
		// is shown instead of the raw value.
		if (lottery_num.equals("-1") || lottery_num.equals("")) {
			tv_wait.setText("正在等待开奖...");
		} else {
			tv_wait.setText(lottery_num);
		}
		if (lucky_code.equals("-1") || lucky_code.equals("")) {
			tv_lucky_number.setText("等待揭晓...");
		} else {
			tv_lucky_number.setText(lucky_code);
		}
		if (!expect.equals("")) {
			// For example, expect "42" is shown as 第(42)期.
			tv_expect.setText("第(" + expect + ")期");
		}
		tv_contain = (TextView) rootView.findViewById(R.id.tv_contain);
		ll_display_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (collapsed) {
					ll_layoutdetail.setVisibility(View.VISIBLE);
					tv_contain.setText("收起↑");
					collapsed = false;
				} else {
					ll_layoutdetail.setVisibility(View.GONE);
					tv_contain.setText("展开↓");
					collapsed = true;
				}

			}
		});
		return rootView;
	}

	/**
	 * Posts lottery_id to the latest-50 endpoint. The dialog shown here is hidden on every
	 * callback path, with 0 on success and 1 on failure.
	 */
	private void getData() {
		mActivity.showProcessDialog();
		Map params = mActivity.getParaMap();
		params.put("lottery_id", lottery_id);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
				mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/cloudpurchase/getLatest50.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						JSONArray array;
						try {
							array = result.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								// Each value is turned into a string with + "", so a JSON null
								// comes out as the text "null". A missing key throws and jumps to
								// the catch block, and rows already added stay in the list.
								Map map = new HashMap();
								map.put("payTimeStamp",
										json.get("payTimeStamp") + "");
								map.put("user_name", json.get("user_name") + "");
								map.put("payTime", json.get("payTime") + "");
								list.add(map);
							}

							LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pullToRefreshListView_computeresult
									.getLayoutParams(); // 取列表当前的布局参数
							// Height is the row count times the pixel size of 35dp, so 50 records
							// give 50 times that size and the height grows in step with the rows.
							linearParams.height = list.size()
									* BaseActivity.dp2px(
											CloudComputeResultFragment.this.mActivity,
											35.0F); // 每条35dp，按条数设定列表高度

							cloudComputeResultAdapter.notifyDataSetChanged();
							mActivity.hideProcessDialog(0);
						} catch (Exception e) {
							// Rows parsed before the failure are still shown, because the adapter
							// is refreshed before the error toast.
							cloudComputeResultAdapter.notifyDataSetChanged();
							Toast.makeText(mActivity, "网络错误！", Toast.LENGTH_SHORT)
									.show();
							mActivity.hideProcessDialog(1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mActivity, "网络错误！", Toast.LENGTH_SHORT)
								.show();
						mActivity.hideProcessDialog(1);
					}
				}, params);
		mRequestQueue.add(request);
	}
}
