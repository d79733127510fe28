/*
 * Shows the share list for the plaza bottom tab and sends a chosen share to WeChat, QQ or Weibo.
 * getData posts the stored user id to share_list.htm and parses every row into a PlazaInfo. It
 * swaps the whole list in only after all rows have parsed, and it runs on each onResume and
 * whenever the fragment is unhidden. A row's share icon stores its PlazaInfo in shareInfo and
 * opens PlazaShareDialog with this fragment. share_to_wechat, qq_share and sina_share all read
 * shareInfo, so they work only after such a tap. One instance is kept in a private static field.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.PlazaListAdapter;
import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.dialog.PlazaShareDialog;
import com.galvoza.b2b2c2016.models.PlazaInfo;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场（底部标签页）：大家的分享。行上的分享图标打开PlazaShareDialog，分享的是那一条。
 */
public class PlazaMainFragment extends Fragment {
	private static PlazaMainFragment fragment;
	private BaseActivity mActivity;
	private View rootView;
	private List<PlazaInfo> list = new ArrayList<PlazaInfo>();
	private PlazaListAdapter adapter;
	/**
	 * Null until a row callback sets it; the share methods dereference it without a check.
	 */
	private PlazaInfo shareInfo;

	public static PlazaMainFragment getInstance() {
		if (fragment == null) {
			fragment = new PlazaMainFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_toolbar_list, container,
				false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("广场");
		TextView tv_action = (TextView) rootView.findViewById(R.id.tv_toolbar_action);
		tv_action.setText("我要分享");
		tv_action.setVisibility(View.VISIBLE);
		tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.go_lesharelist();
				}
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.lv_list);
		listView.setEmptyView(rootView.findViewById(R.id.tv_list_empty));
		adapter = new PlazaListAdapter(mActivity, list,
				new PlazaListAdapter.OnZanClick() {
					@Override
					public void onclick(int type, PlazaInfo info) {
						// The type argument from the adapter is ignored; only the tapped row is
						// kept.
						shareInfo = info;
						PlazaShareDialog.show_share_dialog(mActivity,
								PlazaMainFragment.this);
					}
				});
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume does not fire when a hide/show transaction reveals this fragment, which is why
		// onHiddenChanged also reloads.
		getData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 回到广场时刷新（可能刚发了分享）
		if (!hidden) {
			getData();
		}
	}

	private void getData() {
		mActivity.showProcessDialog();
		Map<String, String> params = new HashMap<String, String>();
		// The user id comes from the user preferences, or an empty string when none is stored;
		// this map is sent instead of the activity's getParaMap.
		params.put("userId", mActivity.getSharedPreferences("user",
				Context.MODE_PRIVATE).getString("user_id", ""));
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/share_list.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray arr = response.getJSONArray("share_list");
							// Rows go into a temporary list first; if any row lacks a field, for
							// example islike, the exception skips the swap and the old rows stay
							// on screen.
							List<PlazaInfo> shares = new ArrayList<PlazaInfo>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								PlazaInfo info = new PlazaInfo();
								info.setShareId(obj.getString("shareId"));
								info.setGoodsId(obj.getString("goodsId"));
								info.setAvatar(obj.getString("avatar"));
								info.setUsername(obj.getString("username"));
								info.setTime(obj.getString("time"));
								info.setTitle(obj.getString("title"));
								info.setDes(obj.getString("des"));
								info.setCount(obj.getInt("count"));
								info.setIslike(obj.getBoolean("islike"));
								info.setUrl(obj.getString("url"));
								// pro_url is a JSON array of strings; qq_share uses its first
								// element as the image.
								JSONArray pro = obj.getJSONArray("pro_url");
								List<String> pro_url = new ArrayList<String>();
								for (int j = 0; j < pro.length(); j++) {
									pro_url.add(pro.getString(j));
								}
								info.setPro_url(pro_url);
								shares.add(info);
							}
							list.clear();
							list.addAll(shares);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both a successful parse and a parse failure, so any response
						// closes the dialog.
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, params);
		requestQueue.add(request);
	}

	// ********************************************分享******************************************************************
	public void share_to_wechat(int type) {
		// The WeChat API is created lazily on the activity and kept there for later calls.
		if (mActivity.mwxapi == null) {
			mActivity.mwxapi = WXAPIFactory.createWXAPI(mActivity,
					Constants.WECHAT_API_KEY);
		}
		if (!mActivity.mwxapi.isWXAppInstalled()) {
			Toast.makeText(mActivity, "您还未安装微信客户端,无法进行分享",
					Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareInfo.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareInfo.getTitle();
		msg.description = shareInfo.getDes();
		// The thumbnail is always the launcher icon, turned into bytes by
		// GoodsDetileFragment.bmpToByteArray; the share's own images are not used here.
		msg.thumbData = GoodsDetileFragment.bmpToByteArray(BitmapFactory
				.decodeResource(getResources(), R.mipmap.ic_launcher), false);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = GoodsDetileFragment.buildTransaction("webpage");
		req.message = msg;
		// type 0 分享给好友，其它分享到朋友圈
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		mActivity.mwxapi.sendReq(req);
	}

	public void qq_share(int type) {
		// Created lazily on the activity with the application context, like the WeChat API above.
		if (mActivity.mTencent == null) {
			mActivity.mTencent = Tencent.createInstance(Constants.QQ_API_KEY,
					mActivity.getApplicationContext());
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareInfo.getTitle());
		params.putString("summary", shareInfo.getDes());
		params.putString("targetUrl", shareInfo.getUrl());
		// Falls back to an empty image URL when the share has no pro_url entries.
		params.putString("imageUrl", shareInfo.getPro_url().size() > 0 ? shareInfo
				.getPro_url().get(0) : "");
		params.putString("appName", getString(R.string.app_name));
		// type 0 分享给QQ好友，其它分享到QQ空间
		params.putInt("cflag", type == 0 ? 2 : 1);
		// The activity itself is cast to IUiListener, so it must implement that interface or this
		// throws ClassCastException.
		mActivity.mTencent.shareToQQ(mActivity, params, (IUiListener) mActivity);
	}

	public void sina_share() {
		// Unlike the other two methods, this one does not create its API; mWeiboShareAPI must
		// already exist on the activity.
		if (!mActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(mActivity, "您还未安装新浪微博客户端,无法进行分享",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareInfo.getDes();
		weiboMessage.textObject = textObject;
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		// For example, a share titled Sofa becomes Sofa@ followed by the app name.
		mediaObject.title = shareInfo.getTitle() + "@"
				+ getString(R.string.app_name);
		mediaObject.description = shareInfo.getDes();
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = shareInfo.getUrl();
		mediaObject.defaultText = shareInfo.getDes();
		weiboMessage.mediaObject = mediaObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mActivity.mWeiboShareAPI.sendRequest(mActivity, request);
	}
}
