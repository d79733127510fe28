/*
 * Shows the third level of a user's referral circle: the header shows the user passed in the
 * "userinfo" argument, and the list shows that user's direct members. onCreateView reads the
 * argument, stores the user id in user_id and starts the first load through initListView.
 * initListView posts that id with Volley and rebuilds the list adapter from the JSON reply. A
 * pull-down refresh repeats the same request. Tapping a row only shows a toast and never opens a
 * deeper level.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.MyCircleListAdapter;
import com.galvoza.b2b2c2016.models.CircleUser;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleFragment3 extends Fragment {

	private TextView name;
	private TextView phone;
	private TextView allnum;
	private ListView lv;
	private PullToRefreshListView refreshListView;
	/**
	 * Filled from the argument user before the first initListView call, because that request sends
	 * it as the "userId" parameter.
	 */
	private String user_id ;
	/**
	 * The host must be a BaseActivity, or the cast below fails; it supplies the action bar, the
	 * request queue, the server address and the dialog hiding.
	 */
	private BaseActivity mActivity;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycircle,null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		name = (TextView) view.findViewById(R.id.tv_name);
		phone = (TextView) view.findViewById(R.id.tv_phone);
		allnum = (TextView) view.findViewById(R.id.tv_allnum);
		//初始化Toolbar
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle("第三层");
		//关联Activity和Toolbar
		mActivity = (BaseActivity) getActivity();
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the back action run only when the tap is not a rapid repeat, so one tap
				// does not pop more than one screen.
				if(FastDoubleClickTools.isClickAllowed()){
					mActivity.onBackPressed();
				}
			}
		});
		//set value
		Bundle arguments = getArguments();
		// The fragment must be created with arguments holding a serializable CircleUser under
		// "userinfo"; otherwise the calls below throw.
		CircleUser circleUser = (CircleUser) arguments.getSerializable("userinfo");
		name.setText(circleUser.getUsername());
		phone.setText(circleUser.getUserphone());
		// Concatenating with an empty string turns the count into text; passing the int directly
		// would make setText treat it as a string resource id.
		allnum.setText(""+circleUser.getOwnernum());
		user_id=circleUser.getUserid()+"";
		// The request is asynchronous, so its reply arrives after the refresh listener below is
		// already set.
		initListView();
		// Only pulling down from the top refreshes; there is no pull-up paging, and the last-item
		// listener does nothing.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 加载更多的监听
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// do nothing
			}
		});
		// 获取原生列表
		lv = refreshListView.getRefreshableView();
		// 注册长按列表项监听事件
		registerForContextMenu(lv);
		// 设置模式
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initListView();
			}
		});
		// 加载更多的监听
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// do nothing
			}
		});
		// 获取原生列表
		lv = refreshListView.getRefreshableView();
		// 注册长按列表项监听事件
		registerForContextMenu(lv);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CircleUser circleUser = (CircleUser)  parent.getAdapter().getItem(position);
				int thisownernum = circleUser.getOwnernum();
				// Zero members gets one message and any other count gets another; in both cases no
				// further level is opened.
				if(thisownernum==0){
					Toast.makeText(getActivity(),"没有下层推广人员",Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(),"财神用户只显示三层哦",Toast.LENGTH_SHORT).show();
				}
			}
		});


		return view;
	}
	// 初始化加载ListView数据
	private void initListView() {
		/**参数区*/
		Map<String,String> params = new HashMap<String ,String>();
		params.put("userId",user_id);
		//创建一个请求队列
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		NormalPostRequest normalPostRequest = new NormalPostRequest(
				mActivity, mActivity.getAddress() + "/app/my_friend.htm?",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Ends the refresh animation before parsing, so it stops even when parsing
						// throws.
						refreshListView.onRefreshComplete();
						try {
							// Each element needs name, totalPrice, number, phone and id; one
							// missing or mistyped key throws, and the list is left unchanged. An
							// empty array gives an empty list.
							JSONArray jsonArray = response.getJSONArray("list");
							List<CircleUser> circleList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								CircleUser circleUser = new CircleUser();
								circleUser.setUsername(jsonObject.getString("name"));
								circleUser.setConsumption(jsonObject.getInt("totalPrice"));
								circleUser.setOwnernum(jsonObject.getInt("number"));
								circleUser.setUserphone(jsonObject.getString("phone"));
								circleUser.setUserid(jsonObject.getInt("id"));
								circleList.add(circleUser);
							}
							// A new adapter is set on every reply, so a refresh replaces the rows
							// rather than appending to them.
							MyCircleListAdapter adapter = new MyCircleListAdapter(circleList, getActivity());
							//刷新ListView
							refreshListView.setAdapter(adapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error the refresh animation is stopped and the activity's
				// progress dialog is hidden, while the old rows stay visible.
				refreshListView.onRefreshComplete();
				mActivity.hideProcessDialog(1);
			}
		}, params );
		// Volley runs the request off the main thread and delivers both listeners back on the main
		// thread, so they can update views directly.
		requestQueue.add(normalPostRequest);
	}
}
