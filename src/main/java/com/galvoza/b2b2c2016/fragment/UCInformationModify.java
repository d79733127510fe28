/*
 * Shows the signed-in user's profile (photo, real name, gender, ID number, birthday) and lets each
 * field be edited on its own. initData posts to getUserMsg.htm, fills the views from the "result"
 * object, and (re)attaches the row click listeners. Each edit dialog posts one changed field plus
 * the activity's base parameters to saveUser.htm, and on code "100" calls initData again so the
 * screen reloads from the server. The fields true_name, id_number and birthday cache the last
 * loaded values that prefill the edit dialogs. A photo change goes through the host activity's
 * picker, and the result comes back through onActivityResult.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.dialog.MyDialog;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edit screen for profile fields, hosted by a BaseActivity that supplies the progress dialog,
 * image loading, request parameters and navigation.
 */
public class UCInformationModify extends Fragment {
	private View rootView;
	private BaseActivity mActivity;
	private RequestQueue mRequestQueue;
	private SimpleDraweeView iv_head_ico;
	/**
	 * Value labels filled from the profile response, each showing "未设置" when the server value is
	 * empty.
	 */
	private TextView tv_real_name, tv_gender, tv_person_card_index_number,
			tv_birthday;
	private RelativeLayout rl_head_image_change, rl_real_name, rl_tv_gender,
			rl_person_card_index_number, rl_birthday;
	/**
	 * Last loaded values, reset to "" whenever the response omits the key; the real-name and ID
	 * dialogs prefill from them, so before the first response they open empty.
	 */
	private String true_name = "", birthday = "", id_number = "";
	/**
	 * Starts at the current date and is moved to each picked date, so the birthday picker reopens
	 * on the last choice.
	 */
	private Calendar calendar;
	/**
	 * Holds the open text-entry dialog (real name or ID number) so its own buttons can dismiss it;
	 * it is replaced each time one of those dialogs is shown.
	 */
	private AlertDialog selectAlertDialog;
	/**
	 * Holds the list dialog from MyDialog.showAlert (photo source or gender) so item clicks can
	 * dismiss it.
	 */
	Dialog alertDialog;
	/**
	 * Block of extra rows shown only for account types "2" and "3" (see onResume).
	 */
	LinearLayout other_layout;
	private String userType;
	/**
	 * Request codes for the photo picker; onActivityResult reacts only to SELECT_PHOTO.
	 */
	public static final int MAKE_PHOTO = 0;
	public static final int SELECT_PHOTO = 1;

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity, views, queue, calendar and date listener; initData's callbacks test
		// rootView for null so a late response does not touch the released views.
		mActivity = null;
		rootView = null;
		mRequestQueue = null;
		iv_head_ico = null;
		tv_real_name = null;
		tv_gender = null;
		tv_person_card_index_number = null;
		tv_birthday = null;
		rl_head_image_change = null;
		rl_real_name = null;
		rl_tv_gender = null;
		rl_person_card_index_number = null;
		rl_birthday = null;
		calendar = null;
		dateSet = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_user_information_modify,
				container, false);
		mActivity = (BaseActivity) getActivity();
		// Shown before the profile load and hidden by initData's response or error callback.
		mActivity.showProcessDialog();
		iv_head_ico = (SimpleDraweeView) rootView
				.findViewById(R.id.iv_head_icon);
		tv_real_name = (TextView) rootView.findViewById(R.id.tv_real_name);
		tv_gender = (TextView) rootView.findViewById(R.id.tv_gender);
		tv_person_card_index_number = (TextView) rootView
				.findViewById(R.id.tv_person_card_index_number);
		tv_birthday = (TextView) rootView.findViewById(R.id.tv_birthday);
		rl_head_image_change = (RelativeLayout) rootView
				.findViewById(R.id.rl_head_image_change);
		rl_real_name = (RelativeLayout) rootView
				.findViewById(R.id.rl_real_name);
		rl_person_card_index_number = (RelativeLayout) rootView
				.findViewById(R.id.rl_person_card_index_number);
		rl_tv_gender = (RelativeLayout) rootView
				.findViewById(R.id.rl_tv_gender);
		rl_birthday = (RelativeLayout) rootView.findViewById(R.id.rl_birthday);
		other_layout = (LinearLayout) rootView.findViewById(R.id.other_layout);
		calendar = Calendar.getInstance();
		// One shared queue from the singleton, used by the load and by every save request.
		mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		// Must run after every view and the queue are assigned, because it registers listeners on
		// the rows and its callbacks write to the labels.
		initData();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("用户信息");
		// Making the toolbar the action bar lets the menu from onCreateOptionsMenu appear in it;
		// setHasOptionsMenu(true) below is what makes the framework call that method.
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps pass only when FastDoubleClickTools allows them; the same gate wraps every
				// click handler in this class.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
					mActivity.hide_keyboard(v);
				}
			}
		});
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a changed account type takes effect when the user returns to
		// the screen.
		SharedPreferences sharedPre = getActivity().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		// A missing key gives "0", which falls to the last branch and hides the extra rows.
		userType = sharedPre.getString("user_type", "0");// 账户类型
		// Type "2" shows the extra rows without birthday, "3" shows them with birthday, and any
		// other type hides the whole block, whatever rl_birthday's own visibility is.
		if ("2".equals(userType)) {
			other_layout.setVisibility(View.VISIBLE);
			rl_birthday.setVisibility(View.GONE);
		} else if ("3".equals(userType)) {
			other_layout.setVisibility(View.VISIBLE);
			rl_birthday.setVisibility(View.VISIBLE);
		} else {
			other_layout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// Only an exact MenuBuilder gets the call; the hidden setOptionalIconsVisible method
			// is reached by reflection so overflow items show their icons, and any failure is
			// swallowed so the menu still shows without icons.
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
		boolean result = true;
		// The home item returns to the index through the activity; other items go to the default
		// handling, whose return value is passed on.
		if (item.getItemId() == R.id.action_index) {
			mActivity.go_index();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Sends the profile request and binds the row listeners; the save callbacks call it again, and
	 * setOnClickListener replaces the previous listener, so the listeners do not pile up.
	 */
	private void initData() {
		String http_url = getResources().getString(R.string.http_url);
		String url = http_url + "/app/buyer/getUserMsg.htm";
		// Base parameters from the activity; the save requests add exactly one field to the same
		// kind of map.
		Map<String, String> map = mActivity.getParaMap();
		NormalPostRequest normalPostRequest = new NormalPostRequest(mActivity,
				url, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String code = "";
							// A missing code stays "", so only an explicit "100" updates the
							// screen; any other code leaves the labels as they were.
							if (response.has("code")) {
								code = response.getString("code");
							}
							if ("100".equals(code)) {
								JSONObject userInfomationObject = response
										.getJSONObject("result");

								// Gender defaults to -1 when absent, so a missing value shows the
								// same as the "保密" choice; values outside -1, 0 and 1 (for example
								// 2) show "未设置".
								int gender = -1;
								if (userInfomationObject.has("gender")) {
									gender = userInfomationObject
											.getInt("gender");
								}
								// Reset to "" when absent so a reload cannot leave a stale value
								// behind for the dialogs to prefill.
								if (userInfomationObject.has("birthday")) {
									birthday = userInfomationObject
											.getString("birthday");
								} else {
									birthday = "";
								}
								String image_url = "";
								if (userInfomationObject.has("photo")) {
									image_url = userInfomationObject
											.getString("photo");
								}
								if (userInfomationObject.has("true_name")) {
									true_name = userInfomationObject
											.getString("true_name");
								} else {
									true_name = "";
								}

								if (userInfomationObject.has("id_number")) {
									id_number = userInfomationObject
											.getString("id_number");
								} else {
									id_number = "";
								}

								if (-1 == gender) {
									tv_gender.setText("保密");
								} else if (gender == 0) {
									tv_gender.setText("女");
								} else if (1 == gender) {
									tv_gender.setText("男");
								} else {
									tv_gender.setText("未设置");
								}
								if ("".equals(birthday)) {
									tv_birthday.setText("未设置");
								} else {
									tv_birthday.setText(birthday);
								}
								if ("".equals(image_url)) {
									// no photo from the server: fall back to the cached one
									String image_url_photo_url = mActivity
											.getCache("user_image_photo_url");
									Uri uri = Uri.parse(image_url_photo_url);
									iv_head_ico.setImageURI(uri);
								} else {
									// A photo from the server takes priority over the cached URL
									// and is loaded by the activity.
									mActivity.displayImage(image_url,
											iv_head_ico);
								}
								if ("".equals(true_name)) {
									tv_real_name.setText("未设置");
								} else {
									tv_real_name.setText(true_name);
								}
								if ("".equals(id_number)) {
									tv_person_card_index_number.setText("未设置");
								} else {
									tv_person_card_index_number
											.setText(id_number);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This is outside the try, so the dialog opened in onCreateView is hidden
						// even when parsing throws; after onDetach there is no activity left to ask.
						if (rootView != null)
							mActivity.hideProcessDialog(0);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same detach guard as the success path; after onDetach nothing is hidden
						// or shown.
						if (rootView != null) {
							mActivity
									.hideProcessDialog(1);
							Toast.makeText(mActivity, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, map);
		// The request is queued before the listeners are set; its callbacks run later, after this
		// method has returned.
		mRequestQueue.add(normalPostRequest);

		rl_head_image_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					showSelectPictureAlertDialog();
				}
			}
		});
		rl_real_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) showSelectRealNameAlertDialog();
			}
		});
		rl_tv_gender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					showSelectGenderAlertDialog();
				}
			}
		});
		rl_person_card_index_number.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) showSelectIdentificationCardAlertDialog();
			}
		});
		rl_birthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the calendar's date, and its month is 0-based like
				// Calendar's, so the values pass through unchanged.
				if (FastDoubleClickTools.isClickAllowed()) new DatePickerDialog(mActivity, dateSet,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	/**
	 * Saves the picked birthday: it shows the progress dialog, moves the calendar, posts the date
	 * and reloads on success.
	 */
	DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mActivity.showProcessDialog();
			// 修改year、month、day的值
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// monthOfYear is 0-based, hence the +1, and nothing is zero-padded: year 2020,
			// monthOfYear 2, day 5 gives "2020-3-5".
			final String birthdayText = year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth;
			String http_url = getResources().getString(R.string.http_url);
			String url = http_url + "/app/buyer/saveUser.htm";
			Map<String, String> map = mActivity.getParaMap();
			map.put("birthday", birthdayText);
			NormalPostRequest normalPostRequest = new NormalPostRequest(
					mActivity, url, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String code = "";
								if (response.has("code")) {
									code = response.getString("code");
								}
								if ("100".equals(code)) {
									// The label changes at once, then initData reloads and
									// overwrites it with the server's stored value.
									tv_birthday.setText(birthdayText);
									initData();
								} else {
									Toast.makeText(mActivity, "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Outside the try, so the dialog is hidden even if reading the
							// response throws.
							mActivity
									.hideProcessDialog(0);
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mActivity
									.hideProcessDialog(1);
							Toast.makeText(mActivity, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}, map);
			mRequestQueue.add(normalPostRequest);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker result is handled; the first entry of the returned URL and id lists is
		// used, matching the count of 1 requested in showSelectPictureAlertDialog.
		if (requestCode == SELECT_PHOTO) {
			Bundle bundle = data.getExtras();
			ArrayList<Map> returnImageList = (ArrayList) bundle
					.getSerializable("returnImageList");
			ArrayList<String> updateURLList = bundle
					.getStringArrayList("updateURLList");
			ArrayList<String> updateIDList = bundle
					.getStringArrayList("idList");
			String imageURL = updateURLList.get(0);
			String imageId = updateIDList.get(0);
			// The new image shows before the server confirms the save; a failed save leaves it on
			// screen until the next reload.
			mActivity.displayImage(imageURL, iv_head_ico);
			String http_url = getResources().getString(R.string.http_url);
			String url = http_url + "/app/buyer/saveUser.htm";
			Map<String, String> map = mActivity.getParaMap();
			// The server receives the uploaded image's id rather than its URL.
			map.put("img_id", imageId);
			// No progress dialog is shown for this save, so neither callback hides one.
			NormalPostRequest normalPostRequest = new NormalPostRequest(
					mActivity, url, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String code = "";
								if (response.has("code")) {
									code = response.getString("code");
								}
								if ("100".equals(code)) {
									initData();

								} else {
									Toast.makeText(mActivity, "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mActivity, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}, map);
			mRequestQueue.add(normalPostRequest);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Two-item list; item 0 opens the activity's photo picker with this fragment as the target, so
	 * the result returns to onActivityResult, and item 1 only dismisses.
	 */
	private void showSelectPictureAlertDialog() {
		String[] arr = new String[] { "从相册中选择", "取消" };
		alertDialog = MyDialog.showAlert(mActivity, "操作", arr,
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {
							if (FastDoubleClickTools.isClickAllowed()) {
								Bundle bundle = new Bundle();
								bundle.putInt("position", 0);
								bundle.putInt("total", 0);
								bundle.putInt("count", 1);
								mActivity
										.go_select_photo_for_user_center_information_change_fragment(
												bundle,
												UCInformationModify.this);
								alertDialog.dismiss();
							}
						}
						if (position == 1) {
							if (FastDoubleClickTools.isClickAllowed()) {
								alertDialog.dismiss();
							}
						}

					}
				});
	}

	private void showSelectRealNameAlertDialog() {
		final View view = View.inflate(mActivity,
				R.layout.dialog_user_information_change_real_name, null);
		AlertDialog.Builder builder = new Builder(mActivity);
		builder.setView(view);
		final EditText et_input_name = (EditText) view
				.findViewById(R.id.et_input_name);
		// Prefilled from the last loaded true_name.
		et_input_name.setText(true_name);
		Button b_dialog_dismiss = (Button) view
				.findViewById(R.id.b_dialog_dismiss);
		Button b_diglog_commit = (Button) view
				.findViewById(R.id.b_diglog_commit);
		b_diglog_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {

					mActivity.hide_keyboard(v);
					final String realNameString = et_input_name.getText()
							.toString();
					// An empty entry is refused with a toast and the dialog stays open;
					// whitespace-only text is not empty and is sent.
					if ("".equals(realNameString)) {
						Toast.makeText(mActivity, "请输入真实姓名",
								Toast.LENGTH_SHORT).show();
					} else {
						mActivity.showProcessDialog();
						String http_url = getResources().getString(
								R.string.http_url);
						String url = http_url + "/app/buyer/saveUser.htm";
						Map<String, String> map = mActivity.getParaMap();
						map.put("true_name", realNameString);
						NormalPostRequest normalPostRequest = new NormalPostRequest(
								mActivity, url, new Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										try {
											String code = "";
											if (response.has("code")) {
												code = response
														.getString("code");
											}
											// On success the label is updated, the profile reloads
											// and a success toast shows; any other code shows a
											// failure toast.
											if ("100".equals(code)) {
												tv_real_name
														.setText(realNameString);
												initData();
												Toast.makeText(mActivity,
														"修改成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(mActivity,
														"修改失败",
														Toast.LENGTH_SHORT)
														.show();
											}
											mActivity
													.hideProcessDialog(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										mActivity
												.hideProcessDialog(1);
										Toast.makeText(mActivity, "网络错误",
												Toast.LENGTH_SHORT).show();
									}
								}, map);
						mRequestQueue.add(normalPostRequest);
						// Dismissed right after queuing, before any response, so a failure is
						// reported only by toast.
						selectAlertDialog.dismiss();
					}
				}
			}
		});
		b_dialog_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.hide_keyboard(v);
					selectAlertDialog.dismiss();
				}
			}
		});
		// Created after the button listeners are set; they read selectAlertDialog only when
		// clicked, by which time this assignment has run.
		selectAlertDialog = builder.create();
		// Zero spacing puts the custom view flush with the dialog edges.
		selectAlertDialog.setView(view, 0, 0, 0, 0);
		selectAlertDialog.show();// show it
	}

	private void showSelectGenderAlertDialog() {
		// List order fixes the codes sent: position 0 sends "1", position 1 sends "0", position 2
		// sends "-1", the same values initData decodes as 男, 女 and 保密.
		String[] arr = new String[] { "男", "女", "保密" };
		alertDialog = MyDialog.showAlert(mActivity, "操作", arr,
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							String http_url = getResources().getString(
									R.string.http_url);
							String url = http_url + "/app/buyer/saveUser.htm";
							Map<String, String> map = mActivity.getParaMap();
							if (position == 0) {
								map.put("gender", "1");
							} else if (position == 1) {
								map.put("gender", "0");
							} else if (position == 2) {
								map.put("gender", "-1");
							}
							NormalPostRequest normalPostRequest = new NormalPostRequest(
									mActivity, url, new Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {
											try {
												String code = "";
												if (response.has("code")) {
													code = response
															.getString("code");
												}
												if ("100".equals(code)) {
													// No local label update here; the reload sets the
													// gender text from the server.
													initData();

												} else {
													Toast.makeText(mActivity,
															"修改失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mActivity
													.hideProcessDialog(0);
										}
									}, new ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											mActivity
													.hideProcessDialog(1);
											Toast.makeText(mActivity, "网络错误",
													Toast.LENGTH_SHORT).show();
										}
									}, map);
							mRequestQueue.add(normalPostRequest);
							// Dismissed as soon as the request is queued; the progress dialog
							// covers the wait.
							alertDialog.dismiss();
						}
					}
				});
	}

	private void showSelectIdentificationCardAlertDialog() {
		final View view = View.inflate(mActivity,
				R.layout.dialog_user_information_change_identification_card,
				null);
		AlertDialog.Builder builder = new Builder(mActivity);
		builder.setView(view);
		final EditText et_input_name = (EditText) view
				.findViewById(R.id.et_input_name);
		// This layout reuses the et_input_name id; it is prefilled from the last loaded id_number.
		et_input_name.setText(id_number);
		Button b_dialog_dismiss = (Button) view
				.findViewById(R.id.b_dialog_dismiss);
		Button b_diglog_commit = (Button) view
				.findViewById(R.id.b_diglog_commit);
		b_diglog_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {

					mActivity.hide_keyboard(v);
					final String idNumberString = et_input_name.getText()
							.toString();
					// Empty input returns early with a toast, and the dialog stays open.
					if ("".equals(idNumberString)) {
						Toast.makeText(mActivity, "请输入真实身份证号码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// IDCardValidate returns "" for a valid number and a message otherwise, and
					// that message is shown as the toast; if the call throws, the value stays ""
					// and the number is sent.
					String validate_result = "";
					try {
						validate_result = CommonUtil
								.IDCardValidate(idNumberString);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!"".equals(validate_result)) {
						Toast.makeText(mActivity, validate_result,
								Toast.LENGTH_SHORT).show();
					} else {
						mActivity.showProcessDialog();
						String http_url = getResources().getString(
								R.string.http_url);
						String url = http_url + "/app/buyer/saveUser.htm";
						Map<String, String> map = mActivity.getParaMap();
						map.put("id_number", idNumberString);
						NormalPostRequest normalPostRequest = new NormalPostRequest(
								mActivity, url, new Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										try {
											String code = "";
											if (response.has("code")) {
												code = response
														.getString("code");
											}
											if ("100".equals(code)) {
												// The label shows the new number at once, before the
												// reload replaces it with the server value.
												tv_person_card_index_number
														.setText(idNumberString);
												initData();
												Toast.makeText(mActivity,
														"修改成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(mActivity,
														"修改失败",
														Toast.LENGTH_SHORT)
														.show();
											}
											mActivity
													.hideProcessDialog(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										mActivity
												.hideProcessDialog(1);
										Toast.makeText(mActivity, "网络错误",
												Toast.LENGTH_SHORT).show();
									}
								}, map);
						mRequestQueue.add(normalPostRequest);
						mActivity.hide_keyboard(v);
						// Closed right after queuing; the result arrives as a toast and through
						// the reload.
						selectAlertDialog.dismiss();
					}
				}
			}
		});
		b_dialog_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.hide_keyboard(v);
					selectAlertDialog.dismiss();
				}
			}
		});
		selectAlertDialog = builder.create();
		selectAlertDialog.setView(view, 0, 0, 0, 0);
		selectAlertDialog.show();// show it
	}
}
