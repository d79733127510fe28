/*
 * Shows one product's detail page inside MainActivity. onCreateView posts the goods request, and
 * its handler inflates the detail layout, fills the photos, name, store, price, stock, coupon and
 * promotion views, and then calls init. init fetches the spec list, the first reviews and the
 * description page, and binds the cart, buy, favourite and chat buttons. The default spec
 * selection then goes through setSpec, which sets the price, the stock and the cartprice that the
 * cart and buy requests send. Fields such as cartgsp, goods_count, cartprice, area_id,
 * store_status and the presale and F-code flags are shared between these asynchronous handlers and
 * the click listeners. The spec dialog, the address picker in getArea and the promotion row all
 * lead back into setSpec, and the share methods send the product's wap page to WeChat, QQ or
 * Weibo.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.activity.ConsulListActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.adapter.AlertDialogDetailsAdapter;
import com.galvoza.b2b2c2016.adapter.ViewPagerAdapter;
import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.dialog.GoodsEditDialog;
import com.galvoza.b2b2c2016.dialog.MyDialog;
import com.galvoza.b2b2c2016.layout.MyWebViewClient;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from getInstance, which puts goods_id into the arguments and sets the container
 * fragment that go_evaluate delegates to. onCreateView casts the host activity to MainActivity, so
 * the fragment has to be shown inside that activity.
 */
public class GoodsDetileFragment extends Fragment {

	private RelativeLayout addtocart;
	private RelativeLayout buyNow;
	private GoodsContainerFragment goodsContainerFragment;
	private RelativeLayout relativeLayout;
	private MainActivity mActivity;
	private Bundle bundle;
	private TextView textview;
	private SharedPreferences preferences;
	ViewPagerAdapter mViewPagerAdapter;
	private String goods_id;
	private View rootView;
	/**
	 * Comma-separated ids of the chosen spec values, one per spec in spec_list order, for example
	 * "12,30". init resets it to empty and fills it with the first value of every spec, and a spec
	 * dialog cancel may replace it. setSpec, addToCart, F_addToCart and easybuy send it as gsp.
	 */
	private String cartgsp;
	/**
	 * Unit price sent with the cart and buy requests. It stays 0 until setSpec's response or an
	 * accepted spec dialog selection sets it.
	 */
	private double cartprice;
	/**
	 * Holds the action the favourite button sends as type: "del" when the goods is already
	 * favorited and "add" otherwise. The goods response sets it, and favourite() flips it on codes
	 * 200 and 300.
	 */
	private String favourite_statue;
	/**
	 * Static, so it holds the first photo of whichever goods response was handled last, across all
	 * instances of this fragment.
	 */
	private static String goods_img;
	/**
	 * Photo URLs behind the pager and its counter; replaced by the spec dialog's image list when
	 * the chosen spec has images.
	 */
	private List<String> imglist;
	/**
	 * Both share fields are filled by the goods response and stay empty before it arrives; with an
	 * empty image URL the WeChat and Weibo shares fall back to the launcher icon.
	 */
	public String share_goods_name = "";
	public String share_goods_img = "";
	private Dialog dialog;
	/**
	 * namelist and idlist are parallel lists rebuilt from every area_load response: row i of the
	 * picker shows namelist entry i and stands for idlist entry i.
	 */
	private List<String> namelist;
	private List idlist;
	private TextView distributionTo;
	private Map map2 = new HashMap();
	private String area_id = "";
	/**
	 * Address path built by getArea, for example "P>C>D"; it is cleared when the picker starts
	 * again from the top level.
	 */
	private String deliverstr = "";
	/**
	 * Quantity sent with cart and buy requests; init resets it to 1 and an accepted spec dialog
	 * selection replaces it.
	 */
	private int goods_count = 1;
	/**
	 * Stock for the current spec and area, set by setSpec's response and handed to the combo page.
	 */
	private int count;
	/**
	 * Set to 1 when the goods status is "F码"; both the cart and buy listeners then go to
	 * F_addToCart instead of addToCart or easybuy.
	 */
	private int f_code = 0;
	private GoodsEditDialog goodsEditDialog;
	/**
	 * These flags are passed into every GoodsEditDialog. The presale and F-code branches of the
	 * goods response set isPromotions and isFcode; isLimit and limitNum are not changed anywhere
	 * in this class.
	 */
	private boolean isPromotions = false;
	private boolean isFcode = false;
	private boolean isLimit = false;
	private int limitNum = 0;
	private String user_id = "";
	/**
	 * Kept as the string "true" or "false". The buy listener shows a toast instead of buying
	 * unless it is "true", and only the presale branch of the goods response changes it from this
	 * default.
	 */
	private String advance_ding_pay = "true";
	/**
	 * Deposit amount for presale goods; when it is non-empty, setSpec shows it in place of the
	 * spec price.
	 */
	private String advance_ding = "";
	/**
	 * Five rows for the presale detail dialog. The array is allocated in onCreateView, and only
	 * the presale branch fills it, so for other goods all five entries stay null.
	 */
	private String[] invoiceString;
	/**
	 * Promotion label from the goods response; an empty or missing value hides the promotion row.
	 */
	private String status;
	// 地区码
	private String cityId = "";
	// 用来存储定位信息
	private String areaName = "";
	private String province = "";
	private String district = "";
	private String city = "";
	/**
	 * Built as province>city>district from preferences, for example "A>B>C"; it is shown when no
	 * current_city is cached.
	 */
	private String currentLocation = "";
	/**
	 * Defaults to "15" and is refreshed from the goods response. The cart and buy listeners act
	 * only while it equals "15"; any other value makes them toast store_status_info.
	 */
	private String store_status = "15";
	private String store_status_info = "";
	/**
	 * Carries the WeChat scene chosen in share_to_wechat across the image download, because MyTask
	 * is started with the image URL alone.
	 */
	int wxShareType = 0;
	/**
	 * Label inside the add-to-cart button; F-code goods relabel it.
	 */
	TextView add_to_car_text;

	/**
	 * goods_id travels in the arguments Bundle that onCreateView reads, while the container
	 * reference is a plain field set through setGoodsContainerFragment.
	 */
	public static GoodsDetileFragment getInstance(String goods_id,
			GoodsContainerFragment goodsContainerFragment) {
		GoodsDetileFragment detileFragment = new GoodsDetileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		detileFragment.setArguments(bundle);
		detileFragment.setGoodsContainerFragment(goodsContainerFragment);
		return detileFragment;
	}

	/**
	 * These three are static, so they hold the values from the goods response handled last and are
	 * shared by every instance. A huiLife_type or caiShen_type of "1" hides the add-to-cart
	 * button, and couponDouble is cash_coupon copied as a double.
	 */
	public static String huiLife_type;
	public static String caiShen_type;
	public static double couponDouble = 0;

	/**
	 * Inflates the outer layout and posts the goods request; the detail views live in a ViewStub
	 * that is inflated only when the response arrives. The progress dialog opened here is not
	 * closed on success in this method. It stays up until setSpec's response, reached through
	 * init's spec request, calls hideProcessDialog(0). The error listener closes it with
	 * hideProcessDialog(1).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_goods, container, false);
		mActivity = (MainActivity) getActivity();
		mActivity.showProcessDialog();
		bundle = getArguments();
		// Allocated before any response, so the presale dialog always finds an array of five, even
		// when no presale data has filled it.
		invoiceString = new String[5];
		goods_id = bundle.getString("goods_id");
		addtocart = (RelativeLayout) rootView.findViewById(R.id.add_to_car);
		buyNow = (RelativeLayout) rootView.findViewById(R.id.buy_now);
		/********************** 促销信息显示控件 ****************************/
		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_promotional_info);
		add_to_car_text = (TextView) rootView.findViewById(R.id.add_to_car_text);
		// 取出定位的信息
		preferences = mActivity.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		cityId = preferences.getString("cityId", "");
		areaName = preferences.getString("areaName", "");
		province = preferences.getString("province", "");
		district = preferences.getString("district", "");
		city = preferences.getString("city", "");
		currentLocation = province + ">" + city + ">" + district;
		preferences = mActivity.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		user_id = preferences.getString("user_id", "");
		String token = preferences.getString("token", "");
		Map paramap = new HashMap();
		paramap.put("id", goods_id);
		paramap.put("user_id", user_id);
		paramap.put("token", token);
		// cityName joins province and city with no separator, e.g. "A" and "B" give "AB", unlike
		// the ">"-joined display string.
		paramap.put("cityName", province + city);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/goods.htm",
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("rawtypes")
					@Override
					public void onResponse(JSONObject result) {
						try {
							// A missing store_status falls back to "15", which leaves the cart and
							// buy buttons working.
							store_status = result.has("store_status") ? result
									.get("store_status") + "" : "15";
							store_status_info = result
									.has("store_status_info") ? result
									.get("store_status_info") + "" : "";
							// 加载商品详情布局
							ViewStub viewStub = (ViewStub) rootView
									.findViewById(R.id.viewstub);
							// The stub is inflated before init is called, so any views init looks
							// up inside the stub layout exist by the time it runs. init starts its
							// requests before the promotion fields further down are parsed; their
							// handlers read isPromotions, isFcode and advance_ding when their
							// responses arrive.
							viewStub.inflate();
							init();
							// 配送至
							distributionTo = (TextView) rootView
									.findViewById(R.id.distributionTo);
							imglist = new ArrayList<String>();
							// 默认根据定位信息显示配送地址
							String positon = mActivity.getCache("current_city");
							// An empty cache falls back to the location from preferences. Further
							// down, this handler stores currentLocation under the same key, so a
							// district picked in getArea is displayed but not cached.
							if (positon.equals("")) {
								positon = currentLocation;
							}
							// With province, city and district all empty, the location (and the
							// value cached from it further down) is the bare ">>" joiner.
							if (positon.equals(">>")) {
								positon = "自动获取地址失败！请手动选择地址";
							}
							distributionTo.setText(positon);
							// 地址
							area_id = mActivity.getCache("area_id");
							// 遍历所有商品图片的路径
							JSONArray nameList = result
									.getJSONArray("goods_photos");
							int length = nameList.length();
							for (int i = 0; i < length; i++) {
								imglist.add(nameList.getString(i));
							}
							// With an empty goods_photos array, get(0) throws JSONException, the
							// catch at the end of this handler ends it, and none of the views
							// below are filled.
							goods_img = nameList.get(0).toString();
							share_goods_img = result.get("goods_photos_small")
									+ "";
							// 关联适配器
							ViewPager mViewPager = (ViewPager) rootView
									.findViewById(R.id.viewpager);
							mViewPagerAdapter = new ViewPagerAdapter(
									mActivity, imglist);
							mViewPager.setAdapter(mViewPagerAdapter);
							TextView viewPager_mark = (TextView) rootView
									.findViewById(R.id.viewpager_mark);
							// The counter is 1-based: onPageSelected receives the page index, so
							// the third of five photos, index 2, reads "3/5".
							viewPager_mark.setText("1" + "/" + imglist.size());
							// 控件绑定监听事件
							mViewPager
									.addOnPageChangeListener(new OnPageChangeListener() {
										@Override
										public void onPageSelected(int arg0) {
											viewPager_mark
													.setText(arg0 + 1 + "/"
															+ imglist.size());
										}

										@Override
										public void onPageScrolled(int arg0,
												float arg1, int arg2) {
										}

										@Override
										public void onPageScrollStateChanged(
												int arg0) {
										}
									});
							textview = (TextView) rootView
									.findViewById(R.id.goods_name);
							String goods_name = result.get("goods_name") + "";
							share_goods_name = result.get("goods_name") + "";
							// goods_name goes into the arguments Bundle, which go_chat receives;
							// the first photo is added to it further down.
							bundle.putString("goods_name", goods_name);
							// Goods type 0 hides the store panels and appends a coloured tag to
							// the name; every other type expects a store_info object.
							if (result.getInt("goods_type") == 0) {
								rootView.findViewById(R.id.layout_store_info)
										.setVisibility(View.GONE);
								rootView.findViewById(R.id.store).setVisibility(
										View.GONE);
								goods_name += "    ";
								// i and j bracket the tag. For the name "Tea", the four spaces
								// bring the length to 7, which is i, and the four-character tag "
								// 自营 " brings it to 11, which is j. INCLUSIVE_EXCLUSIVE spans then
								// cover indices 7 to 10.
								int i = goods_name.length();
								goods_name += " 自营 ";
								int j = goods_name.length();
								SpannableStringBuilder style = new SpannableStringBuilder(
										goods_name);
								style.setSpan(new BackgroundColorSpan(
										getResources().getColor(R.color.red)),
										i, j, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置指定位置背景颜色
								style.setSpan(new ForegroundColorSpan(Color.WHITE),
										i, j, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置指定位置字体的颜色
								// The second argument true makes 14 a dip size rather than pixels.
								style.setSpan(new AbsoluteSizeSpan(14, true), i,
										j, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置指定位置字体的大小
								textview.setText(style);
							} else {
								JSONObject store_info = result.getJSONObject("store_info");
								textview.setText(goods_name);
								rootView.findViewById(R.id.store).setVisibility(
										View.VISIBLE);
								// store_id is captured as a final local, so the store panel, the
								// enter-store button and the store icon below all open the same
								// store index.
								final String store_id = store_info.get("store_id")
										+ "";
								rootView.findViewById(R.id.layout_store_info)
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (FastDoubleClickTools
														.isClickAllowed()) {
													Bundle bundle = new Bundle();
													bundle.putString("store_id",
															store_id);
													mActivity.go_store_index(bundle);
												}
											}
										});
								rootView.findViewById(R.id.go_into_store)
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (FastDoubleClickTools
														.isClickAllowed()) {
													Bundle bundle = new Bundle();
													bundle.putString("store_id",
															store_id);
													mActivity.go_store_index(bundle);
												}
											}
										});
								rootView.findViewById(R.id.store)
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (FastDoubleClickTools
														.isClickAllowed()) {
													Bundle bundle = new Bundle();
													bundle.putString("store_id",
															store_id);
													mActivity.go_store_index(bundle);
												}
											}
										});
								// Passes the fragment's arguments Bundle, which by the time of a
								// tap holds goods_id, goods_name and photo.
								rootView.findViewById(R.id.contact_customer_service)
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (FastDoubleClickTools
														.isClickAllowed()) {
													mActivity.go_chat(bundle);
												}
											}
										});
								textview = (TextView) rootView
										.findViewById(R.id.store_name);
								textview.setText(store_info.get("store_name")
										+ "");
								SimpleDraweeView store_logo = (SimpleDraweeView) rootView
										.findViewById(R.id.store_logo);
								BaseActivity.displayImage(store_info.get("store_logo")+"", store_logo);
								textview = (TextView) rootView
										.findViewById(R.id.descriptionEvaluate);
								textview.setText(getString(R.string.descriptionEvaluate)
										+ store_info.get("description_evaluate"));
								textview = (TextView) rootView
										.findViewById(R.id.serviceEvaluate);
								textview.setText(getString(R.string.serviceEvaluate)
										+ store_info.get("service_evaluate"));
								textview = (TextView) rootView
										.findViewById(R.id.shipEvaluate);
								textview.setText(getString(R.string.shipEvaluate)
										+ store_info.get("ship_evaluate"));
								textview = (TextView) rootView
										.findViewById(R.id.store_allgoods);
								textview.setText(store_info.get("store_goods_count")
										+ "");
								textview = (TextView) rootView
										.findViewById(R.id.concerned_amount);
								textview.setText(store_info.get("store_concern_count")
										+ "");
								// Thresholds are strict comparisons: 4.0 picks heart_4, 4.1 picks
								// heart_5, and 1.0 or anything lower picks heart_1.
								double store_rate = Double.parseDouble(store_info.get(
										"store_rate").toString());
								ImageView imageview = (ImageView) rootView
										.findViewById(R.id.store_rate);
								if (store_rate > 4) {
									imageview.setImageDrawable(mActivity
											.getResources().getDrawable(
													R.mipmap.heart_5));
								} else if (store_rate > 3) {
									imageview.setImageDrawable(mActivity
											.getResources().getDrawable(
													R.mipmap.heart_4));
								} else if (store_rate > 2) {
									imageview.setImageDrawable(mActivity
											.getResources().getDrawable(
													R.mipmap.heart_3));
								} else if (store_rate > 1) {
									imageview.setImageDrawable(mActivity
											.getResources().getDrawable(
													R.mipmap.heart_2));
								} else {
									imageview.setImageDrawable(mActivity
											.getResources().getDrawable(
													R.mipmap.heart_1));
								}
							}
							textview = (TextView) rootView
									.findViewById(R.id.goods_ad_words);
							// The ad-words view is hidden when the key is absent rather than left
							// with its layout text.
							if (result.has("goods_ad_words")) {
								String goods_ad_words = result.get("goods_ad_words")
										+ "";
								textview.setText(goods_ad_words);
							} else {
								textview.setVisibility(View.GONE);
							}
							// 收藏状态显示
							ImageView imageview = (ImageView) rootView
									.findViewById(R.id.favourite_img);
							TextView favourite_word = (TextView) rootView
									.findViewById(R.id.favourite_word);
							// Boolean.parseBoolean is true only for "true" in any case; every
							// other value counts as not yet favorited.
							if (Boolean.parseBoolean(result.get("favorite")
									.toString())) { 
								favourite_statue = "del";
								imageview.setImageResource(R.mipmap.favourited);
								favourite_word.setText("已收藏");
							} else {
								favourite_statue = "add";
								imageview.setImageResource(R.mipmap.favourite);
								favourite_word.setText("收藏");
							}
                            // A goods_choice_type of 1 hides the layout_trans section; other
                            // values leave it as the layout sets it.
                            if(result.getInt("goods_choice_type")==1){
                            	rootView.findViewById(R.id.layout_trans).setVisibility(View.GONE);
                            }
							textview = (TextView) rootView
									.findViewById(R.id.current_Price);
							String price = result.get("goods_current_price")
									.toString();
							// This price holds until setSpec's response rewrites the same view for
							// the selected spec.
							textview.setText("¥" + mActivity.moneytodouble(price));
							 huiLife_type = result.getString("huiLife_type");
							 caiShen_type = result.getString("caiShen_type");
							// Either type equal to "1" hides the add-to-cart button, leaving only
							// the buy button.
							if ("1".equals(huiLife_type)) {
								addtocart.setVisibility(View.GONE);
							}
							if ("1".equals(caiShen_type)) {
								addtocart.setVisibility(View.GONE);
							}
							// 获取代金卷
							textview = (TextView) rootView
									.findViewById(R.id.coupon);
							// A coupon of 0 shows the no-coupon text; otherwise the label word
							// depends on whether huiLife_type is "1".
							counpon = result.getInt("cash_coupon");
							couponDouble = counpon ;
							if (counpon == 0) {
								textview.setText("无代金券");
							} else {
								if ("1".equals(huiLife_type)) {
									textview.setText("消费券：" + counpon);
								} else {
									textview.setText("代金券：" + counpon);
								}
							}
							textview = (TextView) rootView
									.findViewById(R.id.evaluation_people);
							textview.setText(result.get("evaluate_count") + "人评论");
							textview = (TextView) rootView
									.findViewById(R.id.evaluation_rate);
							textview.setText(result.get("goods_well_evaluate")
									+ "");
							int goods_inventory = result.getInt("goods_inventory");
							textview = (TextView) rootView
									.findViewById(R.id.inventory);
							// More than 20 shows the in-stock word, 1 to 20 shows the remaining
							// count (20 reads "还剩20件"), and 0 or less shows out of stock. setSpec
							// redraws this view with the same cut-offs for the selected spec.
							if (goods_inventory > 20) {
								textview.setText("现货");
							} else if (goods_inventory > 0) {
								textview.setText("还剩" + goods_inventory + "件");
							} else {
								textview.setText("无货");
							}
							textview = (TextView) rootView
									.findViewById(R.id.distributionFee);
							textview.setText(result.get("trans_information")
									+ "");
							textview = (TextView) rootView
									.findViewById(R.id.purchaseConsulting_layout);
							textview.setText(getString(R.string.purchaseConsulting)
									+ "(" + result.get("consult_count") + ")");
							textview = (TextView) rootView
									.findViewById(R.id.distributionTo);
							// Stores the preference-based location, not the displayed one, so the
							// next page opened reads the same value from the cache.
							mActivity.setCache("current_city", currentLocation);
							if (result.has("area_id")) {
								area_id = result.get("area_id") + "";
								mActivity.setCache("area_id", area_id);
							}
							// The first photo is added to the Bundle passed to go_chat and the
							// combo page.
							bundle.putString("photo", imglist.get(0));
							textview = (TextView) rootView.findViewById(R.id.youhui);
							status = (String) result.get("status");
							// A non-empty status shows the promotion row with its label and info;
							// an empty or missing status hides the row and makes it unclickable,
							// so setSpec's click listener on it never fires.
							if (status != null && !status.equals("")) {
								textview.setText(status);
								TextView activity_info = (TextView) rootView
										.findViewById(R.id.youhuiinfo);
								activity_info.setText(result.get("status_info")
										.toString());
								if (status.equals("团购")) {
									// 团购无额外处理
								} else if (status.equals("促销")) {
									// setActivityWord overwrites the info text set just above and,
									// for logged-in users, the current_Price view. setSpec writes
									// the same price view, so whichever of the two responses is
									// handled last stays on screen.
									setActivityWord();
								}else if (status.equals("F码")) {
									// With the buy button hidden, the relabeled cart button is the
									// way to buy, and its listener sends F-code goods to
									// F_addToCart.
									f_code = 1;
									add_to_car_text.setText("F码购买");
									buyNow.setVisibility(View.GONE);
									isFcode = true;
								} 
								else if (status.equals("组合")) {
									// 点击跳转搭配购界面
									rootView.findViewById(
											R.id.layout_promotional_info)
											.setClickable(true);
									rootView.findViewById(R.id.iv_marking)
											.setVisibility(View.VISIBLE);
									bundle.putString("goods_img", imglist.get(0));
								} else if (status.equals("预售")) {
									// Presale hides the cart button and relabels the buy button
									// for paying the deposit; the deposit, the pay window and the
									// five detail rows all come from this response.
									isPromotions = true;// 是否为预售标示
									addtocart.setVisibility(View.GONE);
									TextView buyNow = (TextView) rootView
											.findViewById(R.id.buyNow);
									buyNow.setText("立即付定金");
									rootView.findViewById(R.id.iv_marking)
											.setVisibility(View.VISIBLE);
									if (result.has("advance_ding")) {
										advance_ding = result.get("advance_ding")
												+ "";
									}
									// 如果付定金时间已过
									if (result.has("advance_ding_pay")) {
										// Any value other than the string "true" is stored as
										// "false", which makes the buy listener show a toast
										// instead of buying.
										if (result.get("advance_ding_pay")
												.toString().equals("true")) {
											advance_ding_pay = "true";
										} else {
											advance_ding_pay = "false";
										}
									}
									invoiceString[0] = advance_ding;// 定金价格
									invoiceString[1] = result.get("advance_wei")
											+ "";// 尾款价格
									invoiceString[2] = result.get("ding_pay_end")
											+ "";// 支付定金截至日期
									invoiceString[3] = result.get("wei_pay_end")
											+ "";// 支付尾款截至日期
									invoiceString[4] = result.get("ship_Date")
											+ "";// 发货时间
								}
							} else {
								rootView.findViewById(R.id.layout_promotional_info)
										.setClickable(false);
								rootView.findViewById(R.id.layout_promotional_info)
										.setVisibility(View.GONE);
							}
							// Opens ConsulListActivity with goods_id and the goods name as title;
							// if goods_name cannot be read, only the title is left out, since that
							// JSONException is caught around the single put.
							rootView.findViewById(
									R.id.purchaseConsulting_layout)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (FastDoubleClickTools
													.isClickAllowed()) {
												Intent intent = new Intent();
												try {
													intent.putExtra(
															"title",
															(String) result.get("goods_name"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												intent.putExtra("id", goods_id);
												intent.setClass(mActivity,
														ConsulListActivity.class);
												startActivity(intent);
											}
										}
									});
							rootView.findViewById(R.id.distributionTo)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (FastDoubleClickTools
													.isClickAllowed()) {
												// A null id makes getArea clear the address path and
												// start again at the top level.
												getArea(null);
											}
										}
									});
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, paramap);
		mRequestQueue.add(request);
		return rootView;
	}


	/**
	 * go_evaluate calls through this reference, so it has to be set before any review tap;
	 * getInstance sets it.
	 */
	public void setGoodsContainerFragment(
			GoodsContainerFragment goodsContainerFragment) {
		this.goodsContainerFragment = goodsContainerFragment;
	}

	/**
	 * Cash coupon amount from the goods response, kept as an int.
	 */
	private int counpon;

	/**
	 * Review taps are handed to the container fragment, which owns the full review view.
	 */
	private void go_evaluate() {
		goodsContainerFragment.go_evaluate();
	}

	/**
	 * spec_list from the goods_specs response, kept so that every rebuilt GoodsEditDialog gets the
	 * same spec data.
	 */
	JSONArray specsList;

	/**
	 * Called from the goods handler once the detail stub is inflated. It resets the selection to
	 * no specs and a count of 1, starts the spec and review requests, binds the page's buttons and
	 * loads the description web page. The spec handler builds the default cartgsp and calls
	 * setSpec, whose response closes the progress dialog opened in onCreateView.
	 */
	void init() {
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		cartgsp = "";
		goods_count = 1;
		Map paramap = new HashMap();
		paramap.put("id", goods_id);
		Request<JSONObject> request2 = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/goods_specs.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject specsobj) {
						try {
							String spec_str = "";
							specsList = specsobj.getJSONArray("spec_list");
							int specslength = specsList.length();
							// The default selection is the first value of each spec. With two
							// specs whose first values are Red (id 12) and XL (id 30), spec_str
							// becomes "Red  XL  1件" and cartgsp becomes "12,30"; an empty
							// spec_list leaves cartgsp empty.
							for (int i = 0; i < specslength; i++) {
								JSONObject oj1 = specsList.getJSONObject(i);
								oj1.getString("spec_key");
								JSONArray valueList = oj1
										.getJSONArray("spec_values");
								JSONObject myobj = valueList.getJSONObject(0);
								spec_str += myobj.getString("val") + "  ";
								if (i == 0) {
									cartgsp += myobj.getInt("id");
								} else {
									cartgsp += ("," + myobj.getInt("id"));
								}
							}
							spec_str += "1件";
							// 请求当前规格的价格和库存
							setSpec();
							textview = (TextView) rootView
									.findViewById(R.id.specification);
							textview.setText(spec_str);
							// The dialog is created with the current selection and flags; it is
							// rebuilt after every cancel so that reopening it starts from the last
							// accepted selection.
							goodsEditDialog = new GoodsEditDialog(mActivity,
									R.style.AlertDialogStyle, specsList,
									goods_id,
									cartgsp, goods_count + "", "0", area_id,
									isPromotions, isFcode, isLimit, limitNum,
									store_status, store_status_info);
							rootView.findViewById(R.id.layout_spec)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (FastDoubleClickTools
													.isClickAllowed()) {
												if (!goodsEditDialog
														.isShowing()||goodsEditDialog==null) {
													goodsEditDialog.show();
												}
												// The cancel listener is attached on every tap of
												// the spec row, and it is the only place where the
												// dialog's choice is read back into this fragment.
												goodsEditDialog
														.setOnCancelListener(new OnCancelListener() {
															@Override
															public void onCancel(
																	DialogInterface dialogInterface) {
																// A selection is taken over only when the dialog has
																// a non-blank count of at least 1 and a non-zero
																// price. Otherwise the fields keep their old values,
																// though the dialog is still rebuilt and setSpec
																// still runs below.
																if (!goodsEditDialog
																		.getCount()
																		.toString()
																		.trim()
																		.equals("")
																		&& goodsEditDialog
																				.getPrice() != 0
																		&& Integer
																				.valueOf(
																						goodsEditDialog
																								.getCount())
																				.intValue() >= 1) {
																	TextView textView = (TextView) rootView
																			.findViewById(R.id.specification);
																	TextView textview2 = (TextView) rootView
																			.findViewById(R.id.current_Price);
																	cartgsp = goodsEditDialog
																			.getGsp();
																	goods_count = Integer
																			.parseInt(goodsEditDialog
																					.getCount());
																	cartprice = goodsEditDialog
																			.getPrice();
																	textView.setText(goodsEditDialog
																			.getInfo());
																	// Shows the dialog's price at once; setSpec's
																	// response, requested below, rewrites this view with
																	// the server's price for the same selection.
																	textview2.setText("¥ "
																			+ mActivity.moneytodouble(cartprice
																					+ ""));
																	// 换取弹窗内对应的商品图
																	if (goodsEditDialog
																			.getImgList()
																			.size() != 0) {
																		imglist
																				.clear();
																		imglist = GoodsDetileFragment.this.goodsEditDialog
																				.getImgList();
																		ViewPager mViewPager = (ViewPager) rootView
																				.findViewById(R.id.viewpager);
																		mViewPagerAdapter = new ViewPagerAdapter(
																				mActivity,
																				imglist);
																		mViewPager
																				.setAdapter(mViewPagerAdapter);
																		TextView viewPager_mark = (TextView) rootView
																				.findViewById(R.id.viewpager_mark);
																		viewPager_mark
																				.setText("1"
																						+ "/"
																						+ imglist
																								.size());
																		mViewPager
																				.addOnPageChangeListener(new OnPageChangeListener() {
																					@Override
																					public void onPageSelected(
																							int arg0) {
																						viewPager_mark
																								.setText(arg0 + 1
																										+ "/"
																										+ imglist
																												.size());
																					}

																					@Override
																					public void onPageScrolled(
																							int arg0,
																							float arg1,
																							int arg2) {
																					}

																					@Override
																					public void onPageScrollStateChanged(
																							int arg0) {
																					}
																				});
																	}
																}
																// The new dialog gets the accepted cartgsp and
																// goods_count, so the next tap opens it on the same
																// choice.
																goodsEditDialog = new GoodsEditDialog(
																		mActivity,
																		R.style.AlertDialogStyle,
																		specsList,
																		goods_id,
																		cartgsp,
																		goods_count
																				+ "",
																		"0",
																		area_id,
																		isPromotions,
																		isFcode,
																		isLimit,
																		limitNum,
																		store_status,
																		store_status_info);
																// Re-requests price and stock for the possibly
																// changed selection, which also resets cartprice
																// from the server.
																setSpec();
															}
														});
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, paramap);
		mRequestQueue.add(request2);
		// 异步加载商品评论
		Map map = new HashMap();
		map.put("id", goods_id);
		map.put("beginCount", 0);
		map.put("selectCount", 3);
		Request<JSONObject> request3 = new NormalPostRequest(mActivity,
				CommonUtil.getAddress(mActivity) + "/app/goods_evaluate.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							LinearLayout layout_evaluate = (LinearLayout) rootView
									.findViewById(R.id.layout_evaluate);
							// ret is compared as the string "true", so the preview rows and the
							// three click targets below are set up only in that case.
							if (response.getString("ret").equals("true")) {
								JSONArray evaList = response
										.getJSONArray("eva_list");
								for (int i = 0; i < evaList.length(); i++) {
									JSONObject jsonObject = evaList
											.getJSONObject(i);
									View view = View
											.inflate(
													mActivity,
													R.layout.item_goods_evaluate_simple,
													null);
									SimpleDraweeView img = (SimpleDraweeView) view
											.findViewById(R.id.iv_item_evaluate_user_img);
									BaseActivity.displayImage(jsonObject.get("user_img")+"", img);
									TextView textView = (TextView) view
											.findViewById(R.id.tv_item_evaluate_user);
									// A missing user key shows an empty name instead of throwing.
									textView.setText(jsonObject.has("user") ? ""
											+ jsonObject.get("user") : "");
									TextView textView1 = (TextView) view
											.findViewById(R.id.tv_item_evaluate_time);
									textView1.setText(jsonObject.get("addTime")
											+ "");
									TextView textView2 = (TextView) view
											.findViewById(R.id.tv_item_evaluate_content);
									// An empty review text is replaced by a placeholder line.
									if (jsonObject.getString("content").equals(
											"")) {
										textView2.setText("这个人很懒，什么也没留下！");
									} else {
										textView2.setText(jsonObject
												.getString("content"));
									}
									layout_evaluate.addView(view);
								}
								rootView.findViewById(R.id.evaluate_tag)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														if (FastDoubleClickTools
																.isClickAllowed()) {
															go_evaluate();
														}
													}
												});
								rootView.findViewById(R.id.layout_evaluate)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														if (FastDoubleClickTools
																.isClickAllowed()) {
															go_evaluate();
														}
													}
												});
								rootView.findViewById(R.id.evaluate_withimg)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														if (FastDoubleClickTools
																.isClickAllowed()) {
															go_evaluate();
														}
													}
												});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// A failed review request leaves the preview empty and the review targets
					// unbound, and does not touch the progress dialog.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);
		mRequestQueue.add(request3);
		// Sets the photo area's height to the screen width, which makes the gallery square.
		rootView.findViewById(R.id.layout_goods_imgs)
				.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, mActivity
										.getScreenWidth()));
		// 收藏或取消收藏商品
		rootView.findViewById(R.id.favourite).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClickTools.isClickAllowed()) {
							// Favouriting needs a logged-in user; otherwise the tap opens login
							// instead.
							if (mActivity.islogin()) {
								favourite();
							} else {
								mActivity.go_login();
							}
						}
					}
				});
		// 如果判断店铺不再正常营业中
		addtocart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Store status is checked before the double-click guard. Guests can add to the
				// cart: addToCart and F_addToCart keep their cart ids in preferences.
				if (store_status.equals("15")) {
					if (FastDoubleClickTools.isClickAllowed()) {
						if (f_code == 1) {
							F_addToCart(v);
						} else {
							addToCart();// 无论登不登录都执行添加购物车操作
						}
					}
				}else {
					Toast.makeText(mActivity, store_status_info, Toast.LENGTH_SHORT).show();
				}
			}
		});
		buyNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: double-click guard, store status, the deposit window
				// flag, and then the F-code or normal path; easybuy itself sends guests to login.
				if (FastDoubleClickTools.isClickAllowed()) {
					if (store_status.equals("15")) {
						if (advance_ding_pay.equals("true")) {
							if (f_code == 1) {
								F_addToCart(v);
							} else {
								easybuy();
							}
						} else {
							Toast.makeText(mActivity, "已超过付定金时间！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mActivity, store_status_info, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		rootView.findViewById(R.id.chat).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClickTools.isClickAllowed()) {
							mActivity.go_chat(bundle);
						}
					}
				});
		// The description is a server page loaded with goods_id and user_id as query parameters,
		// with zoom support turned on.
		WebView webview = (WebView) rootView.findViewById(R.id.webDetail);
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setSupportZoom(true);
		webview.loadUrl(CommonUtil.getAddress(getActivity())
				+ "/app/goods_introduce.htm?id=" + goods_id + "&user_id="
				+ user_id);
	}

	/**
	 * Asks for the F code in a dialog and posts it, with the current selection and price, to
	 * add_f_code_goods_cart; nothing is sent unless f_code is 1. The view is used only to hide the
	 * keyboard afterwards. A true ret shows the go-to-cart or keep-shopping choice, and a false
	 * ret toasts that the code is wrong or used.
	 */
	protected void F_addToCart(final View view) {
		if (f_code == 1) {
			final EditText f_et = new EditText(mActivity);
			new AlertDialog.Builder(mActivity).setTitle("请输入F码").setView(f_et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (FastDoubleClickTools.isClickAllowed()) {
								final String f_string = f_et.getText()
										.toString();
								Map paramap = new HashMap();
								SharedPreferences preferences = mActivity
										.getSharedPreferences("user",
												Activity.MODE_PRIVATE);
								// User, token and guest cart ids are read at the moment of the
								// tap, so a login in between is picked up.
								final String user_id = preferences.getString(
										"user_id", "");
								String token = preferences.getString("token",
										"");
								String cart_mobile_ids = preferences.getString("cart_mobile_ids", "");
								paramap.put("user_id", user_id);
								paramap.put("token", token);
								paramap.put("cart_mobile_ids", cart_mobile_ids);
								paramap.put("goods_id", goods_id);
								paramap.put("count", goods_count + "");
								paramap.put("price", cartprice + "");
								paramap.put("gsp", cartgsp);
								paramap.put("f_code", f_string);
								RequestQueue mRequestQueue = MySingleRequestQueue
										.getInstance(mActivity)
										.getRequestQueue();
								Request<JSONObject> request = new NormalPostRequest(
										mActivity, mActivity.getAddress()
												+ "/app/add_f_code_goods_cart.htm",
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject result) {
												try {
													if (result.getBoolean("ret")) {
														//当非登录时保存游客所添加的购物车商品id
														if ("".equals(user_id)) {
															String cart_mobile_id=result.getString("cart_mobile_id");
															if(!cart_mobile_id.equals("")){
																Editor editor = preferences
																		.edit();
																editor.putString(
																		"cart_mobile_ids", cart_mobile_ids + cart_mobile_id + ",");
																editor.commit();
															}
														}
														AlertDialog.Builder builder = new AlertDialog.Builder(
																mActivity)
																.setTitle(
																		"添加成功！")
																.setMessage(
																		"商品已成功加入购物车")
																.setPositiveButton(
																		"去购物车",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				if (FastDoubleClickTools
																						.isClickAllowed()) {
																					dialog
																							.dismiss();
																					mActivity
																							.go_cart();
																					mActivity
																							.hide_keyboard(view);
																				}
																			}
																		})
																.setNegativeButton(
																		"再逛逛",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				if (FastDoubleClickTools
																						.isClickAllowed()) {
																					dialog
																							.dismiss();
																					mActivity
																							.hide_keyboard(view);
																				}
																			}
																		});
														builder.create().show();
													} else {
														Toast
																.makeText(
																		mActivity,
																		"F码错误或已被使用",
																		Toast.LENGTH_SHORT)
																.show();
														mActivity
																.hide_keyboard(view);
													}
												} catch (Exception e) {
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												mActivity.hideProcessDialog(1);
											}
										}, paramap);
								mRequestQueue.add(request);
							}
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Posts the current selection, price and area to add_goods_cart without requiring login. Codes
	 * 0, 1 and 2 count as success and show the go-to-cart choice; -3, -1 and -2 each toast their
	 * own message, and any other code shows nothing.
	 */
	protected void addToCart() {
		Map paramap = new HashMap();
		final SharedPreferences preferences = mActivity.getSharedPreferences(
				"user", Activity.MODE_PRIVATE);
		final String user_id = preferences.getString("user_id", "");
		String token = preferences.getString("token", "");
		final String cart_mobile_ids = preferences.getString("cart_mobile_ids", "");
		paramap.put("user_id", user_id);
		paramap.put("token", token);
		paramap.put("cart_mobile_ids", cart_mobile_ids);
		paramap.put("goods_id", goods_id);
		paramap.put("count", "" + goods_count);
		paramap.put("price", "" + cartprice);
		paramap.put("gsp", cartgsp);
		paramap.put("area_id", area_id);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/add_goods_cart.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							int code = result.getInt("code");
							if (code == 0 || code == 1 || code == 2) {
								//当非登录时保存游客所添加的购物车商品id
								if("".equals(user_id)){
								// This endpoint returns the guest id under cart_id, whereas the
								// F-code endpoint uses cart_mobile_id; both end up in the same
								// preference list.
								String cart_mobile_id=result.getString("cart_id");
								if(!cart_mobile_id.equals("")){
								Editor editor=preferences.edit();
								editor.putString("cart_mobile_ids",cart_mobile_ids+cart_mobile_id+",");
								editor.commit();
								}
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity)
										.setTitle("添加成功！")
										.setMessage("商品已成功加入购物车")
										.setPositiveButton(
												"去购物车",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (FastDoubleClickTools
																.isClickAllowed()) {
															dialog.dismiss();
															mActivity.go_cart();
														}
													}
												})
										.setNegativeButton(
												"再逛逛",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (FastDoubleClickTools
																.isClickAllowed()) {
															dialog.dismiss();
														}
													}
												});
								builder.create().show();
							}
							if (code == -3) {
								Toast.makeText(mActivity, "库存不足", Toast.LENGTH_SHORT).show();
							}
							if (code == -1) {
								Toast.makeText(mActivity, "添加失败", Toast.LENGTH_SHORT).show();
							}
							if (code == -2) {
								Toast.makeText(mActivity, "商品已下架", Toast.LENGTH_SHORT).show();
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
				}, paramap);
		mRequestQueue.add(request);
	}

	/**
	 * 如果是促销商品，根据用户类型显示等级的促销信息
	 */
	private void setActivityWord() {
		final TextView activity = (TextView) rootView
				.findViewById(R.id.youhuiinfo);
		Map paramap = new HashMap();
		SharedPreferences preferences = mActivity.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		String user_id = preferences.getString("user_id", "");
		String token = preferences.getString("token", "");
		// Guests get a text asking them to log in and no request is sent; logged-in users get
		// their level name, rate and activity price from the server.
		if ("".equals(user_id)) {
			activity.setText("当前商品为促销商品，用户登录后方可享受促销价格！");
		} else {
			paramap.put("goods_id", goods_id);
			paramap.put("user_id", user_id);
			paramap.put("token", token);
			RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
					mActivity).getRequestQueue();
			Request<JSONObject> request = new NormalPostRequest(mActivity,
					mActivity.getAddress() + "/app/query_goodsActivity_price.htm",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							try {
								// act_rate is printed as the double that getDouble returns, so a
								// rate of 9 reads "9.0".
								activity.setText("您当前为" + result.getString("level_name")
										+ "，享受商城价格" + result.getDouble("act_rate")
										+ "折的优惠");
								textview = (TextView) rootView
										.findViewById(R.id.current_Price);
								// The activity price replaces the current_Price text, but
								// cartprice is left as setSpec sets it.
								String price = result.getDouble("act_price") + "";
								textview.setText("¥" + mActivity.moneytodouble(price));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mActivity.hideProcessDialog(1);
						}
					}, paramap);
			mRequestQueue.add(request);
		}
	}

	/**
	 * 收藏商品功能
	 */
	private void favourite() {
		Map paramap = new HashMap();
		SharedPreferences preferences = mActivity.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		String user_id = preferences.getString("user_id", "");
		String token = preferences.getString("token", "");
		paramap.put("goods_id", goods_id);
		paramap.put("user_id", user_id);
		paramap.put("token", token);
		paramap.put("type", favourite_statue);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/goods_favorite_save.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							int resultint = result.getInt("code");
							// 将imageview 初始化
							ImageView imageview = (ImageView) rootView
									.findViewById(R.id.favourite_img);
							// Codes 200 and 300 flip the icon, the word and the next action. The
							// other listed codes only show a toast, so code 100 reports success
							// without changing the icon.
							if (resultint == 200) {
								favourite_statue = "del";
								textview = (TextView) rootView
										.findViewById(R.id.favourite_word);
								textview.setText("已收藏");
								imageview.setImageResource(R.mipmap.favourited);
							}
							if (resultint == 300) {
								favourite_statue = "add";
								textview = (TextView) rootView
										.findViewById(R.id.favourite_word);
								textview.setText("收藏");
								imageview.setImageResource(R.mipmap.favourite);
							}
							if (resultint == 100) {
								Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
							}
							if (resultint == -500) {
								Toast.makeText(mActivity, "请求错误", Toast.LENGTH_SHORT).show();
							}
							if (resultint == -400) {
								Toast.makeText(mActivity, "用户信息错误", Toast.LENGTH_SHORT).show();
							}
							if (resultint == -300) {
								Toast.makeText(mActivity, "已经收藏过该商品", Toast.LENGTH_SHORT).show();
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
				}, paramap);
		mRequestQueue.add(request);
	}

	/**
	 * 地址选择
	 */
	void getArea(final String id) {
		mActivity.showProcessDialog();
		final Map paraMap = new HashMap();
		if (id != null) {
			paraMap.put("id", id);
		} else {
			// A non-null id keeps the path built so far, because it is the next level of the same
			// walk.
			deliverstr = "";//清空>
		}
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/area_load.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// 接受到行政地区列表
							JSONArray nameList = result
									.getJSONArray("area_list");
							int length = nameList.length();

							namelist = new ArrayList();
							idlist = new ArrayList();
							// 分离list中的name
							for (int i = 0; i < length; i++) {
								JSONObject oj1 = nameList.getJSONObject(i);
								namelist.add(oj1.getString("name"));
								idlist.add(oj1.getInt("id"));
							}
							// 创建字符数组来装填
							final String[] city_name = new String[namelist
									.size()];
							for (int i = 0, j = namelist.size(); i < j; i++) {
								city_name[i] = namelist.get(i);
							}
							//生成弹窗，点击行政区域列表
							dialog = MyDialog.showAlert(mActivity, "配送至",
									city_name,
									new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adapterView,
												View view, int i, long l) {
											dialog.dismiss();
											if (FastDoubleClickTools
													.isClickAllowed()) {
												// split drops trailing empty strings, so the path
												// counts finished levels: "" and "P>" split to
												// length 1 and "P>C>" to 2. Picking P and then C
												// gives "P>C>", each pick requesting the next level.
												// At length 2 the next pick D is appended without a
												// separator, giving "P>C>D", and D's name is sent
												// for the freight lookup.
												if (deliverstr.split(">").length ==2) {
													deliverstr += city_name[i];
													getTransFee(city_name[i]);
												} else {
													deliverstr += city_name[i]+ ">";
												}
												// At three parts the picked district's id becomes
												// area_id, is cached and is sent by setSpec for
												// price and stock in that area; a shorter path opens
												// the next level with the picked id.
												if (deliverstr.split(">").length == 3) {
													distributionTo
															.setText(deliverstr);
													area_id = idlist.get(i).toString();
													mActivity.setCache("area_id", area_id);
													setSpec();
												} else {
													getArea(idlist.get(i).toString());
												}
											}
										}
									});
							// The progress dialog is closed before the picker shows; on the final
							// pick setSpec's response closes the dialog that the last getArea call
							// opened.
							mActivity.hideProcessDialog(0);
							dialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, paraMap);
		mRequestQueue.add(request);
	}

	/**
	 * Looks up freight for the picked district by its name, not its id, and writes the server's
	 * text into the freight view.
	 */
	public void getTransFee(String area_name) {
		Map para = new HashMap();
		para.put("goods_id", goods_id);
		para.put("current_city", area_name);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/goods_trans_fee.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							textview = (TextView) rootView
									.findViewById(R.id.distributionFee);
							textview.setText(result.getString("trans_information")
									+ "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, para);
		mRequestQueue.add(request);
	}

	/**
	 * Buying now adds the current selection through the same add_goods_cart endpoint as addToCart,
	 * then hands the returned cart_id to go_cart2. Unlike addToCart it requires login and keeps no
	 * guest cart ids; codes -3, -1 and -2 toast the same messages.
	 */
	public void easybuy() {
		if (mActivity.islogin()) {
			Map paramap = new HashMap();
			SharedPreferences preferences = mActivity.getSharedPreferences(
					"user", Activity.MODE_PRIVATE);
			String user_id = preferences.getString("user_id", "");
			String token = preferences.getString("token", "");
			String cart_mobile_ids = preferences.getString("cart_mobile_ids", "");
			paramap.put("user_id", user_id);
			paramap.put("token", token);
			paramap.put("cart_mobile_ids", cart_mobile_ids);
			paramap.put("goods_id", goods_id);
			paramap.put("count", "" + goods_count);
			paramap.put("price", "" + cartprice);
			paramap.put("gsp", cartgsp);
			paramap.put("area_id", area_id);
			RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(
					mActivity).getRequestQueue();
			Request<JSONObject> request = new NormalPostRequest(mActivity,
					mActivity.getAddress() + "/app/add_goods_cart.htm",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							try {
								int code = result.getInt("code");
								if (code == 0 || code == 1 || code == 2) {
									String cart_mobile_id = result
											.getString("cart_id");
									mActivity.go_cart2(cart_mobile_id);
								}
								if (code == -3) {
									Toast.makeText(mActivity, "库存不足", Toast.LENGTH_SHORT)
											.show();
								}
								if (code == -1) {
									Toast.makeText(mActivity, "添加失败", Toast.LENGTH_SHORT)
											.show();
								}
								if (code == -2) {
									Toast.makeText(mActivity, "商品已下架", Toast.LENGTH_SHORT)
											.show();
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
					}, paramap);
			mRequestQueue.add(request);
		} else {
			mActivity.go_login();
		}
	}

	/**
	 * Requests price and stock for the current spec ids and area. It runs after the default
	 * selection, after each spec dialog cancel and after an area pick. Its success handler closes
	 * the progress dialog even when parsing fails, because hideProcessDialog(0) comes after the
	 * catch.
	 */
	private void setSpec() {
		// Starts from the activity's parameter map and adds id, gsp and area_id to it.
		Map paramap = mActivity.getParaMap();
		paramap.put("id", goods_id);
		if (cartgsp != "") {
			paramap.put("gsp", cartgsp);
		}
		paramap.put("area_id", area_id);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity,
				mActivity.getAddress() + "/app/load_goods_gsp.htm",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							// 库存
							count = result.getInt("count");
							double price = result.getDouble("price");
							Double act_price = result.getDouble("act_price");
							TextView textview = (TextView) rootView
									.findViewById(R.id.current_Price);
							textview.setText("￥"
									+ mActivity.moneytodouble(price + ""));
							// This first price write is overwritten by the block further down
							// with the same rules. The later block is the one that stays on
							// screen.
							if (act_price > 0) {
								if (advance_ding.equals("")) {
									textview.setText("￥" + act_price);
								} else {
									textview.setText("￥" + advance_ding
											+ ".0");
								}
							} else {
								if (!advance_ding.equals("")) {
									textview.setText("￥" + advance_ding
											+ ".0");
								}
							}
							textview = (TextView) rootView
									.findViewById(R.id.inventory);
							// Stock above zero enables both buttons and gives them their colours;
							// zero or less greys them out and makes them unclickable, using the
							// same stock cut-offs as the goods handler.
							if (count > 0) {
								if (count > 20) {
									textview.setText("现货");
								} else {
									textview.setText("还剩" + count + "件");
								}
								addtocart.setClickable(true);
								addtocart
										.setBackgroundResource(R.color.light_yellow);
								buyNow.setClickable(true);
								buyNow.setBackgroundResource(R.color.red);
							} else {
								textview.setText("无货");
								addtocart.setClickable(false);
								addtocart
										.setBackgroundResource(R.color.dark_gray);
								buyNow.setClickable(false);
								buyNow.setBackgroundResource(R.color.dark_gray);
							}
							// goods_count and cartgsp stay as the dialog or init set them. Only
							// cartprice takes its value from this response.
							// cartprice is what the cart and buy requests send. It is the plain
							// price unless an activity price is active and no deposit is set, in
							// which case the block below replaces it.
							cartprice = result.getDouble("price");
							textview = (TextView) rootView
									.findViewById(R.id.current_Price);
							textview.setText("￥"
									+ mActivity
											.moneytodouble(cartprice + ""));
							// 如果有活动价格
							if (act_price > 0) {
								if (advance_ding.equals("")) {
									textview.setText("￥"
											+ mActivity.moneytodouble(act_price
													+ ""));
									cartprice = act_price;
								} else {
									textview.setText("￥"
											+ mActivity
													.moneytodouble(advance_ding));
								}
							} else {
								if (!advance_ding.equals("")) {
									textview.setText("￥"
											+ mActivity
													.moneytodouble(advance_ding));
								}
							}
							TextView view = (TextView) rootView
									.findViewById(R.id.inventory);
							// The promotion row's listener is bound again on each response; it
							// decides by the youhui label text, so one listener serves both combo
							// and presale goods.
							rootView.findViewById(
									R.id.layout_promotional_info)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											TextView youhui = (TextView) rootView
													.findViewById(R.id.youhui);
											if (youhui.getText().equals("组合")) {
												if (FastDoubleClickTools
														.isClickAllowed()) {
													// The combo page receives the fragment's arguments
													// Bundle, now holding the current cartprice, stock
													// and store status next to goods_id, name and
													// photos.
													bundle.putDouble(
															"goods_price",
															cartprice);
													bundle
															.putString("count",
																	count
																			+ "");
													bundle
															.putString("store_status",
																	store_status
																			+ "");
													bundle.putString("store_status_info", store_status_info+"");
													mActivity.go_goods_combine(bundle);
												}
											}
											if (youhui.getText().equals("预售")) {
												if (FastDoubleClickTools.isClickAllowed()) {
												    final  Dialog dlg = new Dialog(mActivity,R.style.my_dialog);
												    LinearLayout layout=(LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_layout_show, null);
												     TextView textView=(TextView)layout.findViewById(R.id.title_show);
												     textView.setText("预售详情");
												     textView.setTextColor(getResources().getColor(R.color.black));
												    layout.findViewById(R.id.layout_button_show).setVisibility(View.VISIBLE);
												    layout.findViewById(R.id.layout_message_show).setVisibility(View.GONE);
												   ListView  list=(ListView)layout.findViewById(R.id.layout_listview_show);
												   list.setVisibility(View.VISIBLE);
												    // The five invoiceString rows set by the presale
												    // branch become the list in the dialog.
												    AlertDialogDetailsAdapter adapter=new AlertDialogDetailsAdapter(mActivity,invoiceString);
												    list.setAdapter(adapter);
													dlg.setCanceledOnTouchOutside(true);
													dlg.setContentView(layout);
													dlg.show();
													Button button_confirm=(Button)layout.findViewById(R.id.button_confirm_show);
													View v_line=layout.findViewById(R.id.v_line);
													Button button_cancel=(Button)layout.findViewById(R.id.button_cancel_show);
													button_confirm.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
														  dlg.dismiss();
														}
													});
													//更改事件的布局参数
													LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
														 LinearLayout.LayoutParams.MATCH_PARENT,
														 LinearLayout.LayoutParams.MATCH_PARENT);
													// Only the confirm button is kept, with its height
													// set to 40dp converted to pixels; the line and the
													// cancel button are hidden.
													layoutParams.height=BaseActivity.dp2px(mActivity, 40);
													//从新赋值
													button_confirm.setLayoutParams(layoutParams);
													v_line.setVisibility(View.GONE);
													button_cancel.setVisibility(View.GONE);
												}
											}
										}
									});

						} catch (JSONException e) {
							e.printStackTrace();
						}
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mActivity.hideProcessDialog(1);
					}
				}, paramap);
		mRequestQueue.add(request);
	}
	// ********************************************分享******************************************************************
	public void share_to_wechat(int type) {
		if (mActivity.mwxapi == null) {
			mActivity.mwxapi = WXAPIFactory.createWXAPI(mActivity,
					Constants.WECHAT_API_KEY);
		}
		if (!mActivity.mwxapi.isWXAppInstalled()) {
			Toast.makeText(mActivity, "您还未安装微信客户端,无法进行分享",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// With an image URL the thumbnail is downloaded first, and share_wx runs when MyTask
		// finishes; otherwise the launcher icon is shared at once.
		if (share_goods_img != null && !share_goods_img.equals("")) {
			wxShareType = type;
			new MyTask().execute(share_goods_img);
		} else {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			share_wx(thumb, null, type);
		}
	}

	/**
	 * Downloads the share image off the main thread; onPostExecute runs on the main thread and
	 * passes the bytes, or null after a failure, to share_wx with the scene stored in wxShareType.
	 */
	class MyTask extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String... strings) {
			return getImageFromURL(strings[0]);
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			share_wx(null, bytes, wxShareType);
			super.onPostExecute(bytes);
		}
	}

	/**
	 * Returns the response body of a GET, or null when the URL is malformed, the connection fails
	 * or the status is not 200; the stream and the connection are closed in every case.
	 */
	public byte[] getImageFromURL(String urlPath) {
		byte[] data = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// Only the connect step has a 6-second limit; no read timeout is set.
			conn.setConnectTimeout(6000); // 连接超时 6 秒
			is = conn.getInputStream();
			if (conn.getResponseCode() == 200) {
				data = readInputStream(is);
			} else {
				data = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, so 2500 bytes arrive as 1024,
	 * 1024 and 452. An IOException mid-read returns what was read so far. The stream passed in is
	 * closed here.
	 */
	public byte[] readInputStream(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		try {
			while ((length = is.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] data = baos.toByteArray();
		try {
			is.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Takes either a bitmap or ready bytes as the thumbnail: bytes are used as-is, and a bitmap is
	 * compressed to PNG. When both are null, as after a failed download, thumbData stays null. The
	 * shared link is the product's wap page.
	 */
	private void share_wx(Bitmap thumb, byte[] bytes, int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = CommonUtil.getAddress(mActivity)
				+ "/wap/goods.htm?id=" + goods_id;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share_goods_name;
		msg.description = getString(R.string.share_tip);
		if (thumb == null) {
			msg.thumbData = bytes;
		} else if (bytes == null) {
			msg.thumbData = bmpToByteArray(thumb, false);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Scene 0 is a chat session; every other type goes to the timeline.
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		mActivity.mwxapi.sendReq(req);
	}

	/**
	 * Tags a request with its type followed by the current time in milliseconds, so successive
	 * requests get different transaction strings.
	 */
	public static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * PNG is lossless, so the quality argument 100 has no effect; needRecycle frees the bitmap
	 * after compressing, and share_wx passes false.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Creates the Tencent instance on first use. type 0 sends cflag 2 and any other type sends 1;
	 * the image goes as a URL, so nothing is downloaded here, and MainActivity receives the
	 * callbacks.
	 */
	public void qq_share(int type) {
		if (mActivity.mTencent == null) {
			mActivity.mTencent = Tencent.createInstance(Constants.QQ_API_KEY,
					mActivity.getApplicationContext());
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", share_goods_name);
		params.putString("summary",getString(R.string.share_tip));
		params.putString("targetUrl", CommonUtil
				.getAddress(mActivity)
				+ "/wap/goods.htm?id="
				+ goods_id);
		params.putString("imageUrl", share_goods_img);
		params.putString("appName", getString(R.string.app_name));
		if (type == 0) {
			params.putInt("cflag", 2);
		} else {
			params.putInt("cflag", 1);
		}
		mActivity.mTencent.shareToQQ(mActivity, params, mActivity);
	}

	public void sina_share() {
		if (!mActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(mActivity, "您还未安装新浪微博客户端,无法进行分享",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (share_goods_img != null && !share_goods_img.equals("")) {
				ImageRequest imageRequest = ImageRequestBuilder
						.newBuilderWithSource(Uri.parse(share_goods_img))
						.setProgressiveRenderingEnabled(true).build();
				ImagePipeline imagePipeline = Fresco.getImagePipeline();
				DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
						.fetchDecodedImage(imageRequest, mActivity);
				// share_wb is called inside the callback, because the pipeline owns the bitmap and
				// it is valid only there. A failed fetch shares the launcher icon, as with no image.
				dataSource
						.subscribe(
								new BaseBitmapDataSubscriber() {
									@Override
									public void onNewResultImpl(
											@Nullable Bitmap bitmap) {
										share_wb(bitmap);
									}

									@Override
									public void onFailureImpl(
											DataSource dataSource) {
										share_wb(BitmapFactory.decodeResource(mActivity.getResources(),
												R.mipmap.ic_launcher));
									}
								}, CallerThreadExecutor.getInstance());
		} else {
			// Without an image URL the launcher icon is shared, the same image as after a failed
			// fetch.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			share_wb(thumb);
		}
	}

	/**
	 * The same bitmap is used for the image and for the webpage thumbnail, with the share tip as
	 * text and the product's wap page as the link.
	 */
	public void share_wb(Bitmap bitmap) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = getString(R.string.share_tip);
		weiboMessage.textObject = textObject;
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each shared webpage object, and the transaction is the current
		// time in milliseconds.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = share_goods_name + "@"
				+ getString(R.string.app_name);
		mediaObject.description = getString(R.string.share_tip);
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = CommonUtil
				.getAddress(mActivity)
				+ "/wap/goods.htm?id="
				+ goods_id;
		mediaObject.defaultText = getString(R.string.share_tip);
		weiboMessage.mediaObject = mediaObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mActivity.mWeiboShareAPI.sendRequest(mActivity, request);
	}
}
