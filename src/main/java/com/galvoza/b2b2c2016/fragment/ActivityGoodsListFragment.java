/*
 * Fetches one promotion by the id argument and shows it through ActivityGoodsListAdapter. The
 * adapter gets two lists: titleList for the activity header and goodsList for the goods.
 * onCreateView builds the toolbar and list, binds the adapter to the still-empty lists and starts
 * getData. The response appends to those same lists and then notifies the adapter.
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
import com.galvoza.b2b2c2016.adapter.ActivityGoodsListAdapter;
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
 * 促销活动商品：活动图片和起止时间，商品两个一行。参数id为活动id。
 */
public class ActivityGoodsListFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	/**
	 * Shared with the adapter by reference. getData appends to these lists in place, so they must
	 * not be swapped for new ones.
	 */
	private List goodsList = new ArrayList();
	private List titleList = new ArrayList();
	private ActivityGoodsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_toolbar_list, container,
				false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("促销活动");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation runs only when the click check allows it.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.lv_list);
		// The empty view shows while the adapter reports no rows, for example before the response
		// arrives.
		listView.setEmptyView(rootView.findViewById(R.id.tv_list_empty));
		adapter = new ActivityGoodsListAdapter(mActivity, goodsList, titleList);
		listView.setAdapter(adapter);
		// Needs arguments containing an "id" entry; if no arguments were set, getArguments()
		// returns null and this call throws.
		getData(getArguments().getString("id"));
		return rootView;
	}

	private void getData(String id) {
		mActivity.showProcessDialog();
		// A fresh map holding only id, unlike AddressEditFragment, which starts from
		// mActivity.getParaMap().
		Map paraMap = new HashMap();
		paraMap.put("id", id);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/activity_goods_list.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// 活动信息在前，适配器的第一行要用
							JSONObject activity = result.getJSONObject("activity");
							// One header map is added per response, with three keys. A goods_list
							// of 4 items then adds 4 rows of four keys each.
							Map title = new HashMap();
							title.put("activity_image", activity.get("activity_image"));
							title.put("beginTime", activity.get("beginTime"));
							title.put("endTime", activity.get("endTime"));
							titleList.add(title);
							JSONArray arr = result.getJSONArray("goods_list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								Map map = new HashMap();
								map.put("id", obj.get("id"));
								map.put("goods_picture", obj.get("goods_picture"));
								map.put("goods_name", obj.get("goods_name"));
								map.put("goods_price", obj.get("goods_price"));
								goodsList.add(map);
							}
							// Reached only when every key was present. A JSONException skips this
							// call, leaving any rows already appended in the lists.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try block, so the progress dialog closes whether or not
						// parsing succeeded.
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure closes the dialog with argument 1, while a parsed
						// response uses 0.
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, paraMap);
		mRequestQueue.add(request);
	}
}
