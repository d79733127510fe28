package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudGoodsClassifyAdapter extends BaseAdapter {

	private BaseActivity mainActivity;
	private List list;
	private LayoutInflater inflaterAdapter;

	public CloudGoodsClassifyAdapter(BaseActivity mainActivity, List list) {
		this.mainActivity = mainActivity;
		this.list = list;
		this.inflaterAdapter = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	/**
	 * Returns null for every position, so callers must read entries from the list directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflaterAdapter.inflate(
					R.layout.item_cloud_goods_classify, null);
			viewHolder = new ViewHolder();
			viewHolder.sv_goods = (SimpleDraweeView) convertView
					.findViewById(R.id.sv_goods);
			viewHolder.iv_goods = (ImageView) convertView
					.findViewById(R.id.iv_goods);
			viewHolder.tv_cloud_goods_name = (TextView) convertView
					.findViewById(R.id.tv_cloud_goods_name);
			viewHolder.pb_cloud_goods_all_count = (ProgressBar) convertView
					.findViewById(R.id.pb_cloud_goods_all_count);
			viewHolder.tv_cloud_all_count_change_time = (TextView) convertView
					.findViewById(R.id.tv_cloud_all_count_change_time);
			viewHolder.tv_cloud_surplus_count_change_time = (TextView) convertView
					.findViewById(R.id.tv_cloud_surplus_count_change_time);
			viewHolder.tv_add_to_cart = (TextView) convertView
					.findViewById(R.id.tv_add_to_cart);
			convertView.setTag(viewHolder);
		}

		final Map map = (Map) list.get(position);
		final Map goodsMap = (Map) map.get("cloudPurchaseGoods");

		// least_rmb is compared as text. A value other than "1" or "10" leaves the marker as it
		// was, so a recycled row keeps its previous visibility.
		if ("1".equals("" + goodsMap.get("least_rmb"))) {
			viewHolder.iv_goods.setVisibility(View.GONE);
		} else if ("10".equals("" + goodsMap.get("least_rmb"))) {
			viewHolder.iv_goods.setVisibility(View.VISIBLE);
		}

		// Multiplying before dividing gives a whole percentage. For example, 37 purchases of a
		// goods_price of 200 give 3700/200 = 18. A goods_price of 0 throws ArithmeticException,
		// and non-numeric values throw NumberFormatException.
		int goodsAllCount = Integer.valueOf("" + map.get("purchased_times"))
				* 100/Integer.valueOf("" + goodsMap.get("goods_price"));

		BaseActivity.displayImage("" + goodsMap.get("primary_photo"),
				viewHolder.sv_goods);
		viewHolder.tv_cloud_goods_name.setText("" + goodsMap.get("goods_name"));
		viewHolder.pb_cloud_goods_all_count.setProgress(goodsAllCount);
		// Builds the total line as the prefix string, then goods_price, then the suffix string.
		viewHolder.tv_cloud_all_count_change_time.setText(mainActivity
				.getResources().getString(R.string.cloud_all_count_change_time)
				+ goodsMap.get("goods_price")
				+ mainActivity.getResources().getString(
						R.string.cloud_acquire_goods_time));
		// Remaining count is goods_price minus purchased_times, for example 200 - 37 = 163.
		int surplusCount = Integer.valueOf("" + goodsMap.get("goods_price")) - Integer.valueOf("" + map.get("purchased_times"));
		String surplusCountStr = mainActivity.getResources()
				.getString(R.string.cloud_surplus_count_change_time) + surplusCount;
		SpannableStringBuilder builder = new SpannableStringBuilder(
				surplusCountStr.toString());
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				mainActivity.getResources().getColor(R.color.cloud_text_blue));
		// The span starts at the prefix length and ends at the string's end, so only the number is
		// coloured blue.
		builder.setSpan(
				foregroundColorSpan,
				mainActivity
						.getResources().getString(R.string.cloud_surplus_count_change_time).length(),
				surplusCountStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.tv_cloud_surplus_count_change_time.setText(builder);

		// Both listeners are re-created on every bind so that they capture this row's maps rather
		// than those of the view's earlier row.
		viewHolder.tv_add_to_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart(map, goodsMap);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("lottery_id", "" + map.get("id"));
				mainActivity.go_cloud_detail(bundle);
			}
		});

		return convertView;
	}

	/**
	 * Starts from the activity's base parameter map, adds lottery_id and count, and queues a POST.
	 * The dialog shown here is hidden in every success, failure and error branch below.
	 */
	public void addToCart(Map map, Map goodsMap) {
		mainActivity.showProcessDialog();
		Map params = mainActivity.getParaMap();
		params.put("lottery_id", map.get("id"));
		params.put("count", goodsMap.get("least_rmb"));
		// Uses the app-wide singleton queue instead of creating a new queue for each click.
		RequestQueue mQueue = MySingleRequestQueue.getInstance(mainActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mainActivity,
				mainActivity.getAddress() + "/app/buyer/cloudpurchase/cart_add.htm",
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Expects a response shaped like {"data":{"status":n}}, where only 1
							// counts as success. A missing key throws a JSONException, which the
							// catch below reports as a failure.
							JSONObject data = response.getJSONObject("data");
							int status = data.getInt("status");
							if (status == 1) {
								Toast.makeText(mainActivity, "添加成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mainActivity, "添加失败",
										Toast.LENGTH_SHORT).show();
							}
							mainActivity.hideProcessDialog(0);
						} catch (Exception e) {
							Toast.makeText(mainActivity, "添加失败", Toast.LENGTH_SHORT).show();
							mainActivity.hideProcessDialog(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mainActivity, "添加失败", Toast.LENGTH_SHORT)
								.show();
						// The network-error path passes 1 to hideProcessDialog, while the response
						// paths pass 0.
						mainActivity.hideProcessDialog(1);
					}
				}, params);
		mQueue.add(request);
	}

	private static class ViewHolder {
		private SimpleDraweeView sv_goods;
		private ImageView iv_goods;
		private TextView tv_cloud_goods_name;
		private ProgressBar pb_cloud_goods_all_count;
		private TextView tv_cloud_all_count_change_time;
		private TextView tv_cloud_surplus_count_change_time;
		private TextView tv_add_to_cart;
	}
}
