/*
 * Lets the user pick one value per specification plus a quantity. onCreate builds a labelled
 * RadioGroup for each entry of specsList and then calls loadGsp. loadGsp posts the goods id, the
 * selected value ids and area_id to load_goods_gsp.htm, and the response fills stock, price and
 * imgList and updates the price and stock labels. Every later selection change calls loadGsp
 * again, and the plus button checks against the last stock received.
 */
package com.galvoza.b2b2c2016.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品规格、数量选择弹框。每次选择后按规格加载价格和库存；“确定”、点外部和返回键都以cancel关闭，
 * 调用者在OnCancelListener里读取 getGsp/getCount/getPrice/getInfo/getImgList。
 */
public class GoodsEditDialog extends Dialog {
	private BaseActivity mActivity;
	private JSONArray specsList;
	private String goods_id;
	/**
	 * Comma-separated value ids passed in. They preselect buttons, and getGsp returns them while
	 * no group exists.
	 */
	private String gsp;
	private String count;
	private String area_id;
	private boolean isLimit;
	private int limitNum;
	/**
	 * Both come from the latest load_goods_gsp response. Until the first one arrives they are 0,
	 * so the plus button refuses every increase.
	 */
	private double price = 0;
	private int stock = 0;
	private List<String> imgList = new ArrayList<String>();
	/**
	 * One RadioGroup per spec, in specsList order; getGsp and getInfo read them in this order.
	 */
	private List<RadioGroup> groups = new ArrayList<RadioGroup>();
	private View rootView;
	private EditText et_goods_edit_count;

	/**
	 * Only stores values, since no view exists until onCreate. Until the dialog is shown, the
	 * getters return the given gsp and count and a price of 0.
	 */
	public GoodsEditDialog(BaseActivity activity, int theme,
			JSONArray specsList, String goods_id, String gsp, String count,
			String type, String area_id, boolean isPromotions,
			boolean isFcode, boolean isLimit, int limitNum,
			String store_status, String store_status_info) {
		super(activity, theme);
		this.mActivity = activity;
		this.specsList = specsList;
		this.goods_id = goods_id;
		this.gsp = gsp;
		this.count = count;
		this.area_id = area_id;
		this.isLimit = isLimit;
		this.limitNum = limitNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_goods_edit, null);
		setContentView(rootView);
		Window window = getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(mActivity.getScreenWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		et_goods_edit_count = (EditText) rootView
				.findViewById(R.id.et_goods_edit_count);
		et_goods_edit_count.setText(count);
		// 规格：每组一个RadioGroup，选中传入gsp里的值，没有则选第一个
		List<String> gspList = Arrays.asList(gsp.split(","));
		LinearLayout ll_specs = (LinearLayout) rootView
				.findViewById(R.id.ll_goods_edit_specs);
		try {
			for (int i = 0; i < specsList.length(); i++) {
				JSONObject spec = specsList.getJSONObject(i);
				TextView tv_key = new TextView(mActivity);
				tv_key.setText(spec.getString("spec_key"));
				ll_specs.addView(tv_key);
				RadioGroup group = new RadioGroup(mActivity);
				group.setOrientation(RadioGroup.HORIZONTAL);
				ll_specs.addView(group);
				JSONArray values = spec.getJSONArray("spec_values");
				for (int j = 0; j < values.length(); j++) {
					JSONObject value = values.getJSONObject(j);
					RadioButton rb = new RadioButton(mActivity);
					rb.setText(value.getString("val"));
					rb.setTag("" + value.getInt("id"));
					group.addView(rb);
					if (j == 0 || gspList.contains("" + value.getInt("id"))) {
						// Checked only after addView, because RadioGroup gives a child added
						// without an id one of its own, and check needs that id.
						group.check(rb.getId());
					}
				}
				// Registered after the initial checks, so building the groups sends no request.
				// The single loadGsp call at the end of onCreate covers the first load.
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						loadGsp();
					}
				});
				groups.add(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootView.findViewById(R.id.btn_goods_edit_minus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = getNum();
						// Never goes below 1. For example, 3 becomes 2, 1 stays 1, and an empty
						// field (read as 0) becomes 1.
						et_goods_edit_count.setText((num > 1 ? num - 1 : 1) + "");
					}
				});
		rootView.findViewById(R.id.btn_goods_edit_plus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example, with stock 5, a limit of 3 and a current count of 3, num is
						// 4, which is over the limit, so the toast shows and the field stays at 3.
						int num = getNum() + 1;
						// 不能超过库存，限购商品不能超过限购数量
						if (num > stock || (isLimit && num > limitNum)) {
							Toast.makeText(mActivity, "超出可购买数量",
									Toast.LENGTH_SHORT).show();
						} else {
							et_goods_edit_count.setText(num + "");
						}
					}
				});
		rootView.findViewById(R.id.btn_goods_edit_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
		loadGsp();
	}

	private int getNum() {
		String num = getCount().trim();
		// Empty or whitespace-only text counts as 0.
		return num.equals("") ? 0 : Integer.parseInt(num);
	}

	/**
	 * 当前规格的价格、库存（和规格图片）
	 */
	private void loadGsp() {
		Map paramap = mActivity.getParaMap();
		paramap.put("id", goods_id);
		paramap.put("gsp", getGsp());
		paramap.put("area_id", area_id);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/load_goods_gsp.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// getInt and getDouble throw if a key is missing. The catch then
							// leaves the labels unchanged, though fields set before the failure
							// keep their new values.
							stock = result.getInt("count");
							price = result.getDouble("price");
							// 有活动价时按活动价
							if (result.getDouble("act_price") > 0) {
								// For example, price 99 with act_price 79 shows and returns 79; an
								// act_price of 0 keeps 99.
								price = result.getDouble("act_price");
							}
							// A fresh list for each response, so photos of a previously selected
							// spec never linger. Without a photos key the list stays empty.
							imgList = new ArrayList<String>();
							if (result.has("photos")) {
								JSONArray photos = result.getJSONArray("photos");
								for (int i = 0; i < photos.length(); i++) {
									imgList.add(photos.getString(i));
								}
							}
							((TextView) rootView
									.findViewById(R.id.tv_goods_edit_price))
									.setText("￥"
											+ mActivity.moneytodouble(price + ""));
							((TextView) rootView
									.findViewById(R.id.tv_goods_edit_stock))
									.setText("库存" + stock + "件");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, paramap);
		mRequestQueue.add(request);
	}

	public String getCount() {
		if (et_goods_edit_count != null) {
			count = et_goods_edit_count.getText().toString();
		}
		return count;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * 选中的规格值id，逗号分隔
	 */
	public String getGsp() {
		// Before onCreate, or when specsList is empty, the caller's gsp is returned unchanged.
		if (groups.size() == 0) {
			return gsp;
		}
		String str = "";
		for (int i = 0; i < groups.size(); i++) {
			RadioGroup group = groups.get(i);
			View rb = group.findViewById(group.getCheckedRadioButtonId());
			// For example, tags "11" and "23" give "11,23"; only the first tag has no leading
			// comma.
			str += (i == 0 ? "" : ",") + rb.getTag();
		}
		return str;
	}

	/**
	 * 选中的规格值和数量，如“红色  L  1件”
	 */
	public String getInfo() {
		String info = "";
		for (int i = 0; i < groups.size(); i++) {
			RadioGroup group = groups.get(i);
			// For example, checked "黑色" and "XL" with count 2 give "黑色  XL  2件". With no groups
			// only the count part remains, as in "2件".
			info += ((RadioButton) group.findViewById(group
					.getCheckedRadioButtonId())).getText() + "  ";
		}
		return info + getCount() + "件";
	}

	public List<String> getImgList() {
		return imgList;
	}
}
