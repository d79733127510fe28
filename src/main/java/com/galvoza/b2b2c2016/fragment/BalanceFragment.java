/*
 * Shows the logged-in user's balance, with links to the recharge, cash withdrawal and billing
 * detail screens. onCreateView binds the views, wires the click listeners that delegate navigation
 * to the host BaseActivity, and calls init. init shows a progress dialog when the activity reports
 * a login. When the "user" preferences hold a user_id and token, it posts them to
 * /app/buyer/index.htm and writes the returned "balance" into mtv_balance_. onActivityResult calls
 * init again, and onDetach drops the root view and text view references.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BalanceFragment extends Fragment {
	private BaseActivity mActivity;
	private RelativeLayout getCash;
	private RelativeLayout reCharge;
	private Toolbar toolbar;
	private TextView mtv_balance_, mtv_getCash, mtv_recharge, tv_balanceDetile;
	private View rootView;

	@Override
	public void onDetach() {
		super.onDetach();
		// After these are cleared, a balance response that arrives later throws when it calls
		// setText on the null field. The try in the listener swallows that exception, and the
		// dialog is still hidden.
		this.rootView = null;
		mtv_recharge = null;
		mtv_getCash = null;
		mtv_balance_ = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_balance, container, false);
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		getCash = (RelativeLayout) rootView.findViewById(R.id.rl_togetCash);
		reCharge = (RelativeLayout) rootView.findViewById(R.id.rl_torecharge);
		tv_balanceDetile = (TextView) rootView.findViewById(R.id.tv_balanceDetile);
		mtv_balance_ = (TextView) rootView.findViewById(R.id.tv_balance_);
		mtv_getCash = (TextView) rootView.findViewById(R.id.tv_getCash);
		mtv_recharge = (TextView) rootView.findViewById(R.id.tv_recharge);
		mActivity = (BaseActivity) getActivity();
		mActivity.setSupportActionBar(toolbar);
		toolbar.setTitle("余额");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击屏蔽
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		// With this set to false, the options-menu callbacks below are not invoked for this
		// fragment unless setHasOptionsMenu(true) is called.
		setHasOptionsMenu(false);
		// init must come after mActivity is assigned, because it calls islogin and the dialog
		// methods on it.
		init();
		tv_balanceDetile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				mActivity.go_balance_billingdetails(bundle);
			}
		});

		reCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击屏蔽
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.go_rechargecenter();
				}
			}
		});
		getCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击屏蔽
				if (FastDoubleClickTools.isClickAllowed()) {
					Bundle bundle = new Bundle();
					mActivity.go_balance_getCash(bundle, BalanceFragment.this);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main_billing, menu);
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	//通过反射让菜单显示图标
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// The exact-class comparison skips subclasses of MenuBuilder, and any reflection
			// failure is ignored, which leaves the icons in their default state.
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

		// Returns true for the two handled ids; any other id is passed to the superclass.
		if (id == R.id.action_index) {
			mActivity.go_index();
		}else if (id ==R.id.iv_billingDetail){
			Bundle bundle = new Bundle();
			mActivity.go_balance_billingdetails(bundle);

		}else
			return super.onOptionsItemSelected(item);
		return true;
	}

	private void init() {
		if (mActivity.islogin()) {
			mActivity.showProcessDialog();
			SharedPreferences sp = mActivity.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String user_id = sp.getString("user_id", "");
			String token = sp.getString("token", "");
			// Both values must be non-empty; otherwise no request is sent.
			if (!user_id.equals("") && !token.equals("")) {
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("user_id", user_id);
				paraMap.put("token", token);
				RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
						mActivity).getRequestQueue();
				Request<JSONObject> NetUtilRequest = new NormalPostRequest(
						mActivity,
						CommonUtil.getAddress(mActivity)+
								"/app/buyer/index.htm",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject result) {
								try {

									// get returns an Object, and concatenating it with "" turns a
									// number or a string into text. A missing key throws, which
									// the catch swallows, and the displayed balance stays
									// unchanged.
									String balance = result.get("balance") + "";
									mtv_balance_.setText(balance + "");
								} catch (Exception e) {

								}
								// The dialog is hidden with 0 on every response, including when
								// parsing failed.
								mActivity.hideProcessDialog(0);
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mActivity.hideProcessDialog(1);
							}
						}, paraMap);
				mRequestQueue.add(NetUtilRequest);
			}

		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The balance is fetched again on every activity result, whatever the request or result
		// code.
		init();
	}
}
