/*
 * Builds the home screen: it inflates the layout, wires the header and shortcut buttons to
 * navigation methods on the host MainActivity, and reloads all content each time the fragment
 * resumes. Content comes from three POSTs to /app/first.htm with type 1, 2 and 3. Each request is
 * queued only from the success handler of the one before it, so a failed or unparsable response
 * stops the rest of the chain. A separate request to /app/index_ad.htm fills the rotating banner,
 * independently of that chain. Type 1 fills fixed image slots, types 2 and 3 append rows to four
 * shared map lists shown through MyAdapter and IndexListAdapter, and a scroll listener restyles
 * the header as the page moves.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.models.MainNavEvent;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.utils.ObservableScrollView;
import com.galvoza.b2b2c2016.utils.ScrollViewListener;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 */
public class IndexFragment extends Fragment {
	private ImageView go_top;
	/**
	 * Holds the instance handed out by getInstance.
	 */
	public static IndexFragment fragment;
	GridView recyclerViewlife, recyclerViewguess;
	private ListView recyclerViewspecial;
	private ImageView sao_icon, msg_icon;
	private RelativeLayout main_top_layout;// 搜索背景
	private LinearLayout caishen, huishenghuo, fenlei, jifen, tickets, drink,
			tehui, brand;// 采神，惠生活.分类、积分、优惠券，饮品，特惠，品牌制造
	private MainActivity mActivity;
	private View rootView;
	private boolean ishowcloud = false;
	private TextView main_top_search;// 首页搜索框
	private boolean ishowgroup = false;
	private PullToRefreshListView indexPullToRefreshListView;// 自定义listview
	private ListView listview;
	private List ad_list;
	GridView recyclerViewshop;
	private List nav_list;
	private List indexList;
	MyAdapter mAdapter;
	IndexListAdapter adapter;
	// 精选的静态图片控制;
	SimpleDraweeView jing_img_1, jing_img_2, jing_img_3;
	/**
	 * These ids are read by the click listeners at tap time, so a tap uses whatever the latest
	 * type 1 response stored.
	 */
	String jing_levelId1, jing_levelId2, jing_levelId3;
	/**
	 * count and count_re track which small image slot the next non-big item fills. onResume sets
	 * both back to 1 before each reload.
	 */
	int count = 1;
	int count_re = 1;
	SimpleDraweeView re_img_1, re_img_2, re_img_3, re_img_4, re_img_5;
	/**
	 * Filled by the category 2 items of the type 1 response and read by the re_img click
	 * listeners.
	 */
	String re_levelId1, re_levelId2, re_levelId3, re_levelId4, re_levelId5;
	String user_id;
	SimpleDraweeView pin_banner, bi_banner;// 两个专区的 banner图
	ObservableScrollView scroll;
	SharedPreferences preferences;

	/**
	 * Creates the fragment on the first call and returns the one held in the static field on every
	 * call after that.
	 */
	public static IndexFragment getInstance() {
		if (fragment == null) {
			fragment = new IndexFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be a MainActivity; any other host throws
		// ClassCastException here.
		mActivity = (MainActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_index, container, false);
		go_top = (ImageView) rootView.findViewById(R.id.fab);
		sao_icon = (ImageView) rootView.findViewById(R.id.sao_icon);
		msg_icon = (ImageView) rootView.findViewById(R.id.msg_icon);
		main_top_layout = (RelativeLayout) rootView
				.findViewById(R.id.main_top_layout);
		recyclerViewlife = (GridView) rootView.findViewById(R.id.lifelist);
		recyclerViewshop = (GridView) rootView.findViewById(R.id.singleshop);
		recyclerViewspecial = (ListView) rootView
				.findViewById(R.id.specialarea);
		recyclerViewguess = (GridView) rootView.findViewById(R.id.guesslike);
		jing_img_1 = (SimpleDraweeView) rootView.findViewById(R.id.jing_img_1);
		jing_img_2 = (SimpleDraweeView) rootView.findViewById(R.id.jing_img_2);
		jing_img_3 = (SimpleDraweeView) rootView.findViewById(R.id.jing_img_3);
		re_img_1 = (SimpleDraweeView) rootView.findViewById(R.id.re_img_1);
		re_img_2 = (SimpleDraweeView) rootView.findViewById(R.id.re_img_2);
		re_img_3 = (SimpleDraweeView) rootView.findViewById(R.id.re_img_3);
		re_img_4 = (SimpleDraweeView) rootView.findViewById(R.id.re_img_4);
		re_img_5 = (SimpleDraweeView) rootView.findViewById(R.id.re_img_5);
		pin_banner = (SimpleDraweeView) rootView.findViewById(R.id.pin_banner);
		bi_banner = (SimpleDraweeView) rootView.findViewById(R.id.bi_banner);
		scroll = (ObservableScrollView) rootView.findViewById(R.id.scroll);
		index_ad = (ConvenientBanner) rootView.findViewById(R.id.index_ad);
		// Each header button goes through FastDoubleClickTools.isClickAllowed before navigating,
		// so a tap that the helper rejects does nothing.
		rootView.findViewById(R.id.scan_qr).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_scan_code();
						}
					}
				});
		rootView.findViewById(R.id.message).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_message_list();
						}
					}
				});
		main_top_search = (TextView) rootView
				.findViewById(R.id.main_top_search);
		main_top_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.go_search();
				}
			}
		});
		// ad_list is replaced on every ad response; nav_list and indexList are only created here.
		ad_list = new ArrayList();
		nav_list = new ArrayList();
		indexList = new ArrayList();
		// setListener looks its views up through rootView, so it must run after the inflate above.
		setListener();
		scroll.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				Log.i("TTTT", x + "         " + y);
				// Past 3000 pixels of vertical scroll the back-to-top button shows, and a tap
				// scrolls to (10, 10). For example, y = 3500 shows it and y = 500 hides it again.
				if (y > 3000) {
					go_top.setVisibility(View.VISIBLE);
					go_top.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							scroll.scrollTo(10, 10);
						}
					});
				} else {
					go_top.setVisibility(View.GONE);
				}
				// Above 400 pixels the header becomes opaque with grey icons and grey search text.
				// At or below 400 the background alpha is 00, so it is fully transparent, the text
				// is white and the icon filters are removed.
				if (y > 400) {
					main_top_layout.setBackgroundColor(Color.parseColor("#fff9f9f9"));
					sao_icon.setColorFilter(Color.parseColor("#ff666666"));
					msg_icon.setColorFilter(Color.parseColor("#ff666666"));
					main_top_search.setTextColor(Color.parseColor("#acacac"));
				} else {
					main_top_layout.setBackgroundColor(Color.parseColor("#00f9f9f9"));
					main_top_search.setTextColor(Color.parseColor("#ffffff"));
					sao_icon.setColorFilter(null);
					msg_icon.setColorFilter(null);
					// Any y at or below 400 is also below 3000, so the button is already hidden by
					// the first branch.
					go_top.setVisibility(View.GONE);
				}

			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences userdata = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// An empty string is sent as the id when no user_id has been stored.
		user_id = userdata.getString("user_id", "");
		// Resetting here makes the first non-big item of the next type 1 response go to slot 2
		// again.
		count = 1;
		count_re = 1;
		// The four lists are only ever appended to by the responses, so they must be cleared
		// before the request chain restarts. Otherwise every resume would duplicate their items.
		// The grids showing them are told at once, so a tap before the reload finds no stale row.
		pinList.clear();
		biList.clear();
		caiList.clear();
		haiList.clear();
		for (AbsListView v : new AbsListView[] { recyclerViewlife, recyclerViewshop, recyclerViewguess, recyclerViewspecial }) {
			if (v.getAdapter() != null) ((BaseAdapter) v.getAdapter()).notifyDataSetChanged();
		}
		// The type 1 chain and the ad request run in parallel, and their responses can arrive in
		// either order.
		initUserData1();
		getIndexAds();
	}

	// 接口数据1
	private void initUserData1() {
		Map params = new HashMap();
		params.put("type", "1");
		params.put("id", user_id);
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		// The URL comes from mActivity.getAddress(), while getIndexAds builds its URL with
		// CommonUtil.getAddress.
		Request<JSONObject> mRequest = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/first.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// list1 holds one object per section, told apart by categoryId. Only
							// ids 1 and 2 are used by this response.
							JSONArray list = new JSONArray(response.getJSONArray("list1").toString());
							for(int i=0; i< list.length(); i++){
								JSONObject json = new JSONObject(list.get(i).toString());
								String categoryId = json.getString("categoryId");
								if("1".equals(categoryId)){
									JSONArray content = new JSONArray(json.getJSONArray("content").toString());
									for(int j=0; j<content.length(); j++){
										JSONObject jsons = new JSONObject(content.get(j).toString());
										// The item whose big is "1" fills the large slot, and the
										// other items fill slots 2 and 3 in arrival order. For
										// example, with items A (big 0), B (big 1), C (big 0) and
										// D (big 0), A goes to slot 2, B to slot 1, C to slot 3,
										// and D then overwrites slot 3, because count stays at 2
										// after the first small item.
										if("1".equals(jsons.getString("big"))){
											jing_img_1.setImageURI(Uri.parse(jsons.getString("imagUrl")));
											jing_levelId1 = jsons.getString("levelId");
										}else{
											if(count==1){
												jing_img_2.setImageURI(Uri.parse(jsons.getString("imagUrl")));
												jing_levelId2 = jsons.getString("levelId");
												count += 1;
											}else{
												jing_img_3.setImageURI(Uri.parse(jsons.getString("imagUrl")));
												jing_levelId3 = jsons.getString("levelId");
											}
										}
									}
									
									//监听
									jing_img_1.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(jing_levelId1,"精选好货");
										}
									});
									jing_img_2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(jing_levelId2,"精选好货");
										}
									});
									jing_img_3.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(jing_levelId3,"精选好货");
										}
									});
								
								}else if("2".equals(categoryId)){
									JSONArray content = new JSONArray(json.getJSONArray("content").toString());
									for(int j=0; j<content.length(); j++){
										JSONObject jsons = new JSONObject(content.get(j).toString());
										if("1".equals(jsons.getString("big"))){
											re_img_1.setImageURI(Uri.parse(jsons.getString("imagUrl")));
											re_levelId1 = jsons.getString("levelId");
										}else{
											// The same scheme as category 1, with four small
											// slots. count_re stops rising at 4, so the fifth and
											// any later small items all overwrite slot 5.
											if(count_re==1){
												re_img_2.setImageURI(Uri.parse(jsons.getString("imagUrl")));
												re_levelId2 = jsons.getString("levelId");
												count_re += 1;
											}else if(count_re==2){
												re_img_3.setImageURI(Uri.parse(jsons.getString("imagUrl")));
												re_levelId3 = jsons.getString("levelId");
												count_re += 1;
											}else if(count_re==3){
												re_img_4.setImageURI(Uri.parse(jsons.getString("imagUrl")));
												re_levelId4 = jsons.getString("levelId");
												count_re += 1;
											}else if(count_re==4){
												re_img_5.setImageURI(Uri.parse(jsons.getString("imagUrl")));
												re_levelId5 = jsons.getString("levelId");
											}
										}
									}
									//监听
									re_img_1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(re_levelId1,"热门市场");
										}
									});
									re_img_2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(re_levelId2,"热门市场");
										}
									});
									re_img_3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(re_levelId3,"热门市场");
										}
									});
									re_img_4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(re_levelId4,"热门市场");
										}
									});
									re_img_5.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mActivity.go_mainlist(re_levelId5,"热门市场");
										}
									});
								}
							}
							// The next request is queued only after this response has parsed
							// without a JSONException.
							initData2();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the dialog is hidden and nothing more is requested,
						// so the type 2 and type 3 sections stay empty.
						mActivity.hideProcessDialog(1);
					}
				}, params);
		requestQueue.add(mRequest);

	}

	// 接口数据2
	public void initData2() {
		Map params = new HashMap();
		params.put("type", "2");
		params.put("id", user_id);
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> mRequest = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/first.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Categories 3 and 4 each carry a bannerUrl and a content list of
							// products. Each product becomes a map with the keys photo, name,
							// price, coupon and id.
							JSONArray list = new JSONArray(response.getJSONArray("list1").toString());
							for(int i=0; i< list.length(); i++){
								JSONObject json = new JSONObject(list.get(i).toString());
								String categoryId = json.getString("categoryId");
								if("3".equals(categoryId)){
									//banner图展示
									pin_banner.setImageURI(Uri.parse(json.getString("bannerUrl")));
									JSONArray content = new JSONArray(json.getJSONArray("content").toString());
									for(int j=0; j< content.length(); j++){
										JSONObject jsons = new JSONObject(content.get(j).toString());
										Map<String, String> map = new HashMap<String, String>();
										map.put("photo", jsons.getString("imagUrl"));
										map.put("name", jsons.getString("goodsname"));
										map.put("price", jsons.getString("price"));
										map.put("coupon", jsons.getString("coupon"));
										map.put("id", jsons.getString("goodsId"));
										pinList.add(map);
									}
									// The adapter wraps the pinList field itself rather than a
									// copy, so the clear in onResume also empties what this grid
									// shows.
									mAdapter = new MyAdapter(pinList);
									recyclerViewlife.setAdapter(mAdapter);
									// Puts the scroll view back near the top each time a section
									// is filled.
									scroll.scrollTo(10,10);
								}else if("4".equals(categoryId)){
									//banner图展示
									bi_banner.setImageURI(Uri.parse(json.getString("bannerUrl")));
									JSONArray content = new JSONArray(json.getJSONArray("content").toString());
									for(int j=0; j< content.length(); j++){
										JSONObject jsons = new JSONObject(content.get(j).toString());
										Map<String, String> map = new HashMap<String, String>();
										map.put("photo", jsons.getString("imagUrl"));
										map.put("name", jsons.getString("goodsname"));
										map.put("price", jsons.getString("price"));
										map.put("coupon", jsons.getString("coupon"));
										map.put("id", jsons.getString("goodsId"));
										biList.add(map);
									}
									mAdapter = new MyAdapter(biList);
									recyclerViewshop.setAdapter(mAdapter);
									scroll.scrollTo(10,10);
								}
							}
							// The type 3 request is queued only after this response has been
							// handled in full.
							initData3();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, params);
		requestQueue.add(mRequest);

	}

	/**
	 * The four lists are shared by the response handlers, the adapters built over them and
	 * onResume, which clears them. pinList, biList and caiList hold product maps, while haiList
	 * holds levelId and imagUrl maps.
	 */
	List<Map<String, String>> pinList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> biList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> caiList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> haiList = new ArrayList<Map<String, String>>();

	// 接口数据3
	public void initData3() {
		Map params = new HashMap();
		params.put("type", "3");
		params.put("id", user_id);
		RequestQueue requestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> mRequest = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/first.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray list = new JSONArray(response.getJSONArray("list1").toString());
							for(int i=0; i< list.length(); i++){
								JSONObject json = new JSONObject(list.get(i).toString());
								String categoryId = json.getString("categoryId");
								// Category 5 items keep only a levelId and an image URL, which
								// IndexListAdapter shows and passes on when tapped.
								if("5".equals(categoryId)){
									JSONArray content = new JSONArray(json.getJSONArray("content").toString());
									for(int j=0; j< content.length(); j++){
										JSONObject jsons = new JSONObject(content.get(j).toString());
										Map<String, String> map = new HashMap<String, String>();
										map.put("levelId", jsons.getString("levelId"));
										map.put("imagUrl", jsons.getString("imagUrl"));
										haiList.add(map);
									}
									adapter = new IndexListAdapter(haiList);
									recyclerViewspecial.setAdapter(adapter);
									// The list sits inside the scroll view, so it is resized to
									// the full height of its rows once its adapter is set.
									setListViewHeight(recyclerViewspecial);
									scroll.scrollTo(10,10);
								}else if("6".equals(categoryId)){
									JSONArray content = new JSONArray(json.getJSONArray("content").toString());
									for(int j=0; j< content.length(); j++){
										JSONObject jsons = new JSONObject(content.get(j).toString());
										Map<String, String> map = new HashMap<String, String>();
										map.put("photo", jsons.getString("imagUrl"));
										map.put("name", jsons.getString("goodsname"));
										map.put("price", jsons.getString("price"));
										map.put("coupon", jsons.getString("coupon"));
										map.put("id", jsons.getString("goodsId"));
										caiList.add(map);
									}
									// Category 6 products go to the guesslike grid through a new
									// MyAdapter over caiList.
									mAdapter = new MyAdapter(caiList);
									recyclerViewguess.setAdapter(mAdapter);
									scroll.scrollTo(10,10);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, params);
		requestQueue.add(mRequest);

	}

	// 控件点击监听
	private void setListener() {
		// The user_type read from the "user" preferences defaults to "0". Type "3" is refused here
		// with a toast, while the huilife button below opens only for type "3".
		rootView.findViewById(R.id.ll_caishen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {

							SharedPreferences userdata = mActivity
									.getSharedPreferences("user", Context.MODE_PRIVATE);
							String user_type = userdata.getString("user_type",
									"0");
							if ("3".equals(user_type)) {
								Toast.makeText(mActivity, "暂未开放！",
										Toast.LENGTH_SHORT).show();
							} else {
								mActivity.go_caishen();
							}

						}
					}
				});
		rootView.findViewById(R.id.ll_huilife).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							SharedPreferences userdata = mActivity
									.getSharedPreferences("user", Context.MODE_PRIVATE);
							String user_type = userdata.getString("user_type",
									"0");
							if ("3".equals(user_type)) {
								mActivity.go_huilife();
							} else {
								Toast.makeText(mActivity, "暂未开放！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

		rootView.findViewById(R.id.ll_drink).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_drink_index();
						}
					}
				});

		rootView.findViewById(R.id.ll_jiaju).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_jiaju();
						}
					}
				});

		rootView.findViewById(R.id.ll_brand).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							Bundle bundle = new Bundle();
							bundle.putInt("position", 0);
							mActivity.go_myconcern(bundle);
						}
					}
				});
		rootView.findViewById(R.id.ll_preference).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_special_list();
						}
					}
				});
		rootView.findViewById(R.id.ll_points).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_integral_index();
						}
					}
				});
		rootView.findViewById(R.id.ll_sort).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (FastDoubleClickTools.isClickAllowed()) {
							// MainNavEvent is posted on the default EventBus before go_gc
							// navigates.
							EventBus.getDefault().post(new MainNavEvent());
							mActivity.go_gc();
						}
					}
				});

	}

	/**
	 * Found in onCreateView and given its pages by the ad response.
	 */
	ConvenientBanner index_ad;

	/*
	 * 获取首页广告
	 */
	private void getIndexAds() {
		// The queue is taken from getActivity(), while the request itself is built with mActivity.
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
				getActivity()).getRequestQueue();
		Request<JSONObject> mRequest = new NormalPostRequest(mActivity,
				CommonUtil.getAddress(mActivity) + "/app/index_ad.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						// 请求成功
						try {
							// A new list is started before the code check: the banner keeps the list
							// of its pages, so a response with a code other than 100, or one that fails
							// to parse, leaves the banner as it was.
							ad_list = new ArrayList();
							// Only a code of 100 leads to the ad_list array being read. With any
							// other code nothing is shown.
							int code = result.getInt("code");
							if (code == 100) {
								JSONArray jsonArray = result
										.getJSONArray("ad_list");
								for (int i = 0; i < jsonArray.length(); i++) {
									String img = jsonArray.getJSONObject(i)
											.getString("img_url");
									// 图片广告地址
									ad_list.add(img);
								}

								// Each page is drawn by a new HuiImageHolderView from one URL
								// string in ad_list. Two mipmaps serve as the indicator dots, and
								// the pages turn every 2000 ms.
								index_ad.setPages(
										new CBViewHolderCreator<HuiImageHolderView>() {
											@Override
											public HuiImageHolderView createHolder() {
												return new HuiImageHolderView();
											}
										}, ad_list)
										.setPageIndicator(
												new int[] {
														R.mipmap.viewpager_unselected,
														R.mipmap.viewpager_selected })
										.setPageIndicatorAlign(
												ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
										.setPageTransformer(
												ConvenientBanner.Transformer.DefaultTransformer)
										// 设置
										// 切换效果
										.startTurning(2000L);
								// Tapping a banner page does nothing.
								index_ad.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(int position) {
									}
								});
							}
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 请求失败
						Log.i("TTT", error.toString());
					}
				}, null);
		mRequestQueue.add(mRequest);
	}

	/**
	 * 获取数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			String[] results = {};
			getIndexAds();
			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	/*
	 * head头里的广告轮播
	 */
	public class HuiImageHolderView implements CBPageAdapter.Holder<String> {
		private SimpleDraweeView view;

		@Override
		public View createView(Context context) {
			view = new SimpleDraweeView(context);
			return view;
		}

		@Override
		public void UpdateUI(Context context, int position, String data) {
			view.setImageURI(Uri.parse(data));
		}
	}

	/**
	 * Shows haiList rows as single images. getItem returns the position, not the row's map.
	 */
	class IndexListAdapter extends BaseAdapter {
		List<Map<String, String>> list;
		LayoutInflater inflater;

		public IndexListAdapter(List<Map<String, String>> list) {
			this.list = list;
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in its tag, so only new rows are inflated and
			// looked up.
			if (view == null) {
				view = inflater.inflate(R.layout.main_img_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (SimpleDraweeView) view.findViewById(R.id.img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			Map<String, String> map = list.get(i);
			viewHolder.img.setImageURI(Uri.parse(map.get("imagUrl")));
			// The listener captures the row index and reads the map again at tap time, so it uses
			// the list's contents as they are then.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String, String> map = list.get(i);
					mActivity.go_mainlist(map.get("levelId"),"海外专区");
				}
			});
			
			return view;
		}

		public class ViewHolder {
			private SimpleDraweeView img;
		}
	}

	/**
	 * Shows product maps in a grid cell: a photo, a name and a price line. A tap opens the goods
	 * page for that map's id.
	 */
	public class MyAdapter extends BaseAdapter {

		private List<Map<String, String>> dataList;
		LayoutInflater inflater;

		public MyAdapter(List<Map<String, String>> list) {
			this.dataList = list;
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swaps in another list and refreshes the grid showing this adapter.
		 */
		public void setList(List<Map<String, String>> mlist) {
			this.dataList = mlist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.main_pro_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (SimpleDraweeView) view.findViewById(R.id.img);
				viewHolder.pro_name = (TextView) view
						.findViewById(R.id.pro_name);
				viewHolder.pro_count = (TextView) view
						.findViewById(R.id.pro_count);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			Map<String, String> map = dataList.get(position);
			viewHolder.img.setImageURI(Uri.parse(map.get("photo")));
			viewHolder.pro_name.setText(map.get("name"));
			// For example, price "12.5" and coupon "3" display as ¥12.5+券3.
			viewHolder.pro_count.setText("¥"+map.get("price")+"+券"+map.get("coupon"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String, String> map = dataList.get(position);
					// The id key holds the goodsId copied from the response.
					mActivity.go_goods(map.get("id"));
				}
			});
			return view;
		}
		
		public class ViewHolder {
			private SimpleDraweeView img;
			TextView pro_name;
			TextView pro_count;
			
		}
		
	}

	/**
	 * Sums the measured height of every row and adds one divider between each pair of rows. For
	 * example, 3 rows of 200 px with a 2 px divider give 600 + 2 × 2 = 604. It returns without
	 * change when no adapter is set.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Passing null makes the adapter inflate a fresh row for each item rather than reuse
			// one.
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 encodes MeasureSpec.UNSPECIFIED, so each row reports the size it wants
			// with no bound.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// Setting the params again is what makes the new height take effect in layout.
		listView.setLayoutParams(params);
	}
}
