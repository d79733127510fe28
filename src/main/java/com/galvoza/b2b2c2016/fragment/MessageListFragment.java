/*
 * Shows the user's messages in a list under a toolbar whose arrow goes back. The adapter is built
 * over three parallel lists (fromuser, addtime and content). getData fills them from one POST to
 * message_list.htm when the view is created, then notifies the adapter. Items are only appended;
 * nothing here clears the lists.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.MessageListAdapter;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MessageListFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	/**
	 * The three lists share one index per message; getData fills them for the adapter built over
	 * them.
	 */
	private ArrayList<String> fromuser_list = new ArrayList<String>();
	private ArrayList<String> addtime_list = new ArrayList<String>();
	private ArrayList<String> content_list = new ArrayList<String>();
	private MessageListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_toolbar_list, container,
				false);
		mActivity = (BaseActivity) getActivity();
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("消息");
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.lv_list);
		// The empty view stays visible until the adapter reports rows, including while the request
		// is in flight.
		listView.setEmptyView(rootView.findViewById(R.id.tv_list_empty));
		adapter = new MessageListAdapter(mActivity, fromuser_list, addtime_list,
				content_list);
		listView.setAdapter(adapter);
		getData();
		return rootView;
	}

	private void getData() {
		// The dialog opened here is closed on each path below: with 0 after a parse success or
		// failure, with 1 on a network error.
		mActivity.showProcessDialog();
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/message_list.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// A missing message_list or field throws into the catch; messages read
							// before it stay in the lists, but the adapter is not notified.
							JSONArray arr = result.getJSONArray("message_list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// 三个列表同一下标为一条消息，读全再加
								String fromuser = obj.getString("fromuser");
								String addtime = obj.getString("addtime");
								String content = obj.getString("content");
								fromuser_list.add(fromuser);
								addtime_list.add(addtime);
								content_list.add(content);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
						Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, mActivity.getParaMap());
		mRequestQueue.add(request);
	}
}
