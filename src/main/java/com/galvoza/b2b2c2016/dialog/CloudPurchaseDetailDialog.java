/*
 * A bottom-anchored, full-width dialog lets the user choose a quantity for an item and posts it to
 * the cloud purchase cart-add endpoint. onCreate wires either the buy button or the add-to-cart
 * button according to type. The minus and plus handlers step the count by least_rmb, and onCreate
 * last sets least_rmb from the item's goods_info map as the starting count. addToCart sends
 * lottery_id and count through the shared Volley queue and reports the outcome in a toast.
 */
package com.galvoza.b2b2c2016.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * 云购商品数量选择弹框
 */
public class CloudPurchaseDetailDialog extends Dialog {
	private BaseActivity mActivity;
	private View rootView;
	private Map map;
	private EditText et_item_cloud_detail_count;
	/**
	 * Step and floor for the count, read from goods_info in onCreate; the minus and plus handlers
	 * act only when it is "1" or "10".
	 */
	private String least_rmb;
	/**
	 * "0" shows the buy button and opens the cloud cart after a successful add; "1" shows the
	 * add-to-cart button; any other value wires neither button.
	 */
	private String type;

	/**
	 * map must hold an id and a goods_info map, and type must be non-null because onCreate calls
	 * equals on it.
	 */
	public CloudPurchaseDetailDialog(BaseActivity activity, int theme, Map map, String type) {
		super(activity, theme);
		this.mActivity = activity;
		this.map = map;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_cloud_purchase_detail, null);
		et_item_cloud_detail_count =(EditText)rootView.findViewById(R.id.et_item_cloud_detail_count);
		setContentView(rootView);
		windowDeploy(0, 0); // 设置窗口弹出位置;
		setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		if(type.equals("0")){
			rootView.findViewById(R.id.tv_dialog_cloud_detail_buy).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_dialog_cloud_detail_add_cart).setVisibility(View.GONE);
			rootView.findViewById(R.id.tv_dialog_cloud_detail_buy).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addToCart(map);
				}
			});
		}else if(type.equals("1")){
			rootView.findViewById(R.id.btn_dialog_cloud_detail_add_cart).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tv_dialog_cloud_detail_buy).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_dialog_cloud_detail_add_cart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCart(map);
				}
			});

		}
		
		rootView.findViewById(R.id.ibtn_item_cloud_detail_minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With step 1, a count above 1 drops by one, and anything else, including an empty
				// field, resets to 1. With step 10, 25 becomes 15, and 10 or less resets to 10.
				// Text that is not an integer makes Integer.valueOf throw NumberFormatException.
				if(least_rmb.equals("1")){
					if (!("" + et_item_cloud_detail_count.getText()).equals("") && Integer.valueOf("" + et_item_cloud_detail_count.getText()) > 1) {
						et_item_cloud_detail_count.setText((Integer.valueOf("" + et_item_cloud_detail_count.getText()) - 1) + "");
					} else {
						et_item_cloud_detail_count.setText("1");
					}
				}else if(least_rmb.equals("10")){
					if (!("" + et_item_cloud_detail_count.getText()).equals("") && Integer.valueOf("" + et_item_cloud_detail_count.getText()) > 10) {
						et_item_cloud_detail_count.setText((Integer.valueOf("" + et_item_cloud_detail_count.getText()) - 10) + "");
					} else {
						et_item_cloud_detail_count.setText("10");
					}
				}
				// Moves the cursor to the end of the rewritten text.
				et_item_cloud_detail_count.setSelection(("" + et_item_cloud_detail_count.getText()).length());
			}
		});

		rootView.findViewById(R.id.ibtn_item_cloud_detail_plus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds one step when the count is at least the step, so with step 10, 10 becomes
				// 20; an empty field or a count below the step resets to the step.
				if(least_rmb.equals("1")){
					if (!("" + et_item_cloud_detail_count.getText()).equals("") && Integer.valueOf("" + et_item_cloud_detail_count.getText()) >= 1) {
						et_item_cloud_detail_count.setText((Integer.valueOf("" + et_item_cloud_detail_count.getText()) + 1) + "");
					} else {
						et_item_cloud_detail_count.setText("1");
					}
				}else if(least_rmb.equals("10")){
					if (!("" + et_item_cloud_detail_count.getText()).equals("") && Integer.valueOf("" + et_item_cloud_detail_count.getText()) >= 10) {
						et_item_cloud_detail_count.setText((Integer.valueOf("" + et_item_cloud_detail_count.getText()) + 10) + "");
					} else {
						et_item_cloud_detail_count.setText("10");
					}
				}
				et_item_cloud_detail_count.setSelection(("" + et_item_cloud_detail_count.getText()).length());
			}
		});
		rootView.findViewById(R.id.tv_dialog_cloud_detail_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloudPurchaseDetailDialog.this.dismiss();
			}
		});
		// least_rmb is assigned after the listeners are registered, which works because they read
		// it only on click. Concatenation turns a missing value into "null", which matches neither
		// step, so minus and plus then only move the cursor.
		Map map1 =(Map)map.get("goods_info");
		 least_rmb = map1.get("least_rmb")+"";
		 et_item_cloud_detail_count.setText(least_rmb);
	}
	/**
	 * Starts from the activity's base parameter map and adds lottery_id from the item's id plus
	 * the count. Only an empty field or "0" falls back to least_rmb; any other text, such as "00",
	 * is sent as typed.
	 */
	public void addToCart(Map map) {
		// The progress dialog is hidden on every outcome: with 0 after a parsed reply, and with 1
		// after a parse failure or a network error.
		mActivity.showProcessDialog();
		Map map1 = mActivity.getParaMap();
		map1.put("lottery_id", map.get("id"));
		if(("" + et_item_cloud_detail_count.getText()).equals("") || ("" + et_item_cloud_detail_count.getText()).equals("0")){
			map1.put("count", least_rmb);
		}else {
			map1.put("count", "" + et_item_cloud_detail_count.getText());
		}
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> r = new NormalPostRequest(mActivity, mActivity.getAddress() + "/app/buyer/cloudpurchase/cart_add.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only data.status equal to 1 counts as success; any other status
							// shows the out-of-stock toast, and a reply without data lands in the
							// catch.
							if (response.getJSONObject("data").getInt("status") == 1) {
								Toast.makeText(mActivity, "添加成功", Toast.LENGTH_SHORT).show();
								// The dialog is dismissed before any navigation, and only type "0"
								// goes on to the cloud cart.
								dismiss();
								if(type.equals("0")){
									mActivity.go_cloud_cart(null);	
								}
							} else {
								Toast.makeText(mActivity, "库存不足", Toast.LENGTH_SHORT).show();
							}
							mActivity.hideProcessDialog(0);
						} catch (Exception e) {
							Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
							mActivity.hideProcessDialog(1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
						mActivity.hideProcessDialog(1);
					}
				}, map1);
		requestQueue.add(r);
	}

	/**
	 * 设置窗口显示
	 * 
	 */
	public void windowDeploy(int x, int y) {
		Window window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.AnimBottom); // 设置窗口弹出动画
		window.setBackgroundDrawableResource(R.color.transparent); // 设置对话框背景为透明
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置重力
		wl.gravity = Gravity.BOTTOM;
		// Offsets from the bottom-anchored position; onCreate passes 0, 0.
		wl.x = x;
		wl.y = y;
		// 设置显示位置
		window.setAttributes(wl);
		// The width is then set to the default display's full width, so the sheet spans the
		// screen.
		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// 设置窗口宽度为充满全屏
		p.width = d.getWidth();
		window.setAttributes(p);
	}
}
