/*
 * Builds the payment order for the cloud-purchase items the user selected. From the dataList
 * argument it keeps only entries whose select is "1", shows them in a list that cannot be pulled,
 * and shows the total passed in. The submit button posts the user id and token from the "user"
 * preferences together with a JSON map of lottery id to purchase times. On a reply it hands the
 * order number, price and id to the activity's payment flow. The options menu adds a home action
 * and turns menu icons on.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudGoodsOrderAdapter;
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

import org.json.JSONObject;

public class CloudGoodsOrderFragment extends Fragment {
	private BaseActivity mActivity;
	private Button order_submit;
	private PullToRefreshListView listview_select;
	private CloudGoodsOrderAdapter cloudGoodsOrderAdapter;
	/**
	 * Holds only the selected entries. It is shared with the adapter and filled once in
	 * onCreateView.
	 */
	List list;
	private TextView tv_goodstotal;
	private View rootView;
	/**
	 * Order total read from the "total" argument; it stays 0 if the key is absent.
	 */
	private int total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cloud_goods_order,
				container, false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("支付订单");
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
		list = new ArrayList();
		Bundle bundle = this.getArguments();
		// Maps each selected lottery_id to its purchased_times, and is final so the submit handler
		// can read it. A repeated lottery_id keeps only the last count here, while both entries
		// still appear in list.
		final Map orderInfo = new HashMap();
		if (bundle.containsKey("dataList")) {
			for (int j = 0; j < bundle.getStringArrayList("dataList").size(); j++) {
				ArrayList array_list = bundle.getStringArrayList("dataList");
				Map map = (Map) array_list.get(j);
				// The check compares the string form, so select stored as "1" or as the number 1
				// both pass. Any other value fails, and so does a missing key, which gives "null".
				if ((map.get("select") + "").equals("1")) {
					orderInfo.put(map.get("lottery_id") + "",
							map.get("purchased_times"));
					list.add(array_list.get(j));
				}
			}
		}
		if (bundle.containsKey("total")) {
			total = bundle.getInt("total");
		}
		order_submit = (Button) rootView.findViewById(R.id.order_submit);
		listview_select = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_select);
		// Pull gestures are off because the list is fixed to the items passed in.
		listview_select.setMode(PullToRefreshBase.Mode.DISABLED);
		tv_goodstotal = (TextView) rootView.findViewById(R.id.tv_goodstotal);
		cloudGoodsOrderAdapter = new CloudGoodsOrderAdapter(mActivity, list);
		listview_select.setAdapter(cloudGoodsOrderAdapter);
		tv_goodstotal.setText(mActivity.moneytodouble(total + ""));
		order_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Credentials are read at click time rather than on creation, and a missing value
				// is sent as an empty string.
				SharedPreferences sp = mActivity.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				String user_id = sp.getString("user_id", "");
				String token = sp.getString("token", "");

				Map params = mActivity.getParaMap();
				params.put("user_id", user_id);
				params.put("token", token);
				// 活动id => 购买次数
				JSONObject jsonObject = new JSONObject(orderInfo);
				params.put("orderInfo", jsonObject);
				mActivity.showProcessDialog();
				RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
						mActivity).getRequestQueue();
				Request<JSONObject> request = new NormalPostRequest(mActivity,
						mActivity.getAddress()
								+ "/app/buyer/cloudpurchase/submitOrder.htm",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject result) {
								try {
									// The reply's data object supplies the order serial under
									// "odrdersn", plus the price and the id. All three are turned
									// into strings and passed to go_pay tagged as cloudpurchase.
									JSONObject jsonobject = result
											.getJSONObject("data");
									String order_num = jsonobject
											.get("odrdersn") + "";
									String totalPrice = jsonobject.get("price")
											+ "";
									String order_id = jsonobject.get("id") + "";
									Bundle bundle = new Bundle();
									bundle.putString("order_num", order_num);
									bundle.putString("totalPrice", totalPrice);
									bundle.putString("order_id", order_id);
									bundle.putString("type", "cloudpurchase");
									mActivity.go_pay(bundle, "payonline");
								} catch (Exception e) {
									e.printStackTrace();
								}
								mActivity.hideProcessDialog(0);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A network failure closes the dialog with 1 and shows no message.
								mActivity.hideProcessDialog(1);
							}
						}, params);
				mRequestQueue.add(request);
			}
		});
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
			// Only an exact MenuBuilder matches. Reflection sets setOptionalIconsVisible to true
			// so menu items show their icons; if the call fails, the error is swallowed and the
			// icons stay hidden.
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
		// The home item from menu_main goes to the index screen; other items fall through to
		// default handling.
		if (id == R.id.action_index) {
			mActivity.go_index();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
