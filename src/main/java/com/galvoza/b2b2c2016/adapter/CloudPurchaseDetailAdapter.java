/*
 * Renders a cloud-purchase lottery page as one list: position 0 is a header built from the first
 * map in the data list, and every later position is a participant row built from the map at that
 * same index. The header fills an image pager from the goods info. It then shows one of three
 * panels chosen by the lottery status: progress for "5", a live countdown for "10" and the winner
 * for "15". Its click handlers send bundles to the activity's navigation methods. When the
 * countdown ends, getResult posts the lottery id and then asks the owning fragment to fetch its
 * data again, whether the request succeeds or fails.
 */
package com.galvoza.b2b2c2016.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.dialog.CloudPurchaseDetailNumDialog;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseDetailFragment;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudPurchaseDetailAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List dataList;
	/**
	 * Only one countdown lives per adapter: it is cancelled and replaced each time the header is
	 * bound with status "10", and cancelled by the fragment when its view is destroyed.
	 */
	public CountDownTimer countDownTimer;
	/**
	 * Guards onFinish so the result request is sent at most once for the life of this adapter;
	 * nothing shown here sets it back to true.
	 */
	boolean flag = true;
	/**
	 * The header countdown's onTick writes through this field rather than a captured holder, so it
	 * updates whichever header holder getView bound most recently.
	 */
	ViewHolder viewHolder = null;// 列表详情
	ViewHolder1 viewHolder1 = null;// 列表详情

	CloudPurchaseDetailFragment cloudPurchaseDetailFragment;

	public CloudPurchaseDetailAdapter(BaseActivity mActivity, List dataList,
			CloudPurchaseDetailFragment cloudPurchaseDetailFragment) {
		this.mActivity = mActivity;
		this.dataList = dataList;
		this.cloudPurchaseDetailFragment = cloudPurchaseDetailFragment;
	}

	/**
	 * The row count includes the header, so a list with only the header map gives exactly one row.
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * The header is always row 0 and every other row is a participant row; getViewTypeCount must
	 * stay at 2 so that a recycled view is only reused for a row of its own type.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Returns the position itself, not the map, so callers of getItem never receive row data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses the view for the row's type and keeps its holder in the view tag. It then
	 * binds the header from dataList.get(0), or binds a participant row from
	 * dataList.get(position).
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// The holder is stored as the tag when a view is first inflated. The else branch reads it
		// back, and the cast matches because reuse stays within one view type.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_cloud_purchase_detail_type_0, null);
				viewHolder = new ViewHolder();
				// 初始化界面控件
				viewHolder.ivp_item_cloud_purchase_detail = (ViewPager) convertView
						.findViewById(R.id.ivp_item_cloud_purchase_detail);
				viewHolder.tv_item_cloud_purchase_detail_name = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_name);
				viewHolder.tv_item_cloud_purchase_detail_period = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_period);
				viewHolder.layout_item_cloud_purchase_detail_total_price = (LinearLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_total_price);
				viewHolder.tv_item_cloud_purchase_detail_total = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_total);
				viewHolder.btn_item_cloud_purchase_detail_total = (Button) convertView
						.findViewById(R.id.btn_item_cloud_purchase_detail_total);
				viewHolder.layout_item_cloud_purchase_detail_finish = (LinearLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_finish);
				viewHolder.iv_item_cloud_puechase = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_item_cloud_puechase);
				viewHolder.tv_item_cloud_purchase_detail_lottery_name = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_lottery_name);
				viewHolder.tv_item_cloud_purchase_detail_lottery_num = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_lottery_num);
				viewHolder.tv_item_cloud_purchase_detail_lottery_date = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_lottery_date);
				viewHolder.tv_item_cloud_purchase_detail_lucky_num = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_lucky_num);
				viewHolder.layout_item_cloud_purchase_detail_lottery_run = (LinearLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_lottery_run);
				viewHolder.pbar_item_cloud_purchase_detail = (ProgressBar) convertView
						.findViewById(R.id.pbar_item_cloud_purchase_detail);
				viewHolder.tv_item_cloud_purchase_detail_total_price = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_total_price);
				viewHolder.tv_item_cloud_purchase_detail_last_times = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_last_times);
				viewHolder.layout_item_cloud_purchase_detail_time = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_time);
				viewHolder.tv_item_cloud_purchase_detail_time = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_time);
				viewHolder.btn_item_cloud_purchase_detail = (Button) convertView
						.findViewById(R.id.btn_item_cloud_purchase_detail);
				viewHolder.btn_item_cloud_purchase_detail_finish = (Button) convertView
						.findViewById(R.id.btn_item_cloud_purchase_detail_finish);
				viewHolder.layout_item_cloud_purchase_detail_login = (LinearLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_login);
				viewHolder.tv_item_cloud_purchase_detail_login = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_detail_login);
				viewHolder.layout_item_cloud_purchase_detail_pic = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_pic);
				viewHolder.layout_item_cloud_purchase_detail_before = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_before);
				viewHolder.layout_item_cloud_purchase_detail_total = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_detail_total);
				convertView.setTag(viewHolder);
				break;
			case 1:
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_cloud_purchase_detail_type_1, null);
				viewHolder1 = new ViewHolder1();
				// 初始化界面控件
				viewHolder1.iv_item_cloud_detail = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_item_cloud_detail);
				viewHolder1.tv_item_cloud_detail_name = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_detail_name);
				viewHolder1.tv_item_cloud_detail_info = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_detail_info);
				convertView.setTag(viewHolder1);
				break;

			}
		} else {
			switch (type) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder1 = (ViewHolder1) convertView.getTag();
				break;

			default:
				break;
			}
		}
		switch (type) {
		case 0:
			// The header always reads index 0, so the first element of the data list must be the
			// lottery map that holds a nested goods_info map.
			final Map map = (Map) dataList.get(0);
			final Map goodsMap = (Map) map.get("goods_info");

			// 设置viewpager高度
			viewHolder.ivp_item_cloud_purchase_detail
					.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, mActivity
									.getScreenWidth()));
			// The primary photo comes first and each secondary photo follows in server order; a
			// missing secondary_photo list throws NullPointerException at its size call.
			List list = new ArrayList<String>();
			list.add(goodsMap.get("primary_photo") + "");
			List second_list = (List) goodsMap.get("secondary_photo");
			for (int i = 0; i < second_list.size(); i++) {
				String url = second_list.get(i) + "";
				list.add(url.substring(0, url.length()));
			}
			GoodsShowViewPagerAdapter adapter = new GoodsShowViewPagerAdapter(
					mActivity, list, goodsMap);
			viewHolder.ivp_item_cloud_purchase_detail.setAdapter(adapter);

			// Status is compared as text, so any value other than "5", "10" or "15" takes the
			// final branch, which hides all three panels.
			String status = map.get("status") + "";
			if (status.equals("5")) {
				viewHolder.layout_item_cloud_purchase_detail_lottery_run
						.setVisibility(View.VISIBLE);
				viewHolder.layout_item_cloud_purchase_detail_time
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_purchase_detail_finish
						.setVisibility(View.GONE);
				viewHolder.tv_item_cloud_purchase_detail_total_price
						.setText("总需" + goodsMap.get("goods_price") + "人次");
				viewHolder.tv_item_cloud_purchase_detail_last_times.setText("剩余"
						+ map.get("purchased_left_times") + "人次");
				// Progress is a whole percentage from integer division. For example, 37 purchased
				// of a price of 120 gives 3700 / 120 = 30. A price of 0 throws
				// ArithmeticException, and a non-numeric value throws NumberFormatException.
				viewHolder.pbar_item_cloud_purchase_detail.setProgress(Integer
						.valueOf("" + map.get("purchased_times")) * 100
						/ Integer.valueOf("" + goodsMap.get("goods_price")));
			} else if (status.equals("10")) {
				viewHolder.layout_item_cloud_purchase_detail_lottery_run
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_purchase_detail_time
						.setVisibility(View.VISIBLE);
				viewHolder.layout_item_cloud_purchase_detail_finish
						.setVisibility(View.GONE);
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// 倒计时启动
				// 得到时间差
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long diff = 0;
				try {
					Date d1 = df.parse(map.get("announced_date") + "");
					Date d2 = new Date();
					diff = d1.getTime() - d2.getTime();
				} catch (Exception e) {
				}
				// Ticks are asked for every 10 ms so the hundredths field changes visibly.
				countDownTimer = new CountDownTimer(diff, 10) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The three fields are minutes, seconds within the minute and hundredths.
						// For example 125340 ms gives minutes = 2, seconds = 5, hundredths = 34,
						// shown as "02:05:34".
						int minutes = (int) (millisUntilFinished / (60 * 1000));
						int seconds;
						int hundredths;
						String time = "";
						if (minutes == 0) {
							// Under one minute the whole remainder is seconds. For example 7450 ms
							// gives seconds = 7, hundredths = 45, shown as "00:07:45".
							seconds = (int) (millisUntilFinished / (1000));
							hundredths = (int) (millisUntilFinished - seconds * 1000) / 10;
							if (seconds < 10) {
								time += "00:0" + seconds + ":"
										+ (hundredths >= 10 ? hundredths : "0" + hundredths);
							} else {
								time += "00:" + seconds + ":"
										+ (hundredths >= 10 ? hundredths : "0" + hundredths);
							}

						} else {
							seconds = (int) ((millisUntilFinished - (1000 * 60 * minutes)) / (1000));
							hundredths = (int) (millisUntilFinished - minutes * 60 * 1000 - seconds * 1000) / 10;
							if (minutes < 10) {
								if (seconds < 10) {
									time += "0" + minutes + ":0" + seconds + ":"
											+ (hundredths >= 10 ? hundredths : "0" + hundredths);
								} else {
									time += "0" + minutes + ":" + seconds + ":"
											+ (hundredths >= 10 ? hundredths : "0" + hundredths);
								}
							} else {
								if (seconds < 10) {
									time += minutes + ":0" + seconds + ":"
											+ (hundredths >= 10 ? hundredths : "0" + hundredths);
								} else {
									time += minutes + ":" + seconds + ":"
											+ (hundredths >= 10 ? hundredths : "0" + hundredths);
								}
							}
						}
						viewHolder.tv_item_cloud_purchase_detail_time
								.setText(time);
					}

					@Override
					public void onFinish() {
						// After sending the result request, the flag is cleared, so a later
						// countdown built by this adapter will not send it again.
						if (flag) {
							// 触发获取获奖人方法
							countDownTimer.cancel();
							getResult(map.get("id") + "");
							flag = false;
						}
					}
				};
				countDownTimer.start();
				// Opens the computation-result page with the lottery id, lucky code, usage count,
				// lottery number and expect value, each turned into a string; a null value becomes
				// the text "null".
				viewHolder.btn_item_cloud_purchase_detail
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("lottery_id", map.get("id")
										+ "");
								bundle.putString("lucky_code",
										map.get("lucky_code") + "");
								bundle.putString("user_time_num_count",
										map.get("user_time_num_count") + "");
								bundle.putString("lottery_num",
										map.get("lottery_num") + "");
								bundle.putString("expect", map.get("expect")
										+ "");
								mActivity.go_cloud_computeresult(bundle);
							}
						});

			} else if (status.equals("15")) {
				viewHolder.layout_item_cloud_purchase_detail_lottery_run
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_purchase_detail_time
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_purchase_detail_finish
						.setVisibility(View.VISIBLE);
				// Uses the same five-key bundle as the countdown panel's button, so both panels
				// open the computation result in the same way.
				viewHolder.btn_item_cloud_purchase_detail_finish
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("lottery_id", map.get("id")
										+ "");
								bundle.putString("lucky_code",
										map.get("lucky_code") + "");
								bundle.putString("user_time_num_count",
										map.get("user_time_num_count") + "");
								bundle.putString("lottery_num",
										map.get("lottery_num") + "");
								bundle.putString("expect", map.get("expect")
										+ "");
								mActivity.go_cloud_computeresult(bundle);
							}
						});
				// The winner panel takes the lucky code, the participation count, the announced
				// date, the winner's name and the winner's photo straight from the lottery map.
				viewHolder.tv_item_cloud_purchase_detail_lucky_num.setText(map
						.get("lucky_code") + "");
				viewHolder.tv_item_cloud_purchase_detail_lottery_num
						.setText("本期参与:" + map.get("lucky_usertimes"));
				viewHolder.tv_item_cloud_purchase_detail_lottery_date
						.setText("揭晓时间:" + map.get("announced_date"));
				viewHolder.tv_item_cloud_purchase_detail_lottery_name
						.setText("获奖者:" + map.get("lucky_username"));
				mActivity.displayImage(map.get("lucky_userphoto") + "",
						viewHolder.iv_item_cloud_puechase);
			} else {
				viewHolder.layout_item_cloud_purchase_detail_lottery_run
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_purchase_detail_time
						.setVisibility(View.GONE);
				viewHolder.layout_item_cloud_purchase_detail_finish
						.setVisibility(View.GONE);
			}
			viewHolder.tv_item_cloud_purchase_detail_name.setText(""
					+ goodsMap.get("goods_name"));
			viewHolder.tv_item_cloud_purchase_detail_period.setText("期号:"
					+ map.get("period") + "");
			// When the user is logged in, list_number holds the user's own codes. An empty list
			// shows the not-participated text, while a non-empty list makes the login row open a
			// dialog that lists those codes. A null list leaves the row as it was.
			if (mActivity.islogin()) {
				final List list1 = (List) map.get("list_number");
				if (list1 != null) {
					if (list1.size() == 0) {
						viewHolder.tv_item_cloud_purchase_detail_login
								.setText("您未参与本次夺宝！");
					} else {
						viewHolder.tv_item_cloud_purchase_detail_login
								.setText("点击查看你的夺宝号码！");
						viewHolder.layout_item_cloud_purchase_detail_login
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										CloudPurchaseDetailNumDialog cloudPurchaseDetailNumDialog = new CloudPurchaseDetailNumDialog(
												mActivity, R.style.AlertDialog,
												list1);
										cloudPurchaseDetailNumDialog.show();
									}
								});
					}
				}
			} else {
				// When the user is logged out, the same row sends them to the login screen
				// instead.
				viewHolder.tv_item_cloud_purchase_detail_login
						.setText("请登录，查看你的夺宝号码！");
				viewHolder.layout_item_cloud_purchase_detail_login
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mActivity.go_login();
							}
						});
			}
			// The past-announcements page receives only the lottery id.
			viewHolder.layout_item_cloud_purchase_detail_before
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("lottery_id", map.get("id") + "");
							mActivity.go_cloud_pastannounce(bundle);
						}
					});
			viewHolder.layout_item_cloud_purchase_detail_pic
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// The goods introduction page is loaded as a web page from the
							// activity's base address plus the goods id, tagged with the
							// "cloud_purchase" type.
							bundle.putString("url", mActivity.getAddress()
									+ "/app/cloudpurchase/goods_introduce.htm?id="
									+ goodsMap.get("id"));
							bundle.putString("type", "cloud_purchase");
							mActivity.go_web(bundle);
						}
					});
			break;
		case 1:
			// Participant rows index the data list by position directly, so row 3 shows the fourth
			// map; their fields come from each map's user_name, purchased_times, addTime and
			// user_photo.
			Map user_map = (Map) dataList.get(position);
			viewHolder1.tv_item_cloud_detail_name.setText(""
					+ user_map.get("user_name"));
			// The info line joins the purchase count and the add time in a single text.
			viewHolder1.tv_item_cloud_detail_info
					.setText("参与" + user_map.get("purchased_times") + "人次  "
							+ user_map.get("addTime"));
			mActivity.displayImage(user_map.get("user_photo") + "",
					viewHolder1.iv_item_cloud_detail);
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Holds the header's views, looked up once on inflation so that later bindings avoid
	 * findViewById.
	 */
	class ViewHolder {
		ViewPager ivp_item_cloud_purchase_detail;
		TextView tv_item_cloud_purchase_detail_name;
		TextView tv_item_cloud_purchase_detail_period;
		RelativeLayout layout_item_cloud_purchase_detail_total;
		LinearLayout layout_item_cloud_purchase_detail_total_price;
		TextView tv_item_cloud_purchase_detail_total;
		Button btn_item_cloud_purchase_detail_total;

		RelativeLayout layout_item_cloud_purchase_detail_before;
		LinearLayout layout_item_cloud_purchase_detail_finish;
		SimpleDraweeView iv_item_cloud_puechase;
		TextView tv_item_cloud_purchase_detail_lottery_name;
		TextView tv_item_cloud_purchase_detail_lottery_num;
		TextView tv_item_cloud_purchase_detail_lottery_date;
		TextView tv_item_cloud_purchase_detail_lucky_num;
		LinearLayout layout_item_cloud_purchase_detail_lottery_run;
		ProgressBar pbar_item_cloud_purchase_detail;
		TextView tv_item_cloud_purchase_detail_total_price;
		TextView tv_item_cloud_purchase_detail_last_times;
		RelativeLayout layout_item_cloud_purchase_detail_time;
		TextView tv_item_cloud_purchase_detail_time;
		Button btn_item_cloud_purchase_detail;

		Button btn_item_cloud_purchase_detail_finish;

		LinearLayout layout_item_cloud_purchase_detail_login;
		TextView tv_item_cloud_purchase_detail_login;
		RelativeLayout layout_item_cloud_purchase_detail_pic;

	}

	/**
	 * Holds the three views of a participant row: avatar, name and info line.
	 */
	class ViewHolder1 {
		SimpleDraweeView iv_item_cloud_detail;
		TextView tv_item_cloud_detail_name;
		TextView tv_item_cloud_detail_info;
	}

	/**
	 * Pages through the goods photos, with one inflated page per URL in the list it is given.
	 */
	private class GoodsShowViewPagerAdapter extends PagerAdapter {
		private List list;
		private BaseActivity mainActivity;
		private LayoutInflater inflaterAdapter;
		private Map goodsMap;

		public GoodsShowViewPagerAdapter(BaseActivity mainActivity, List list,
				Map goodsMap) {
			this.mainActivity = mainActivity;
			this.list = list;
			this.goodsMap = goodsMap;
			inflaterAdapter = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@SuppressLint("InflateParams")
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mainActivity,
					R.layout.item_cloud_goods_detail_viewpager, null);
			SimpleDraweeView sv_cloud_goods_detail = (SimpleDraweeView) view
					.findViewById(R.id.sv_cloud_goods_detail);
			// With the count equal to the list size, the modulo leaves the position unchanged.
			String urlString = (String) list.get(position % list.size());
			mainActivity.displayImage(urlString, sv_cloud_goods_detail);
			// An overlay on every page is shown only when least_rmb equals "10" as text, and is
			// hidden otherwise.
			if (("" + goodsMap.get("least_rmb")).equals("10")) {
				view.findViewById(R.id.iv_cloud_goods_detail).setVisibility(
						View.VISIBLE);
			} else {
				view.findViewById(R.id.iv_cloud_goods_detail).setVisibility(
						View.GONE);
			}

			// The page must be added to the container here, because the ViewPager does not attach
			// the returned object itself.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	}

	/**
	 * Posts the lottery id to the result endpoint on the shared request queue. Both the success
	 * and error listeners call the fragment's getData and ignore the response body, so the page
	 * reloads whatever the outcome.
	 */
	public void getResult(String lottery_id) {
		Map params = new HashMap();
		params.put("lottery_id", lottery_id);
		RequestQueue mQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		NormalPostRequest normalPostRequest = new NormalPostRequest(
				mActivity,
				mActivity.getAddress() + "/cloudbuy/getresult.htm",
				new Response.Listener<org.json.JSONObject>() {

					@Override
					public void onResponse(org.json.JSONObject response) {
						cloudPurchaseDetailFragment.getData();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cloudPurchaseDetailFragment.getData();
					}
				}, params);
		mQueue.add(normalPostRequest);

	}
}
