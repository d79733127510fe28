/*
 * Goods page with a toolbar menu and two tabs. The first is a GoodsDetileFragment added once to
 * the child FragmentManager; the second is an evaluation list layout made visible when that tab is
 * chosen. set_tab only switches the visibility and tab colors, while go_evaluate also starts the
 * first load. load_evaluate pages through evaluations by offset, and the loading and hasMore flags
 * keep it to one request at a time and stop it after a short page. The detail fragment receives
 * this container, and go_index, go_evaluate and get_index are public for other callers.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.dialog.ShareDialog;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品页：商品、评价两个标签
 */
public class GoodsContainerFragment extends Fragment {
	private BaseActivity mActivity;
	private View rootView;
	private String goods_id;
	private GoodsDetileFragment goodsDetileFragment;
	private TextView tv_goods_tab, tv_evaluate_tab;
	private View layout_evaluate_tab;
	/**
	 * Evaluations in the order received. Its size is the next beginCount offset, so it may only
	 * grow by appending whole pages.
	 */
	private List<JSONObject> evaluateList;
	private BaseAdapter evaluateAdapter;
	// 当前标签 0商品 1评价
	private int index = 0;
	/**
	 * loading blocks overlapping requests from repeated scroll callbacks. hasMore turns false
	 * after a short page or a ret other than true, and nothing here sets it back.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	// 评价每页条数
	private static final int PAGE_SIZE = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (BaseActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_goods_container,
				container, false);
		// The arguments must carry goods_id, which feeds the detail fragment and every evaluation
		// request.
		goods_id = getArguments().getString("goods_id");
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("");
		// Installs the toolbar as the action bar so the menu built in onCreateOptionsMenu appears
		// on it.
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.onBackPressed();
				}
			}
		});
		setHasOptionsMenu(true);
		tv_goods_tab = (TextView) rootView.findViewById(R.id.tv_goods_tab);
		tv_evaluate_tab = (TextView) rootView
				.findViewById(R.id.tv_evaluate_tab);
		tv_goods_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_index();
			}
		});
		tv_evaluate_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_evaluate();
			}
		});
		layout_evaluate_tab = rootView.findViewById(R.id.layout_evaluate_tab);
		ListView lv_goods_evaluate = (ListView) rootView
				.findViewById(R.id.lv_goods_evaluate);
		lv_goods_evaluate.setEmptyView(rootView
				.findViewById(R.id.tv_evaluate_empty));
		evaluateList = new ArrayList<JSONObject>();
		evaluateAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return evaluateList.size();
			}

			@Override
			public Object getItem(int position) {
				return evaluateList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Rows are reused through convertView, and every field is rewritten below, so no
				// stale values from an earlier row remain.
				if (convertView == null) {
					convertView = View.inflate(mActivity,
							R.layout.item_goods_evaluate_simple, null);
				}
				JSONObject jsonObject = evaluateList.get(position);
				SimpleDraweeView img = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_item_evaluate_user_img);
				// optString returns an empty string for missing keys, so absent fields render
				// blank instead of throwing.
				BaseActivity.displayImage(jsonObject.optString("user_img"), img);
				((TextView) convertView.findViewById(R.id.tv_item_evaluate_user))
						.setText(jsonObject.optString("user"));
				((TextView) convertView.findViewById(R.id.tv_item_evaluate_time))
						.setText(jsonObject.optString("addTime"));
				TextView content = (TextView) convertView
						.findViewById(R.id.tv_item_evaluate_content);
				// Empty or missing content falls back to a fixed placeholder text.
				if (jsonObject.optString("content").equals("")) {
					content.setText("这个人很懒，什么也没留下！");
				} else {
					content.setText(jsonObject.optString("content"));
				}
				return convertView;
			}
		};
		lv_goods_evaluate.setAdapter(evaluateAdapter);
		lv_goods_evaluate.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滑到底部加载下一页评价
				if (index == 1 && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Runs only while the evaluation tab is active. Example: with 10 rows and 6
					// visible from row 4, 4+6 >= 10, so the next page is requested. onScroll fires
					// often, which is why load_evaluate guards itself.
					load_evaluate();
				}
			}
		});
		// 第一个标签：商品详情
		goodsDetileFragment = GoodsDetileFragment.getInstance(goods_id, this);
		// The detail page is added to the child manager each time the view is created and stays
		// there while tabs switch; set_tab never removes it.
		getChildFragmentManager().beginTransaction()
				.add(R.id.goods_container_detail, goodsDetileFragment)
				.commit();
		// Starts on the goods tab with the evaluation layout hidden.
		set_tab(0);
		return rootView;
	}

	private void set_tab(int i) {
		index = i;
		// Only the evaluation layout's visibility changes here; the detail fragment is left as it
		// is.
		layout_evaluate_tab.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		tv_goods_tab.setTextColor(Color.parseColor(i == 0 ? "#e4393c"
				: "#333333"));
		tv_evaluate_tab.setTextColor(Color.parseColor(i == 1 ? "#e4393c"
				: "#333333"));
	}

	public int get_index() {
		return index;
	}

	/**
	 * 回到商品标签
	 */
	public void go_index() {
		set_tab(0);
	}

	/**
	 * 切到评价标签
	 */
	public void go_evaluate() {
		set_tab(1);
		// Loads the first page only on the first visit; later switches reuse the rows already
		// fetched.
		if (evaluateList.isEmpty()) {
			load_evaluate();
		}
	}

	private void load_evaluate() {
		// Returns at once while a request is in flight or once the last page has been reached.
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		Map map = new HashMap();
		map.put("id", goods_id);
		// Offset paging: with 20 rows held, the request asks for 10 rows starting at offset 20.
		map.put("beginCount", evaluateList.size());
		map.put("selectCount", PAGE_SIZE);
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/goods_evaluate.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("ret").equals("true")) {
								JSONArray jsonArray = response
										.getJSONArray("eva_list");
								for (int i = 0; i < jsonArray.length(); i++) {
									evaluateList.add(jsonArray.getJSONObject(i));
								}
								// Only a full page keeps paging going. For example, 7 rows ends
								// it, while exactly 10 allows one more request, which may come
								// back empty.
								hasMore = jsonArray.length() == PAGE_SIZE;
							} else {
								hasMore = false;
							}
							evaluateAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reset outside the try block, so a parse failure still allows another
						// attempt on the next scroll.
						loading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error only clears loading and leaves hasMore true, so further
						// scrolling tries again.
						loading = false;
					}
				}, map);
		MySingleRequestQueue.getInstance(mActivity).getRequestQueue()
				.add(request);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_goods, menu);
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_index:
			mActivity.go_index();
			break;
		case R.id.action_share:
			// Shares through the detail fragment that onCreateView added, so it is set once the
			// view exists.
			ShareDialog.show_share_dialog(mActivity, goodsDetileFragment, null);
			break;
		case R.id.action_cart:
			mActivity.go_cart();
			break;
		default:
			// Any other id goes to the default handling, and its result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
