/*
 * Collects name, mobile and address, checks that none is blank, and posts them with the activity's
 * common parameters to address_save.htm. On response code 100 it reports to its target fragment
 * through onActivityResult with RESULT_OK and pops itself. Any other code, or a network failure,
 * leaves the screen open and shows a toast.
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
import android.widget.EditText;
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

import java.util.Map;

import org.json.JSONObject;

/**
 * 新增收货地址，保存后返回地址列表（AddressListFragment.NUM）
 */
public class AddressEditFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_address_edit, container,
				false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("新增地址");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					// The keyboard is hidden before leaving so it does not stay over the previous
					// screen.
					mActivity.hide_keyboard(v);
					mActivity.onBackPressed();
				}
			}
		});
		rootView.findViewById(R.id.btn_address_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.hide_keyboard(v);
							save();
						}
					}
				});
		return rootView;
	}

	private void save() {
		String username = ((EditText) rootView.findViewById(R.id.et_address_username))
				.getText().toString().trim();
		String mobile = ((EditText) rootView.findViewById(R.id.et_address_mobile))
				.getText().toString().trim();
		String address = ((EditText) rootView.findViewById(R.id.et_address_detail))
				.getText().toString().trim();
		// Values are trimmed first, so a name made only of spaces counts as empty and no request
		// is sent.
		if (username.equals("") || mobile.equals("") || address.equals("")) {
			Toast.makeText(mActivity, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
			return;
		}
		mActivity.showProcessDialog();
		// Starts from the activity's common parameter map; the three fields are added on top.
		Map map = mActivity.getParaMap();
		map.put("username", username);
		map.put("mobile", mobile);
		map.put("address", address);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/address_save.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						mActivity.hideProcessDialog(0);
						// optInt yields 0 when code is absent or not numeric, so such a response
						// counts as a failure.
						if (result.optInt("code") == 100) {
							Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT)
									.show();
							// Whoever opened this screen must have called setTargetFragment. The
							// result is delivered directly, before this fragment is popped, with
							// an empty Intent that carries no data.
							getTargetFragment().onActivityResult(
									getTargetRequestCode(), Activity.RESULT_OK,
									new Intent());
							mActivity.onBackPressed();
						} else {
							Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The network path toasts "网络错误", while a reply with another code toasts
						// "保存失败". In both cases the form keeps its input for another try.
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, map);
		mRequestQueue.add(request);
	}
}
