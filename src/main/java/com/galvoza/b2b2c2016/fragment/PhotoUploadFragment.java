/*
 * Lets the user pick up to count photos with GalleryFinal, then uploads them one at a time as
 * base64 strings to image_upload.htm. Each success appends the returned id and acc_url to three
 * parallel lists and starts the next upload from inside the response callback, so uploads run in
 * order and never overlap. When every photo is done, the lists go back to the target fragment
 * through its onActivityResult and this page closes. The caller must supply a count argument and a
 * target fragment; any failure stops the chain and returns nothing.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.Bimp;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.FrescoImageLoader;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选图片（最多参数count张）并逐张上传，完成后把 updateURLList、idList、returnImageList 交回目标页。
 */
public class PhotoUploadFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	/**
	 * Passed to openGalleryMuti; the callback receives it but does not check it.
	 */
	private final int REQUEST_CODE_GALLERY = 1002;
	private List<PhotoInfo> photoList;
	private ArrayList<String> updateURLList = new ArrayList<String>();
	private ArrayList<String> idList = new ArrayList<String>();
	private ArrayList<Map> returnImageList = new ArrayList<Map>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_photo_upload, container,
				false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("上传图片");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		// GalleryFinal is initialised with a Fresco loader and the default theme each time the
		// view is created, before any openGalleryMuti call.
		GalleryFinal.init(new CoreConfig.Builder(mActivity,
				new FrescoImageLoader(mActivity), new ThemeConfig.Builder().build())
				.build());
		// Read once when the view is created; a missing key gives 0 as the selection limit.
		final int count = getArguments().getInt("count");
		rootView.findViewById(R.id.btn_photo_upload_select).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClickTools.isClickAllowed()) {
							FunctionConfig config = new FunctionConfig.Builder()
									.setMutiSelectMaxSize(count).build();
							GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY,
									config,
									new GalleryFinal.OnHanlderResultCallback() {
										@Override
										public void onHanlderSuccess(
												int reqeustCode,
												List<PhotoInfo> resultList) {
											photoList = resultList;
											// Clearing here keeps the lists aligned with the new
											// photoList, so a retry after a failed run does not
											// mix in earlier results.
											updateURLList.clear();
											idList.clear();
											returnImageList.clear();
											mActivity.showProcessDialog();
											upload(0);
										}

										@Override
										public void onHanlderFailure(
												int requestCode, String errorMsg) {
											Toast.makeText(mActivity, "选择失败",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					}
				});
		return rootView;
	}

	/**
	 * 上传第index张，成功后接着传下一张，全部传完交回结果
	 */
	private void upload(final int index) {
		// This is the base case: an empty selection reaches it at once and delivers three empty
		// lists. The caller must set a target fragment before this runs.
		if (index == photoList.size()) {
			mActivity.hideProcessDialog(0);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("updateURLList", updateURLList);
			bundle.putStringArrayList("idList", idList);
			bundle.putSerializable("returnImageList", returnImageList);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, intent);
			mActivity.onBackPressed();
			return;
		}
		String image;
		try {
			String path = photoList.get(index).getPhotoPath();
			Bitmap bitmap = Bimp.revitionImageSize(path);
			image = Bimp.imgToBase64(Bimp.rotateBitmap(bitmap,
					Bimp.readPictureDegree(path)));
		} catch (Exception e) {
			// Any read or encode error stops the chain; photos after index are not sent and no
			// result is delivered.
			mActivity.hideProcessDialog(1);
			Toast.makeText(mActivity, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Map map = mActivity.getParaMap();
		map.put("image", image);
		map.put("image_mark", "");
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/image_upload.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// Only status 1 continues. Example: if the second of three photos gets
							// status 0, each list keeps one entry, the failure toast shows and the
							// target gets nothing.
							if (result.getInt("status") == 1) {
								JSONObject data = result.getJSONObject("data");
								Map image = new HashMap();
								// The id is turned into a string with "" + so that numeric and
								// text ids both fit the String lists.
								image.put("id", "" + data.get("id"));
								image.put("url", data.getString("acc_url"));
								updateURLList.add(data.getString("acc_url"));
								idList.add("" + data.get("id"));
								returnImageList.add(image);
								upload(index + 1);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mActivity.hideProcessDialog(0);
						Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT)
								.show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, map);
		mRequestQueue.add(request);
	}
}
