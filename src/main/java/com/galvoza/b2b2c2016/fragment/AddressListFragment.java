/*
 * Shows the user's shipping addresses in a toolbar list. A SimpleAdapter reads a shared list of
 * string maps that one POST to the address list endpoint fills. onCreateView sets up the toolbar,
 * the add button and item clicks, then calls getData, whose response callback clears and refills
 * the list before notifying the adapter. When the arguments carry type 1, tapping a row hands the
 * chosen address to the target fragment's onActivityResult and pops back. A result that arrives
 * with request code NUM reloads the list.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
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

/**
 * 收货地址列表。参数type为1时是为中奖的云购（lottery_id）选地址：点一条地址，把 lottery_id,
 * username, address, mobile 交回目标页并返回。
 */
public class AddressListFragment extends Fragment {
	// 新增地址页返回本页的请求码
	public static int NUM = 1;
	private BaseActivity mActivity;
	private View rootView;
	/**
	 * Backing data for the adapter. The SimpleAdapter reads this same instance, so it is only
	 * cleared and appended to, never replaced.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_toolbar_list, container,
				false);
		mActivity = (BaseActivity) getActivity();
		// Kept final for the item click listener. getInt("type") gives 0 when the key is absent,
		// so only an explicit 1 turns on picking.
		final Bundle bundle = getArguments();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("收货地址");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that FastDoubleClickTools rejects are ignored, so a quick double tap does
				// not press back twice.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		TextView tv_action = (TextView) rootView.findViewById(R.id.tv_toolbar_action);
		tv_action.setText("新增");
		tv_action.setVisibility(View.VISIBLE);
		tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					// Opens the address editor with an empty bundle and this fragment;
					// onActivityResult below reloads when request code NUM comes back.
					mActivity.go_address_edit(new Bundle(), AddressListFragment.this);
				}
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.lv_list);
		listView.setEmptyView(rootView.findViewById(R.id.tv_list_empty));
		// Binds each map's username, mobile and address values, in that order, to the three item
		// TextViews; the id key is stored but not displayed.
		adapter = new SimpleAdapter(mActivity, list, R.layout.item_address,
				new String[] { "username", "mobile", "address" }, new int[] {
						R.id.tv_address_username, R.id.tv_address_mobile,
						R.id.tv_address_detail });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bundle.getInt("type") == 1) {
					// position indexes list directly because no header rows are added and the
					// adapter shows list in order.
					Map<String, String> map = list.get(position);
					Intent intent = new Intent();
					intent.putExtra("lottery_id", bundle.getString("lottery_id"));
					intent.putExtra("username", map.get("username"));
					intent.putExtra("address", map.get("address"));
					intent.putExtra("mobile", map.get("mobile"));
					// Calls the target's onActivityResult directly, echoing back the lottery_id
					// received in the arguments alongside the chosen row's fields.
					getTargetFragment().onActivityResult(getTargetRequestCode(),
							Activity.RESULT_OK, intent);
					mActivity.onBackPressed();
				}
			}
		});
		getData();
		return rootView;
	}

	private void getData() {
		// Both the success and the error callback close this dialog.
		mActivity.showProcessDialog();
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/address_list.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// Cleared first so that a reload after adding an address replaces the
							// rows rather than appending duplicates.
							list.clear();
							JSONArray arr = result.getJSONArray("address_list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// getString throws if a field is missing, which ends the loop;
								// rows added before that point stay in list and
								// notifyDataSetChanged is skipped.
								map.put("id", obj.getString("id"));
								map.put("username", obj.getString("username"));
								map.put("mobile", obj.getString("mobile"));
								map.put("address", obj.getString("address"));
								list.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try block, so the dialog also closes when parsing fails.
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, mActivity.getParaMap());
		mRequestQueue.add(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新增地址后刷新
		if (requestCode == NUM) {
			// Re-fetches the whole list; results with any other request code are ignored.
			getData();
		}
	}
}
