/*
 * Shows the cloud-purchase home screen: a pull-to-refresh list filled by three chained POST
 * requests, and a fly-to-cart image animation when a row asks to add an item. A full load runs
 * getAnnouncedData, whose success calls getData, whose success calls getListData. The first two
 * each append one nested list as a single element of list, and the third appends item maps one by
 * one, so list mixes two blocks at indices 0 and 1 with plain rows after them. begin_count and
 * loading are shared by the last-item listener and getListData to page forward select_count rows
 * at a time. A request error hides the list and shows a no-data view whose retry button restarts
 * the chain from offset zero, while animated images live in an overlay on the window's decor view
 * that myHandler clears once no animation is running.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudPurchaseHomeAdapter;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudPurchaseHomeFragment extends Fragment {

	/**
	 * Host activity cast to BaseActivity; it supplies the progress dialog, request parameters,
	 * server address, navigation calls and dp and screen-size helpers used throughout.
	 */
	BaseActivity       mActivity;
	View               rootView;
	PullToRefreshListView pullToRefreshListView;
	ListView           listView;
	CloudPurchaseHomeAdapter cloudPurchaseHomeAdapter;
	/**
	 * Rows handed to the adapter: index 0 holds the announced block (a List of maps), index 1 the
	 * three-goods block, and later indices single goods maps; it is cleared on refresh and retry.
	 */
	List               list;
	/**
	 * Cart icon, an ImageView despite its name; clicking it opens the cart, it is passed to the
	 * adapter, and its window position is where the fly-to-cart animation ends.
	 */
	ImageView          tv_cloud_purchase_home_cart;

	/**
	 * Set while a removal of the overlay's views is queued or under way; doAnim reads it to empty
	 * the overlay itself before adding a new image.
	 */
	private boolean   isClean = false;
	//购物车动画容器
	private FrameLayout animation_viewGroup;
	//用于清除动画效果的Handler
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 is sent by setAnim's listener when the last running animation ends;
			// removing every overlay view and then clearing isClean lets the next doAnim take the
			// plain path.
			switch (msg.what) {
				case 0:
					try {
						animation_viewGroup.removeAllViews();
					} catch (Exception e) {

					}
					isClean = false;
			}
		}
	};

	/**
	 * Offset sent as begin_count by getListData; reset to 0 on refresh and retry, and advanced by
	 * select_count after each page.
	 */
	int   begin_count = 0;
	/**
	 * Page size for getListData; the two leading blocks ask for 3 rows instead.
	 */
	int   select_count = 10;
	// true while a page asked for at the end of the list is out, so that its offset is not asked for twice
	boolean loading;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (BaseActivity) getActivity();
		// This dialog is hidden at the end of the chain in getListData's success path, or by
		// whichever error handler runs.
		mActivity.showProcessDialog();
		rootView = inflater.inflate(R.layout.fragment_cloud_purchase_home, container, false);
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back action runs only when isClickAllowed returns true.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}

			}
		});
		setHasOptionsMenu(false);
		rootView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.go_search_purchase();
			}
		});
		rootView.findViewById(R.id.iv_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.go_cloud_center();
			}
		});

		tv_cloud_purchase_home_cart = (ImageView) rootView.findViewById(R.id.go_login);
		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		list = new ArrayList();
		cloudPurchaseHomeAdapter = new CloudPurchaseHomeAdapter(mActivity, list, tv_cloud_purchase_home_cart);
		listView = pullToRefreshListView.getRefreshableView();
		// A pull-down restarts the whole chain: list is emptied and the adapter told at once, so
		// stale rows vanish while the blocks reload from offset 0.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mActivity.showProcessDialog();
				list.clear();
				cloudPurchaseHomeAdapter.notifyDataSetChanged();
				begin_count = 0;
				getAnnouncedData();
			}
		});
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// list.size() - 2 is the count of plain rows, since the first two elements are
				// blocks. After a full page of 10, list has 12 elements and begin_count is 10, so
				// 10 <= 10 loads more; after a page of 7, 20 <= 15 is false and paging stops.
				if (begin_count <= list.size() - 2 && !loading) {
					loading = true;
					getListData();
				}
			}
		});
		listView.setAdapter(cloudPurchaseHomeAdapter);
		listView.setDivider(getActivity().getResources().getDrawable(R.color.light_gray));
		listView.setDividerHeight(mActivity.dp2px(mActivity, 5));
		tv_cloud_purchase_home_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.go_cloud_cart(null);
			}
		});
		// The overlay is attached to the window here, once per view creation, so setAnim can draw
		// above the list and the toolbar.
		animation_viewGroup = createAnimLayout();
		// A row click starts the animation and the add-to-cart request side by side; neither waits
		// for the other.
		cloudPurchaseHomeAdapter.SetOnSetHolderClickListener(new CloudPurchaseHomeAdapter.HolderClickListener() {
			@Override
			public void onHolderClick(Map item, int[] start_location) {
				doAnim(item, start_location);
				addToCart(item, start_location);
			}
		});
		getAnnouncedData();
		return rootView;
	}

	/**
	 * Posts the row's id as lottery_id and its least_rmb as count to the cart endpoint; success
	 * means data.status equals 1, any other status toasts a failure, and the dialog is hidden on
	 * every outcome, parse errors included.
	 */
	public void addToCart(final Map item, final int[] start_location) {
		mActivity.showProcessDialog();
		Map paraMap = mActivity.getParaMap();
		paraMap.put("lottery_id", item.get("id"));
		paraMap.put("count", item.get("least_rmb"));
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress()
				+ "/app/buyer/cloudpurchase/cart_add.htm", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getJSONObject("data").getInt("status") == 1) {
						Toast.makeText(mActivity, "加入购物车成功！", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(mActivity, "加入购物车失败！", Toast.LENGTH_SHORT).show();
					mActivity.hideProcessDialog(0);
				} catch (Exception e) {
					mActivity.hideProcessDialog(0);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mActivity.hideProcessDialog(1);
			}
		}, paraMap);
		requestQueue.add(request);
	}

	/**
	 * When isClean is set, a removal is already queued, so the overlay is emptied here before the
	 * new image goes in; the finally block sets isClean back to true whether or not setAnim threw.
	 */
	private void doAnim(Map item, int[] start_location) {
		if (!isClean) {
			setAnim(item, start_location);
		} else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(item, start_location);
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				isClean = true;
			}
		}
	}

	/**
	 * First link of the load chain: it asks for offset 0 and 3 rows whatever begin_count is,
	 * builds one map per entry, and appends the batch as a single element of list before calling
	 * getData.
	 */
	public void getAnnouncedData() {
		Map paraMap = mActivity.getParaMap();
		paraMap.put("begin_count", "0");
		paraMap.put("select_count", "3");
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress()
				+ "/app/cloudpurchase_announced.htm", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					List dataList = new ArrayList();
					// Each field is stored as a string, with "" when the key is absent; a missing
					// cloudPurchaseGoods object throws, and the empty catch then drops the whole
					// batch without calling getData.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map item = new HashMap();
						item.put("addTime", jsonObject.has("addTime") ? ("" + jsonObject.get("addTime"))
								: "");
						item.put("deleteStatus", jsonObject.has("deleteStatus") ? ("" + jsonObject
								.get("deleteStatus")) : "");
						item.put("goods_id", jsonObject.has("goods_id") ? ("" + jsonObject.get("goods_id"))
								: "");
						item.put("id", jsonObject.has("id") ? ("" + jsonObject.get("id")) : "");
						item.put("period", jsonObject.has("period") ? ("" + jsonObject.get("period")) : "");
						item.put("purchased_times", jsonObject.has("purchased_times") ? ("" + jsonObject
								.get("purchased_times")) : "");
						item.put("status", jsonObject.has("status") ? ("" + jsonObject.get("status"))
								: "");
						item.put("lucky_username", jsonObject.has("lucky_username") ? ("" + jsonObject
								.get("lucky_username")) : "");
						// 解析嵌套的json
						JSONObject goods = jsonObject.getJSONObject("cloudPurchaseGoods");
						item.put("primary_photo", goods.has("primary_photo") ? ("" + goods
								.get("primary_photo")) : "");
						item.put("least_rmb", goods.has("least_rmb") ? ("" + goods.get("least_rmb")) : "");
						dataList.add(item);
					}
					// Added as one element rather than spread out, so this block sits at index 0;
					// the adapter is not notified until getListData finishes.
					list.add(dataList);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
					// The requests run one after another so the two blocks land at indices 0 and 1
					// in that order.
					CloudPurchaseHomeFragment.this.getData();
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mActivity.hideProcessDialog(1);
				rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				// The retry listener is set again on each error; it resets begin_count and empties
				// list before restarting the chain from getAnnouncedData.
				rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							begin_count = 0;
							list.clear();
							getAnnouncedData();
						}
					}
				});
				pullToRefreshListView.setVisibility(View.GONE);
			}
		}, paraMap);
		requestQueue.add(request);
	}

	/**
	 * Second link: fetches the first 3 goods ordered by addTime ascending with an empty class_id,
	 * stores them as one nested element at index 1, then calls getListData.
	 */
	public void getData() {
		Map paraMap = mActivity.getParaMap();
		paraMap.put("orderby", "addTime");
		paraMap.put("class_id", "");
		paraMap.put("ordertype", "asc");
		paraMap.put("begin_count", "0");
		paraMap.put("select_count", "3");
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress()
				+ "/app/cloudpurchase_goods_list.htm", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					List dataList = new ArrayList();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map item = new HashMap();
						item.put("addTime", jsonObject.has("addTime") ? ("" + jsonObject.get("addTime"))
								: "");
						item.put("deleteStatus", jsonObject.has("deleteStatus") ? ("" + jsonObject
								.get("deleteStatus")) : "");
						item.put("goods_id", jsonObject.has("goods_id") ? ("" + jsonObject.get("goods_id"))
								: "");
						item.put("id", jsonObject.has("id") ? ("" + jsonObject.get("id")) : "");
						item.put("period", jsonObject.has("period") ? ("" + jsonObject.get("period")) : "");
						item.put("purchased_times", jsonObject.has("purchased_times") ? ("" + jsonObject
								.get("purchased_times")) : "");
						item.put("status", jsonObject.has("status") ? ("" + jsonObject.get("status"))
								: "");
						// 解析嵌套的json
						JSONObject goods = jsonObject.getJSONObject("cloudPurchaseGoods");
						item.put("primary_photo", goods.has("primary_photo") ? ("" + goods
								.get("primary_photo")) : "");
						item.put("goods_name", goods.has("goods_name") ? ("" + goods.get("goods_name"))
								: "");
						item.put("least_rmb", goods.has("least_rmb") ? ("" + goods.get("least_rmb")) : "");
						dataList.add(item);
					}
					// After a fresh load, list holds exactly these two block elements when
					// getListData is reached.
					list.add(dataList);
					CloudPurchaseHomeFragment.this.getListData();
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mActivity.hideProcessDialog(1);
				rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							begin_count = 0;
							list.clear();
							getAnnouncedData();
						}
					}
				});
				pullToRefreshListView.setVisibility(View.GONE);
			}
		}, paraMap);
		requestQueue.add(request);
	}

	/**
	 * Third link and the paging call: asks for select_count rows from begin_count with the same
	 * ordering as getData and appends each row map straight into list. This is the step that hides
	 * the dialog, refreshes the adapter and ends the pull indicator.
	 */
	public void getListData() {
		Map paraMap = mActivity.getParaMap();
		paraMap.put("orderby", "addTime");
		paraMap.put("class_id", "");
		paraMap.put("ordertype", "asc");
		paraMap.put("begin_count", "" + begin_count);
		paraMap.put("select_count", "" + select_count);
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress()
				+ "/app/cloudpurchase_goods_list.htm", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Cleared before parsing, so a failed parse does not block later page requests
				// from the last-item listener.
				loading = false;
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map item = new HashMap();
						item.put("addTime", jsonObject.has("addTime") ? ("" + jsonObject.get("addTime"))
								: "");
						item.put("deleteStatus", jsonObject.has("deleteStatus") ? ("" + jsonObject
								.get("deleteStatus")) : "");
						item.put("goods_id", jsonObject.has("goods_id") ? ("" + jsonObject.get("goods_id"))
								: "");
						item.put("id", jsonObject.has("id") ? ("" + jsonObject.get("id")) : "");
						item.put("period", jsonObject.has("period") ? ("" + jsonObject.get("period")) : "");
						item.put("purchased_times", jsonObject.has("purchased_times") ? ("" + jsonObject
								.get("purchased_times")) : "");
						item.put("status", jsonObject.has("status") ? ("" + jsonObject.get("status"))
								: "");
						// 解析嵌套的json
						JSONObject goods = jsonObject.getJSONObject("cloudPurchaseGoods");
						item.put("primary_photo", goods.has("primary_photo") ? ("" + goods
								.get("primary_photo")) : "");
						item.put("goods_name", goods.has("goods_name") ? ("" + goods.get("goods_name"))
								: "");
						item.put("least_rmb", goods.has("least_rmb") ? ("" + goods.get("least_rmb")) : "");
						// Only these plain rows carry goods_price; the announced block carries
						// lucky_username instead, and neither block has it.
						item.put("goods_price", goods.has("goods_price") ? ("" + goods.get("goods_price"))
								: "");
						list.add(item);
					}
					mActivity.hideProcessDialog(0);
					// Advances by the requested size, not by the rows received: a page of 7 still
					// moves begin_count from 10 to 20, which makes the listener's check fail and
					// ends paging.
					begin_count = begin_count + select_count;
					cloudPurchaseHomeAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Also cleared here so a later scroll to the end can page again.
				loading = false;
				mActivity.hideProcessDialog(1);
				rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.nodata_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.showProcessDialog();
							begin_count = 0;
							list.clear();
							getAnnouncedData();
						}
					}
				});
				pullToRefreshListView.setVisibility(View.GONE);
			}
		}, paraMap);
		requestQueue.add(request);
	}

	/**
	 * @Description: 创建动画层
	 * @return 动画层
	 */
	private FrameLayout createAnimLayout() {
		// This local shadows the field: it is the window's decor view, so the overlay covers the
		// whole window and shares the coordinate space of getLocationInWindow.
		ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(mActivity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places a 90dp square near the click point, shifted left by a third of the screen width plus
	 * 20 px and up by the same third plus 120 px; setAnim adds these offsets back so the motion
	 * ends on the cart.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
	                                 int[] location) {
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				mActivity.dp2px(mActivity, 90),
				mActivity.dp2px(mActivity, 90));
		// With a 1080 px wide screen the third is 360; a click at (500, 800) gives leftMargin 500
		// - 360 - 20 = 120 and topMargin 800 - 360 - 120 = 320.
		lp.leftMargin = x - mActivity.getScreenWidth() / 3-20;
		lp.topMargin = y - mActivity.getScreenWidth() / 3-20*6;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);

		return view;
	}

	private void setAnim(final Map item, int[] start_location) {
		// Scales from 1.5 times to nothing, pivoting at 10% of the width and height, so the image
		// shrinks toward a point near its top-left corner while it moves.
		Animation mScaleAnimation = new ScaleAnimation((float) 1.5, (float) 0.0,
				(float) 1.5, (float) 0.0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(1000);
		mScaleAnimation.setFillAfter(true);
		SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mActivity);
		BaseActivity.displayImage("" + item.get("primary_photo"), simpleDraweeView);
		final View view = addViewToAnimLayout(animation_viewGroup, simpleDraweeView, start_location);
		view.setAlpha(0.6f);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		tv_cloud_purchase_home_cart.getLocationInWindow(end_location);// 购物车图标的位置
		// Continuing the example with the cart at (1000, 100): endX = 1000 - 500 + 360 + 20 = 880
		// and endY = 100 - 800 + 360 + 120 = -220, so the view's corner moves from (120, 320) to
		// (1000, 100), the cart's position.
		int endX = end_location[0] - start_location[0] + mActivity.getScreenWidth() / 3 + 20;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1] + mActivity.getScreenWidth() / 3 + 20*6;// 动画位移的y坐标

		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		Animation mRotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(1000);
		mTranslateAnimation.setDuration(1000);
		// One interpolator is shared by the scale and the move; fill-after holds the last,
		// zero-scale frame so the image stays invisible at the cart until the overlay is cleared.
		final AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// number counts animations in flight across all clicks; only the last one to end
				// queues the cleanup, so images from quick repeated clicks are not removed
				// mid-flight.
				number++;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				number--;
				if (number == 0) {
					isClean = true;
					myHandler.sendEmptyMessage(0);
				}
			}
		});

		view.startAnimation(mAnimationSet);
	}

	/**
	 * Count of fly-to-cart animations started but not yet ended, shared by every listener setAnim
	 * creates.
	 */
	private int number = 0;

	@Override
	public void onLowMemory() {
		// isClean is raised during the removal and lowered after it, the same state myHandler
		// leaves, so the next doAnim takes the plain path.
		isClean = true;
		try {
			animation_viewGroup.removeAllViews();
		}catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;
		super.onLowMemory();
	}
}
