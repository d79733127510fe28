/*
 * Handles login for the hosting LoginActivity, with username and password or through Weibo, WeChat
 * and QQ. The button and the keyboard's done action run the same check for empty fields and then
 * call user_login. user_login posts the credentials and reads a result code. On code "100" it
 * saves the user fields to the "user" preferences, restarts push work and finishes the activity;
 * on other codes it shows a message. The third-party buttons only start the SDK flow and leave the
 * result to LoginActivity, which receives the QQ callback and owns the shared API objects. The
 * fragment also adds the main menu with icons shown and a shortcut to the index page.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.ForgetPasswordActivity;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment {

	private View rootView;
	private LoginActivity mActivity;
	private Button button_login;
	private EditText edittext_login_username;
	private EditText edittext_login_password;
	private TextView textview_login_regist;
	private TextView textview_login_forgetpassword;
	/**
	 * result_code and result are fields that keep their values between logins, so each response
	 * overwrites what the previous one left.
	 */
	private String result_code = "";
	private String result = "";
	/**
	 * pd is created just before each user_login call and dismissed by whichever response or error
	 * listener runs.
	 */
	private ProgressDialog pd;
	ImageView back;
	ImageView show_pass_icon;
	/**
	 * Tracks whether the password is shown in plain text; the toggle button flips it on each tap.
	 */
	boolean isshowPass = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		mActivity = (LoginActivity) getActivity();
		
		back = (ImageView)rootView.findViewById(R.id.back);
		show_pass_icon = (ImageView) rootView.findViewById(R.id.show_pass_icon);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.hide_keyboard(view);
				mActivity.onBackPressed();
			}
		});
		show_pass_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isshowPass){
					show_pass_icon.setImageResource(R.drawable.by);
					//隐藏密码
					edittext_login_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					Editable etable = edittext_login_password.getText(); 
					// Changing the input type resets the cursor, so it is moved back to the end of
					// the text.
					Selection.setSelection(etable, etable.length()); 
					isshowPass = false;
				}else{
					//显示密码					
					show_pass_icon.setImageResource(R.drawable.zy);
					edittext_login_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = edittext_login_password.getText(); 
					Selection.setSelection(etable, etable.length()); 
					isshowPass =true;
				}
			}
		});
		textview_login_regist = (TextView) rootView.findViewById(R.id.textview_login_regist);
		textview_login_forgetpassword = (TextView) rootView.findViewById(R.id.textview_login_forgetpassword);
		button_login = (Button) rootView.findViewById(R.id.button_login);
		edittext_login_username = (EditText) rootView.findViewById(R.id.edittext_login_username);
		edittext_login_password = (EditText) rootView.findViewById(R.id.edittext_login_password);
		textview_login_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action runs only when isClickAllowed returns true.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.go_regist(null);
				}
			}
		});
		textview_login_forgetpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FastDoubleClickTools.isClickAllowed()) {
					startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
				}
			}
		});
		edittext_login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the done action triggers a login; returning false lets the editor go on
				// with its default handling of the action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mActivity.hide_keyboard(v);
					String userName = edittext_login_username.getText().toString().trim();
					String password = edittext_login_password.getText().toString().trim();
					String markstr = "";
					boolean flag = true;
					// The username check runs after the password check, so when both fields are
					// empty the username message is the one shown.
					if (password.equals("")) {
						flag = false;
						markstr = "密码不能为空！";
					}
					if (userName.equals("")) {
						flag = false;
						markstr = "用户名不能为空！";
					}
					if (flag) {
						pd = ProgressDialog.show(getActivity(), null, "登录中…");
						user_login(userName, password);
					} else {
						Toast.makeText(getActivity(), markstr, Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.hide_keyboard(view);
					String userName = edittext_login_username.getText().toString().trim();
					String password = edittext_login_password.getText().toString().trim();
					String markstr = "";
					boolean flag = true;
					if (password.equals("")) {
						flag = false;
						markstr = "密码不能为空！";
					}
					if (userName.equals("")) {
						flag = false;
						markstr = "用户名不能为空！";
					}
					if (flag) {
						pd = ProgressDialog.show(getActivity(), null, "登录中…");
						user_login(userName, password);
					} else {
						Toast.makeText(getActivity(), markstr, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		rootView.findViewById(R.id.textview_login_sinalogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							mActivity.weibo_login();
						}
					}
				});
		rootView.findViewById(R.id.textview_login_wechatlogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							// The WeChat API object is created on first use and stored on the
							// activity, so later taps reuse it.
							if (mActivity.mwxapi == null) {
								mActivity.mwxapi = WXAPIFactory.createWXAPI(mActivity,
										Constants.WECHAT_API_KEY);
							}
							if (!mActivity.mwxapi.isWXAppInstalled()) {
								// Without the WeChat app installed the dialog opened above is
								// closed at once and no request is sent.
								mActivity.hideProcessDialog(0);
								Toast.makeText(mActivity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
							} else {
								final SendAuth.Req req = new SendAuth.Req();
								req.scope = "snsapi_userinfo";
								req.state = "wechat_sdk_demo_test";
								// This assignment replaces the previous one, so the state sent
								// with the request is the app name.
								req.state = getString(R.string.app_name);
								mActivity.mwxapi.sendReq(req);
							}
						}
					}
				});
		rootView.findViewById(R.id.textview_login_qqlogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							if (mActivity.mTencent == null) {
								mActivity.mTencent = Tencent.createInstance(Constants.QQ_API_KEY,
										mActivity.getApplicationContext());
							}
							// Passes the activity as the listener, so the QQ login result goes to
							// LoginActivity and not to this fragment.
							mActivity.mTencent.login(mActivity, "get_simple_userinfo", mActivity);
						}
					}
				});
		return rootView;
	}

	/**
	 * 用户登录，得到返回数据，并存入共享参数
	 */
	private String user_login(String userName, String password) {
		Map paraMap = new HashMap();
		paraMap.put("userName", userName);
		paraMap.put("password", password);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(getActivity())
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(getActivity(), getResources()
				.getString(R.string.http_url) + "/app/galvoza_user_login.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json_result) {
						try {
							// The code is cast to String, so a numeric code throws and goes to the
							// catch below, which closes the dialog as a failed request does.
							result_code = (String) json_result.get("code");
							// The codes are compared as strings: "100" is success, and "-100",
							// "-200" and "-300" each set their own message.
							if (result_code.equals("100")) {
								result = "登录成功！";
								SharedPreferences preferences = getActivity().getSharedPreferences(
										"user", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("userName", (String) json_result.get("userName"));
								editor.putString("user_id", json_result.getString("user_id"));
								editor.putString("token", (String) json_result.get("token"));
								editor.putString("verify", (String) json_result.get("verify"));
								editor.putString("user_type", json_result.getString("user_type"));
								// commit writes the preferences synchronously, so the saved user
								// is already stored when the activity finishes.
								editor.commit();
								PushManager.stopWork(getActivity().getApplicationContext());
								// Stopping and then resuming push work restarts it right after
								// login.
								PushManager.resumeWork(getActivity().getApplicationContext());
								getActivity().finish();
							}
							if (result_code.equals("-100")) {
								result = "账号不存在！";
							}
							if (result_code.equals("-200")) {
								result = "密码不正确！";
							}
							if (result_code.equals("-300")) {
								result = "登录失败！";
							}
							// result starts as "" and is only ever reassigned, so this branch runs
							// for every response that gets this far, showing the toast and closing
							// the dialog.
							if (result != null) {
								Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure still closes the dialog, but no message is shown to
							// the user.
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
			}
		}, paraMap);
		mRequestQueue.add(request);
		return result_code;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
		// Enables icons on the inflated main menu through the activity's helper.
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		if (menu != null) {
			// Only the exact MenuBuilder class is handled; subclasses and other menu types keep
			// their default behavior.
			if (menu.getClass() == MenuBuilder.class) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible",
							Boolean.TYPE);
					m.setAccessible(true);
					// setOptionalIconsVisible is not public, so it is called by reflection to show
					// icons in the overflow menu, and any failure is ignored.
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.action_index) {
			mActivity.go_index();
			// Hides the keyboard as well, since the index shortcut can be chosen while a login
			// field still has focus.
			mActivity.hide_keyboard(rootView);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
