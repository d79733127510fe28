/*
 * Loads one page of drink goods and shows them in a toolbar list through DrinkGoodsListAdapter.
 * onCreateView sets up the toolbar and list, then calls getData. getData posts a fixed category id
 * with start 1 and length 20 to the beverage endpoint. It copies each item of list1 into a map and
 * appends it to goodsList, which the adapter reads directly. The progress dialog that getData
 * opens is closed in both callbacks.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.DrinkGoodsListAdapter;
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
 * 饮品商品列表
 */
public class DrinkFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	/**
	 * Raw maps of Object values (id, name, photo, price, coupon) as read by JSONObject.get; the
	 * adapter is given this same list.
	 */
	private List<Map> goodsList = new ArrayList<Map>();
	private DrinkGoodsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_toolbar_list, container,
				false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("饮品");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.lv_list);
		// The empty view shows whenever goodsList has no rows, including before the response
		// arrives.
		listView.setEmptyView(rootView.findViewById(R.id.tv_list_empty));
		adapter = new DrinkGoodsListAdapter(mActivity, goodsList);
		listView.setAdapter(adapter);
		getData();
		return rootView;
	}

	private void getData() {
		mActivity.showProcessDialog();
		Map paraMap = new HashMap();
		// 饮品分类
		paraMap.put("Ids", "1");
		// A fixed window that starts at 1 and holds up to 20 items; no further pages are
		// requested.
		paraMap.put("start", 1);
		paraMap.put("length", 20);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/beverage.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							JSONArray arr = result.getJSONArray("list1");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								Map map = new HashMap();
								// get keeps each value's JSON type but throws if a key is absent,
								// which ends the loop and skips the notify.
								map.put("id", obj.get("id"));
								map.put("name", obj.get("name"));
								map.put("photo", obj.get("photo"));
								map.put("price", obj.get("price"));
								map.put("coupon", obj.get("coupon"));
								goodsList.add(map);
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
				}, paraMap);
		mRequestQueue.add(request);
	}
}
