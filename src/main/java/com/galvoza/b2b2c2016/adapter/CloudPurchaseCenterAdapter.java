/*
 * Shows a list of cloud-purchase records, each a Map holding a "goods_info" map, a "lottery_info"
 * map and the record's own fields. getView fills the goods fields and then, based on the adapter's
 * type string and the record's status values, shows either a winner panel, an address/delivery
 * panel or neither. The row buttons hand off to the activity: to its address list, its detail
 * screen, a dialog of purchased codes, or delivery, which posts a confirm-receipt request. On a
 * successful reply, delivery changes the shared lottery map in place and redraws the list, so the
 * row moves to its finished state.
 */
package com.galvoza.b2b2c2016.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.dialog.CloudPurchaseDetailNumDialog;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudPurchaseCenterAdapter extends BaseAdapter {
	BaseActivity mActivity;
	List dataList;
	/**
	 * Selects the branch in getView: "", "5" or "15". Any other value sets neither panel's
	 * visibility, so a row keeps whatever visibility the inflated or recycled view already had.
	 */
	String type;

	public CloudPurchaseCenterAdapter(BaseActivity mActivity,
			List dataList, String type) {
		super();
		this.mActivity = mActivity;
		this.dataList = dataList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record, so code needing the row's data must read
		// dataList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches the row's child views once per inflated row and is stored as the view's tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		LinearLayout layout_item_cloud_center_lottery;
		LinearLayout layout_item_cloud_center_details;
		TextView tv_item_cloud_center_details;
		RelativeLayout layout_item_cloud_center_address;
		Button btn_item_cloud_center_address;
		SimpleDraweeView iv_item_cloud_center;
		TextView tv_item_cloud_center_goods_name;
		TextView tv_item_cloud_center_period;
		TextView tv_item_cloud_center_total_price;
		TextView tv_item_cloud_center_purchase_time;
		TextView tv_item_cloud_center_lottery_name;
		TextView tv_item_cloud_center_lottery_purchase_time;
		TextView tv_item_cloud_center_lottery_lucky_num;
		TextView tv_item_cloud_center_lottery_date;
	 
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (v == null) {
			v = mActivity.getLayoutInflater().inflate(
					R.layout.item_cloud_purchase_center, null);
			viewHolder = new ViewHolder();
			viewHolder.layout_item_cloud_center_lottery = (LinearLayout) v
					.findViewById(R.id.layout_item_cloud_center_lottery);
			viewHolder.layout_item_cloud_center_details = (LinearLayout) v
					.findViewById(R.id.layout_item_cloud_center_details);
			viewHolder.tv_item_cloud_center_details = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_details);
			viewHolder.tv_item_cloud_center_goods_name = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_goods_name);
			viewHolder.tv_item_cloud_center_period = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_period);
			viewHolder.tv_item_cloud_center_total_price = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_total_price);
			viewHolder.tv_item_cloud_center_purchase_time = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_purchase_time);
			viewHolder.tv_item_cloud_center_lottery_name = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_lottery_name);
			viewHolder.tv_item_cloud_center_lottery_purchase_time = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_lottery_purchase_time);
			viewHolder.tv_item_cloud_center_lottery_lucky_num = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_lottery_lucky_num);
			viewHolder.tv_item_cloud_center_lottery_date = (TextView) v
					.findViewById(R.id.tv_item_cloud_center_lottery_date);
			viewHolder.iv_item_cloud_center = (SimpleDraweeView) v
					.findViewById(R.id.iv_item_cloud_center);
			viewHolder.layout_item_cloud_center_address = (RelativeLayout) v
					.findViewById(R.id.layout_item_cloud_center_address);
			viewHolder.btn_item_cloud_center_address = (Button) v
					.findViewById(R.id.btn_item_cloud_center_address);
			v.setTag(viewHolder);
		} else {
			// Recycled row: every field set below overwrites the previous row's values. The two
			// panels are the exception when type matches no branch.
			viewHolder = (ViewHolder) v.getTag();
		}
		// Each element must be a Map containing "lottery_info" and "goods_info" maps; both are
		// dereferenced below without a null check.
		final Map map = (Map) dataList.get(position);
		final Map lottery_map = (Map) map.get("lottery_info");
		final Map good_map = (Map) map.get("goods_info");
		// 引入图片
		String img_url = good_map.containsKey("primary_photo") ? ""
				+ good_map.get("primary_photo") : "";

		// A missing "primary_photo" key gives an empty URL instead of the text "null".
		BaseActivity.displayImage(img_url, viewHolder.iv_item_cloud_center);

		viewHolder.tv_item_cloud_center_goods_name
				.setText("商品名称:"
						+ (good_map.containsKey("goods_name") ? ""
								+ good_map.get("goods_name") : ""));

		// Unlike the goods fields, "period" has no containsKey guard, so a missing key prints
		// "期号:null" through string concatenation.
		viewHolder.tv_item_cloud_center_period.setText("期号:"
				+ lottery_map.get("period"));

		viewHolder.tv_item_cloud_center_total_price.setText("总需:"
				+ (good_map.containsKey("goods_price") ? ""+ good_map.get("goods_price") : "")
				+ "人次");

		viewHolder.tv_item_cloud_center_purchase_time.setText("本期参与:"
				+ map.get("purchased_times") + "人次");
		/*
		 * lottery_info:中奖信息, status:1为完成, 15开奖
		 * delivery_status:发货状态, 0已填地址, 1已发货, 2已收货, -1未填收货地址
		 */
		if (type.equals("")) {
			// Prefixing "" turns the value into a string, so an Integer 15 and a String "15" both
			// match.
			if (("" + lottery_map.get("status")).equals("15")) {
				// Here the record's own status chooses the panel: "1" shows the address/delivery
				// panel, anything else shows the winner details.
				if (("" + map.get("status")).equals("1")) {
					viewHolder.layout_item_cloud_center_lottery
							.setVisibility(View.GONE);
					viewHolder.layout_item_cloud_center_address
							.setVisibility(View.VISIBLE);
					// The button label and action follow delivery_status: "-1" opens the address
					// list, "0" opens it to edit, "1" confirms receipt, and any other value (such
					// as "2") shows the finished label.
					if(("" + lottery_map.get("delivery_status")).equals("-1")){
											//	未填写收货地址
						viewHolder.btn_item_cloud_center_address.setText("收货地址");
						viewHolder.btn_item_cloud_center_address.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle bundle=new Bundle();
								bundle.putInt("type", 1);
								bundle.putInt("current", 0);
								bundle.putString("lottery_id", ""+lottery_map.get("id"));
								// "current" is 0 in the type "" branch and 2 in the type "15"
								// branch. The lottery id lets the address screen attach the
								// address to this lottery.
								mActivity.go_address_list(bundle, mActivity.getCurrentfragment());
							}
						});
					}else if(("" + lottery_map.get("delivery_status")).equals("0")){
											//	已填写收货地址
						viewHolder.btn_item_cloud_center_address.setText("修改地址");
						viewHolder.btn_item_cloud_center_address.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle bundle=new Bundle();
								bundle.putInt("type", 1);
								bundle.putInt("current", 0);
								bundle.putString("lottery_id", ""+lottery_map.get("id"));
								mActivity.go_address_list(bundle, mActivity.getCurrentfragment());
							}
						});
					}else if(("" + lottery_map.get("delivery_status")).equals("1")){
											//	已发货
						viewHolder.btn_item_cloud_center_address.setText("确认收货");
						viewHolder.btn_item_cloud_center_address.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the same map object that the row displays, so delivery
								// can update it in place.
								delivery(lottery_map);
							}
						});
					}else{									//已签收
						viewHolder.btn_item_cloud_center_address.setText("已完成");
						viewHolder.btn_item_cloud_center_address.setClickable(false);
					}
				} else {
					viewHolder.layout_item_cloud_center_lottery
							.setVisibility(View.VISIBLE);
					viewHolder.layout_item_cloud_center_address
							.setVisibility(View.GONE);
					// Winner panel: lucky_username, lucky_usertimes, lucky_code and announced_date
					// are read without guards, so absent keys show as "null".
					viewHolder.tv_item_cloud_center_lottery_name.setText("获奖者:"
							+ lottery_map.get("lucky_username"));
					viewHolder.tv_item_cloud_center_lottery_purchase_time
							.setText("本期参与:" + lottery_map.get("lucky_usertimes")
									+ "人次");
					viewHolder.tv_item_cloud_center_lottery_lucky_num
							.setText("幸运号码:" + lottery_map.get("lucky_code"));
					viewHolder.tv_item_cloud_center_lottery_date
							.setText("揭晓时间:" + lottery_map.get("announced_date"));
				}
			} else {
				// The lottery status is not "15", so both panels are hidden and only the goods
				// details show.
				viewHolder.layout_item_cloud_center_lottery
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_center_address
						.setVisibility(View.GONE);
			}
		} else if (type.equals("5")) {
			// Type "5" always hides both panels, whatever the statuses.
			viewHolder.layout_item_cloud_center_lottery.setVisibility(View.GONE);
			viewHolder.layout_item_cloud_center_address
					.setVisibility(View.GONE);
		} else if (type.equals("15")) {
			// Unlike the "" branch, type "15" does not check lottery_map's status. It goes
			// straight to the record's status, with the same delivery_status cases as above.
			if (("" + map.get("status")).equals("1")) {
				viewHolder.layout_item_cloud_center_lottery
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_center_address
						.setVisibility(View.VISIBLE);
				if(("" + lottery_map.get("delivery_status")).equals("-1")){
										//	未填写收货地址
					viewHolder.btn_item_cloud_center_address.setText("收货地址");
					viewHolder.btn_item_cloud_center_address.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle=new Bundle();
							bundle.putInt("type", 1);
							// "current" is 2 here, against 0 for the same action in the type ""
							// branch.
							bundle.putInt("current", 2);
							bundle.putString("lottery_id", ""+lottery_map.get("id"));
							mActivity.go_address_list(bundle, mActivity.getCurrentfragment());
						}
					});
				}else if(("" + lottery_map.get("delivery_status")).equals("0")){
										//	已填写收货地址
					viewHolder.btn_item_cloud_center_address.setText("修改地址");
					viewHolder.btn_item_cloud_center_address.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle=new Bundle();
							bundle.putInt("type", 1);
							bundle.putInt("current", 2);
							bundle.putString("lottery_id", ""+lottery_map.get("id"));
							mActivity.go_address_list(bundle, mActivity.getCurrentfragment());
						}
					});
				}else if(("" + lottery_map.get("delivery_status")).equals("1")){//	已发货
					viewHolder.btn_item_cloud_center_address.setText("确认收货");
					viewHolder.btn_item_cloud_center_address.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same confirm-receipt call as in the "" branch; a successful reply
							// turns this row into the "已完成" state.
							delivery(lottery_map);
						}
					});
				}else{									//已签收
					viewHolder.btn_item_cloud_center_address.setText("已完成");
					viewHolder.btn_item_cloud_center_address.setClickable(false);
				}
			} else {
				viewHolder.layout_item_cloud_center_lottery
						.setVisibility(View.VISIBLE);
				viewHolder.layout_item_cloud_center_address
						.setVisibility(View.GONE);
				viewHolder.tv_item_cloud_center_lottery_name.setText("获奖者:"
						+ lottery_map.get("lucky_username"));
				viewHolder.tv_item_cloud_center_lottery_purchase_time
						.setText("本期参与:" + lottery_map.get("lucky_usertimes") + "人次");
				viewHolder.tv_item_cloud_center_lottery_lucky_num.setText("幸运号码:"
						+ lottery_map.get("lucky_code"));
				viewHolder.tv_item_cloud_center_lottery_date.setText("揭晓时间:"
						+ lottery_map.get("announced_date"));
			}
		}
		
		// Listeners are re-set on every bind so that each captures the current row's maps, not
		// those of the row the view last showed.
		viewHolder.tv_item_cloud_center_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "purchased_codes" is cast to a List and handed to the dialog as is; a missing
				// key passes null.
				List list = (List) map.get("purchased_codes");
				CloudPurchaseDetailNumDialog dialog=new CloudPurchaseDetailNumDialog(mActivity, R.style.AlertDialog, list);
				dialog.show();
			}
		});
		// 查看详细
		viewHolder.layout_item_cloud_center_details.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
					bundle.putString("lottery_id", ""+lottery_map.get("id"));
				// The detail screen receives only the lottery id, stringified, so an absent id
				// arrives as "null".
				mActivity.go_cloud_detail(bundle);
			}
		});
		return v;
	}
	
	/*
	 * 确认收货
	 * */

	private void delivery(final Map lottery_map) {
		
		// The progress dialog opens before the request is queued. Each callback path below closes
		// it, passing 0 after a parsed reply and 1 after an exception or a network error.
		mActivity.showProcessDialog();
		// Starts from the activity's common request parameters and adds the lottery id as a
		// string.
		Map map = mActivity.getParaMap();
		map.put("lottery_id", ""+lottery_map.get("id"));
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		// Posts to the activity's base address plus the delivery-status path; the listeners run
		// later, when Volley delivers the reply.
		Request<JSONObject> request = new NormalPostRequest(
				mActivity,
				mActivity.getAddress()+ "/app/cloudpurchase_delivery_status.htm",

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							
							// Only a "ret" of "100" counts as success, compared as a string; for
							// example ret 100 marks the item received, while ret 200 changes
							// nothing and still closes the dialog with 0.
							if (("" + jsonObject.get("ret")).equals("100")) {
								// Writes into the map that dataList also holds, so after the
								// redraw delivery_status "2" falls to the else case and the button
								// reads "已完成".
								lottery_map.put("delivery_status", "2");
								CloudPurchaseCenterAdapter.this.notifyDataSetChanged();
							}
							mActivity.hideProcessDialog(0);
						} catch (Exception e) {
							// Reached when the reply has no "ret" key, because JSONObject.get
							// throws, or when another step in the try block throws.
							mActivity.hideProcessDialog(1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						mActivity.hideProcessDialog(1);
					}
				}, map);
		// Queues on the app-wide queue returned by MySingleRequestQueue, so the call returns at
		// once and the result arrives through the listeners.
		mRequestQueue.add(request);
	}

}
