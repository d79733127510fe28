/*
 * Runs a keyword search over cloud-purchase goods and shows the results in a paged list that can
 * be pulled to refresh. A search click stores the trimmed keyword, resets the offset and the
 * shared list, then calls getData. getData posts the keyword and paging values through the Volley
 * queue. The response handler turns each JSON row into string maps, appends them to the list the
 * adapter reads, and switches between the list and the nodata view. Reaching the last item fetches
 * the next page. A pull from the top, or a tap on the nodata refresh button, starts again from
 * offset 0.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.CloudGoodsClassifyAdapter;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抽奖搜索页面
 * 
 */

public class CloudPurchaseSearchFragment extends Fragment {

	private PullToRefreshListView listview_show;
	/**
	 * Raw list of row maps, the same object handed to the adapter, so every change to it must be
	 * followed by notifyDataSetChanged before the list redraws correctly.
	 */
	private List list;
	private CloudGoodsClassifyAdapter cloudGoodsClassifyAdapter;
	private TextView search;
	private EditText et_search_name;
	View rootView;
	BaseActivity mActivity;
	/**
	 * Keyword captured at search time; later pages and refreshes reuse it even if the text box has
	 * since been edited.
	 */
	String name;
	/**
	 * Offset sent as begin_count, reset to 0 for a new search, refresh or retry, and advanced by
	 * select_count after each response is parsed.
	 */
	int begin_count = 0;
	/**
	 * Page size; with 10, the second page sends begin_count 10 and select_count 10.
	 */
	int select_count = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cloud_purchase_search,
				container, false);
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("搜索商品");
		// The host activity must be a BaseActivity, otherwise this cast throws.
		mActivity = (BaseActivity) getActivity();
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces the back arrow so a rapid double tap does not trigger back twice.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
					mActivity.hide_keyboard(v);
				}
			}
		});
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		listview_show = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_show);
		listview_show.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		/** 加入判断是否有搜索结果，如果没有显示无商品界面 */
		listview_show.setVisibility(View.GONE);
		rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
		// Each time the last row becomes visible, the next page is requested with the current
		// begin_count and the stored keyword.
		listview_show
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						getData();
					}
				});
		listview_show
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offset and rows are reset before fetching so the first page is not
						// appended after stale rows; notify keeps the adapter in step with the
						// emptied list.
						begin_count = 0;
						list.clear();
						cloudGoodsClassifyAdapter.notifyDataSetChanged();
						getData();
					}
				});
		// The list and adapter are created here, after the listeners; the listeners only run
		// later, on user action.
		list = new ArrayList<>();
		cloudGoodsClassifyAdapter = new CloudGoodsClassifyAdapter(mActivity,
				list);
		listview_show.setAdapter(cloudGoodsClassifyAdapter);
		search = (TextView) rootView.findViewById(R.id.search);

		et_search_name = (EditText) rootView.findViewById(R.id.et_search_name);
		// Usually empty at this point; the real keyword is read again when search is clicked.
		name = et_search_name.getText().toString().trim();
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				name = et_search_name.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input also gets the toast and
				// sends no request.
				if (name.equals("")) {
					Toast.makeText(mActivity, "搜索内容不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else {
					mActivity.hide_keyboard(view);
					begin_count = 0;
					list.clear();
					cloudGoodsClassifyAdapter.notifyDataSetChanged();
					getData();
				}

			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_cloud_search, menu);
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu actionbar_menu) {
		if (actionbar_menu != null) {
			// Exact class match only, so subclasses of MenuBuilder are skipped. Reflection calls
			// the hidden setOptionalIconsVisible so overflow items show their icons. Any failure
			// is swallowed and the menu shows without icons.
			if (actionbar_menu.getClass() == MenuBuilder.class) {
				try {
					Method m = actionbar_menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(actionbar_menu, true);
				} catch (Exception e) {
				}
			}
		}
		super.onPrepareOptionsMenu(actionbar_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two items handled here; all other ids are left to the superclass.
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.action_index) {
			mActivity.go_index();
		} else if (id == R.id.action_map) {
			mActivity.go_cloud_cart(null);

		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void getData() {
		mActivity.showProcessDialog();
		// Raw map holding the keyword string and two Integer paging values, passed to
		// NormalPostRequest as the request parameters.
		Map paraMap = new HashMap();
		paraMap.put("keyword", name);
		paraMap.put("begin_count", begin_count);
		paraMap.put("select_count", select_count);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(
				mActivity,
				CommonUtil.getAddress(mActivity)
						+ "/app/cloudpurchase_goods_search.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// Throws if "data" is missing, jumping to the catch; rows parsed
							// before a throw stay in the list.
							JSONArray jsonArray = result.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject data = jsonArray.getJSONObject(i);
								Map map = new HashMap();
								// Every field is stored as a string, and a missing key becomes "",
								// so the adapter always receives a string for each key.
								map.put(
										"addTime",
										data.has("addTime") ? data.get(
												"addTime").toString() : "");
								map.put("deleteStatus",
										data.has("deleteStatus") ? data.get(
												"deleteStatus").toString() : "");
								map.put("goods_id",
										data.has("goods_id") ? data.get(
												"goods_id").toString() : "");
								map.put("id",
										data.has("id") ? data.get("id")
												.toString() : "");
								map.put("period",
										data.has("period") ? data.get("period")
												.toString() : "");
								map.put("purchased_times",
										data.has("purchased_times") ? data
												.get("purchased_times")
												.toString() : "");
								map.put("status",
										data.has("status") ? data.get("status")
												.toString() : "");

								// Throws if the nested object is absent, which ends parsing for
								// this and all later rows of the page.
								JSONObject cloudPurchaseGoods = data
										.getJSONObject("cloudPurchaseGoods");
								Map cloudPurchaseGoodsMap = new HashMap();
								cloudPurchaseGoodsMap
										.put("addTime",
												cloudPurchaseGoods
														.has("addTime") ? cloudPurchaseGoods
														.get("addTime")
														.toString() : "");
								cloudPurchaseGoodsMap.put("class_id",
										cloudPurchaseGoods.has("class_id") ? cloudPurchaseGoods.get("class_id")
												.toString() : "");
								cloudPurchaseGoodsMap.put("deleteStatus",
										cloudPurchaseGoods.has("deleteStatus") ? cloudPurchaseGoods.get("deleteStatus")
												.toString() : "");
								cloudPurchaseGoodsMap.put("goods_description",
										cloudPurchaseGoods.has("goods_description") ? cloudPurchaseGoods.get("goods_description")
												.toString() : "");
								cloudPurchaseGoodsMap.put("goods_detail",
										cloudPurchaseGoods.has("goods_detail") ? cloudPurchaseGoods.get("goods_detail")
												.toString() : "");
								cloudPurchaseGoodsMap.put("goods_id",
										cloudPurchaseGoods.has("goods_id") ? cloudPurchaseGoods.get("goods_id")
												.toString() : "");
								cloudPurchaseGoodsMap.put("goods_name",
										cloudPurchaseGoods.has("goods_name") ? cloudPurchaseGoods.get("goods_name")
												.toString() : "");
								cloudPurchaseGoodsMap.put("goods_price",
										cloudPurchaseGoods.has("goods_price") ? cloudPurchaseGoods.get("goods_price")
												.toString() : "");
								cloudPurchaseGoodsMap.put("id",
										cloudPurchaseGoods.has("id") ? cloudPurchaseGoods.get("id")
												.toString() : "");
								cloudPurchaseGoodsMap.put("least_integral",
										cloudPurchaseGoods.has("least_integral") ? cloudPurchaseGoods.get("least_integral")
												.toString() : "");
								cloudPurchaseGoodsMap.put("least_rmb",
										cloudPurchaseGoods.has("least_rmb") ? cloudPurchaseGoods.get("least_rmb")
												.toString() : "");
								cloudPurchaseGoodsMap.put("pay_type",
										cloudPurchaseGoods.has("pay_type") ? cloudPurchaseGoods.get("pay_type")
												.toString() : "");
								cloudPurchaseGoodsMap.put("primary_photo",
										cloudPurchaseGoods.has("primary_photo") ? cloudPurchaseGoods.get("primary_photo")
												.toString() : "");
								map.put("cloudPurchaseGoods",
										cloudPurchaseGoodsMap);
								// Rows are appended in server order after the rows of earlier
								// pages.
								list.add(map);
							}
							// Checks the whole accumulated list, not this page: an empty later
							// page after earlier results leaves the list visible.
							if (list.size() == 0) {
								listview_show.setVisibility(View.GONE);
								rootView.findViewById(R.id.nodata)
										.setVisibility(View.VISIBLE);
								// The retry listener is reset on every empty response; it clears
								// rows without notifying, and the adapter is notified when the
								// reply arrives.
								rootView.findViewById(R.id.nodata_refresh)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
														begin_count = 0;
														list.clear();
														getData();
													}
												});
							} else {
								listview_show.setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.nodata)
										.setVisibility(View.GONE);
							}
							// Advances the offset by a full page after every parse, even when
							// fewer rows came back, so the offset runs 0, 10, 20. A parse that
							// throws advances it too: the rows added before the throw stay, and
							// asking for the same page again would add them twice.
							begin_count = begin_count + select_count;
						} catch (Exception e) {
							begin_count = begin_count + select_count;
						}
						// Runs after both a good and a failed parse, so the adapter and the pull
						// indicator are always updated.
						cloudGoodsClassifyAdapter.notifyDataSetChanged();
						mActivity.hideProcessDialog(0);
						// Stops the pull-to-refresh spinner whether this load came from a pull, a
						// scroll or a search.
						listview_show.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
						// On a network error the list is hidden even if earlier pages had loaded,
						// and begin_count is not advanced.
						listview_show.setVisibility(View.GONE);
						rootView.findViewById(R.id.nodata).setVisibility(
								View.VISIBLE);
						rootView.findViewById(R.id.nodata_refresh)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Retry restarts from the first page with the stored
										// keyword.
										begin_count = 0;
										list.clear();
										getData();
									}
								});
					}
				}, paraMap);
		// Queued asynchronously; Volley delivers the callbacks above on the main thread, so they
		// can update views directly.
		mRequestQueue.add(request);
	}
}
