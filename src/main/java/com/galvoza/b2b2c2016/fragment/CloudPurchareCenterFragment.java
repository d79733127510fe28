/*
 * Shows one status's cloud-purchase records as a paged pull-to-refresh list, and sends the
 * delivery address for a record back to the server. onCreateView wires the list and its listeners,
 * then calls getData, which posts begin_count, select_count and status and appends each returned
 * record to dataList as a nested map. dataList is the same list object the adapter reads, so every
 * response ends with notifyDataSetChanged. begin_count is the shared paging cursor: getData's
 * callbacks move it forward, and a refresh sets it back to zero. onActivityResult passes the
 * extras of a returned screen to address_add, and a successful save reloads from the first page.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudPurchaseCenterAdapter;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudPurchareCenterFragment extends Fragment {

	private View rootView;
	private BaseActivity mActivity;
	/**
	 * Each element is a map with a record's fields plus nested "lottery_info" and "goods_info"
	 * maps. It is handed to the adapter by reference, so the list is cleared and filled in place
	 * and never replaced.
	 */
	private List dataList;
	private PullToRefreshListView pullToRefreshListView;
	private CloudPurchaseCenterAdapter cloudPurchaseCenterAdapter;
	/**
	 * Read from the arguments set by getInstance. It goes out with every list request and is also
	 * given to the adapter.
	 */
	private String status = "";
	/**
	 * Offset of the next page to request. For example, after two successful responses with
	 * select_count 10 it is 20.
	 */
	private int begin_count = 0;
	private int select_count = 10;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cloud_purchase_center, container, false);
		pullToRefreshListView=(PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		mActivity=(BaseActivity) getActivity();
		// The dialog shown here is hidden by whichever callback of the first getData call runs.
		mActivity.showProcessDialog();
		dataList=new ArrayList<>();
		// getArguments() is only filled when the fragment is built through getInstance, so other
		// construction leaves it null.
		status=getArguments().getString("status");
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to the first page before the fetch. notifyDataSetChanged right after the
				// clear keeps the adapter from drawing rows that are gone.
				begin_count=0;
				dataList.clear();
				cloudPurchaseCenterAdapter.notifyDataSetChanged();
				mActivity.showProcessDialog();
				getData();
			}
		});
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Loads more only when the rows so far reach the cursor. For example, 10 rows with
				// begin_count 10 loads the next page, while 3 rows with begin_count 10 means the
				// last page was short, so nothing more is loaded.
				if (dataList.size()>=begin_count) {
					mActivity.showProcessDialog();
					getData();
				}
			}
		});
		
		
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(10);
		// The adapter is created after the listeners but before the first getData, so the response
		// callbacks can always notify it.
		cloudPurchaseCenterAdapter=new CloudPurchaseCenterAdapter(mActivity, dataList,status);
		listView.setAdapter(cloudPurchaseCenterAdapter);
		getData();
		return rootView;
	}
	
	/**
	 * Creates the fragment with the status stored in its arguments bundle, where onCreateView
	 * reads it.
	 */
	public static Fragment getInstance(String status) {
		Fragment fragment = new CloudPurchareCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public void getData() {
		// Request parameters begin from the activity's map, and the paging and status values are
		// added to it.
		Map map = mActivity.getParaMap();
		map.put("begin_count", begin_count);
		map.put("select_count", select_count);
		map.put("status", status);
		RequestQueue mQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		NormalPostRequest normalPostRequest = new NormalPostRequest(mActivity,
				mActivity.getAddress()+"/app/buyer/cloudpurchase/cloudPurchaseRecord_list.htm", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A response without a "data" array throws here and goes straight to
							// the catch, which still advances begin_count.
							JSONArray jsonArray = response.getJSONArray("data");
							for (int i=0;i<jsonArray.length();i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								Map recordMap = new HashMap<>();
								// Each field is copied as a string when present and as "" when
								// absent. Through string concatenation, a JSON null turns into the
								// text "null".
								recordMap.put("id", jsonObject.has("id")?""+jsonObject.get("id"):"");
								recordMap.put("user_name", jsonObject.has("user_name")?""+jsonObject.get("user_name"):"");
								recordMap.put("user_id", jsonObject.has("user_id")?""+jsonObject.get("user_id"):"");
								String purchased_codes=jsonObject.has("purchased_codes")?""+jsonObject.get("purchased_codes"):"";
								// purchased_codes arrives as text that must itself be a JSON
								// array. If the field is absent it becomes "", which JSONArray
								// rejects. The handler then ends in the catch below, which shows
								// the rows read so far and still moves begin_count past this page.
								JSONArray purchased_codesJsArr=new JSONArray(purchased_codes);
								// The codes keep the element types that JSONArray.get returns and
								// are not turned into strings.
								List purchased_codesList=new ArrayList<>();
								for (int j = 0; j < purchased_codesJsArr.length(); j++) {
									purchased_codesList.add(purchased_codesJsArr.get(j));
								}
								recordMap.put("purchased_codes", purchased_codesList);
								recordMap.put("status", jsonObject.has("status")?""+jsonObject.get("status"):"");
								recordMap.put("user_id", jsonObject.has("user_id")?""+jsonObject.get("user_id"):"");
								recordMap.put("purchased_times", jsonObject.has("purchased_times")?""+jsonObject.get("purchased_times"):"");
								recordMap.put("period", jsonObject.has("period")?""+jsonObject.get("period"):"");
								recordMap.put("purchased_left_times", jsonObject.has("purchased_left_times")?""+jsonObject.get("purchased_left_times"):"");
								recordMap.put("deleteStatus", jsonObject.has("deleteStatus")?""+jsonObject.get("deleteStatus"):"");
								recordMap.put("addTime", jsonObject.has("addTime")?""+jsonObject.get("addTime"):"");
								
								// Unlike the other fields, the lottery object is required: a
								// record without it throws, and the catch ends the whole page.
								JSONObject jsonObject_lottery=jsonObject.getJSONObject("cloudPurchaseLottery");
								Map lotteryMap=new HashMap<>();
								lotteryMap.put("id", jsonObject_lottery.has("id")?""+jsonObject_lottery.get("id"):"");
								lotteryMap.put("lucky_code", jsonObject_lottery.has("lucky_code")?""+jsonObject_lottery.get("lucky_code"):"");
								lotteryMap.put("announced_date", jsonObject_lottery.has("announced_date")?""+jsonObject_lottery.get("announced_date"):"");
								lotteryMap.put("lucky_username", jsonObject_lottery.has("lucky_username")?""+jsonObject_lottery.get("lucky_username"):"");
								lotteryMap.put("lucky_usertimes", jsonObject_lottery.has("lucky_usertimes")?""+jsonObject_lottery.get("lucky_usertimes"):"");
								lotteryMap.put("delivery_status", jsonObject_lottery.has("delivery_status")?""+jsonObject_lottery.get("delivery_status"):"");
								lotteryMap.put("status", jsonObject_lottery.has("status")?""+jsonObject_lottery.get("status"):"");
								lotteryMap.put("goods_id", jsonObject_lottery.has("goods_id")?""+jsonObject_lottery.get("goods_id"):"");
								lotteryMap.put("purchased_times", jsonObject_lottery.has("purchased_times")?""+jsonObject_lottery.get("purchased_times"):"");
								lotteryMap.put("period", jsonObject_lottery.has("period")?""+jsonObject_lottery.get("period"):"");
								lotteryMap.put("purchased_left_times", jsonObject_lottery.has("purchased_left_times")?""+jsonObject_lottery.get("purchased_left_times"):"");
								lotteryMap.put("deleteStatus", jsonObject_lottery.has("deleteStatus")?""+jsonObject_lottery.get("deleteStatus"):"");
								lotteryMap.put("addTime", jsonObject_lottery.has("addTime")?""+jsonObject_lottery.get("addTime"):"");
								
								// Goods data is optional. A lottery without it still gives the
								// record an empty goods_info map.
								JSONObject jsonObject_goods=null;
								if (jsonObject_lottery.has("cloudPurchaseGoods")) {
									 jsonObject_goods = jsonObject_lottery.getJSONObject("cloudPurchaseGoods");
								}
								Map goodsMap=new HashMap<>();
								if (jsonObject_goods!=null) {
									goodsMap.put("goods_description", jsonObject_goods.has("goods_description")?""+jsonObject_goods.get("goods_description"):"");
									goodsMap.put("goods_name", jsonObject_goods.has("goods_name")?""+jsonObject_goods.get("goods_name"):"");
									goodsMap.put("primary_photo", jsonObject_goods.has("primary_photo")?""+jsonObject_goods.get("primary_photo"):"");
									goodsMap.put("goodsNum", jsonObject_goods.has("goodsNum")?""+jsonObject_goods.get("goodsNum"):"");
									goodsMap.put("deleteStatus", jsonObject_goods.has("deleteStatus")?""+jsonObject_goods.get("deleteStatus"):"");
									goodsMap.put("goods_detail", jsonObject_goods.has("goods_detail")?""+jsonObject_goods.get("goods_detail"):"");
									goodsMap.put("sell_num", jsonObject_goods.has("sell_num")?""+jsonObject_goods.get("sell_num"):"");
									goodsMap.put("class_id", jsonObject_goods.has("class_id")?""+jsonObject_goods.get("class_id"):"");
									goodsMap.put("goods_price", jsonObject_goods.has("goods_price")?""+jsonObject_goods.get("goods_price"):"");
									goodsMap.put("goods_status", jsonObject_goods.has("goods_status")?""+jsonObject_goods.get("goods_status"):"");
									goodsMap.put("pay_type", jsonObject_goods.has("pay_type")?""+jsonObject_goods.get("pay_type"):"");
									goodsMap.put("least_rmb", jsonObject_goods.has("least_rmb")?""+jsonObject_goods.get("least_rmb"):"");
									goodsMap.put("addTime", jsonObject_goods.has("addTime")?""+jsonObject_goods.get("addTime"):"");
									
								}
								

								recordMap.put("lottery_info", lotteryMap);
								recordMap.put("goods_info", goodsMap);
								dataList.add(recordMap);
							}
							// This checks the whole list, not just the page that was read. So the
							// empty view appears only when the first page comes back with no rows.
							if (dataList.size()==0) {
								pullToRefreshListView.setVisibility(View.GONE);
								rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
								// The retry button repeats the reset-and-reload steps of a
								// pull-to-refresh.
								rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										begin_count=0;
										dataList.clear();
										mActivity.showProcessDialog();
										getData();
									}
								});
							}else {
								pullToRefreshListView.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
							}
							// begin_count advances by select_count after every response, even
							// one with no rows, so the next request asks for the following slice.
							begin_count=begin_count+select_count;
							// The success path passes 0 to hideProcessDialog, and every failure
							// path in this class passes 1.
							mActivity.hideProcessDialog(0);
							cloudPurchaseCenterAdapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						} catch (Exception e) {
							// Rows added before the exception stay in dataList and are shown by
							// the notify call below.
							begin_count=begin_count+select_count;
							mActivity.hideProcessDialog(1);
							cloudPurchaseCenterAdapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error begin_count stays the same, and the list is
						// swapped for the empty view with a retry that starts over from page zero.
						mActivity.hideProcessDialog(1);
						pullToRefreshListView.setVisibility(View.GONE);
						rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								begin_count=0;
								dataList.clear();
								mActivity.showProcessDialog();
								getData();
							}
						});
					}
				}, map);
		// Volley runs the request asynchronously and delivers the listeners on the main thread, so
		// getData returns before any rows arrive.
		mQueue.add(normalPostRequest);
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a cancelled address screen returns no data
		if (data == null || data.getExtras() == null) {
			return;
		}
		// The four extras map one-to-one onto the arguments of address_add, and each is null when
		// its key is missing.
		Bundle extras = data.getExtras();
		address_add(extras.getString("lottery_id"),extras.getString("username"),extras.getString("address"),extras.getString("mobile"));
	}
	
	/**
	 * Posts the lottery id and the winner's name, address and phone under the lucky_* parameter
	 * names on top of the activity's base parameters.
	 */
	private void address_add(String lottery_id,String username,String address,String mobile) {
		Map map = mActivity.getParaMap();
		map.put("lottery_id", lottery_id);
		map.put("lucky_username", username);
		map.put("lucky_address", address);
		map.put("lucky_phone", mobile);
		RequestQueue mQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		NormalPostRequest normalPostRequest = new NormalPostRequest(mActivity,
				mActivity.getAddress()+"/app/cloudpurchase_address_save.htm", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// ret is compared as text, so both a numeric 100 and the string "100"
							// count as success. On success the list is reloaded from offset zero
							// so the changed record shows.
							if ((""+response.get("ret")).equals("100")) {
								begin_count=0;
								dataList.clear();
								cloudPurchaseCenterAdapter.notifyDataSetChanged();
								mActivity.showProcessDialog();
								getData();
							}
							// Runs whatever ret is, so a non-100 reply also closes the dialog,
							// with no reload.
							mActivity.hideProcessDialog(0);
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed save only hides the dialog. The list and begin_count stay as
						// they are.
						mActivity.hideProcessDialog(1);
					}
				}, map);
		mQueue.add(normalPostRequest);
	}
}
