/*
 * Builds the rows of a home-screen list from a list of maps, each keyed by "type", inflating one
 * shared template per row and showing only the section that matches the type: an auto-scrolling ad
 * banner, a grid of eight navigation icons, a section title, or one of six image-line layouts.
 * getView hides every section before revealing one, because a recycled row may have shown a
 * different type before. Image rows size their container from the screen width reported by the
 * activity, then hand off to show_img, which walks the container's children depth-first, loading
 * image URLs and wiring click targets. Every click listener set here first checks
 * FastDoubleClickTools.isClickAllowed() and then calls a navigation method on the MainActivity
 * passed in.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.utils.CommonUtil;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexListAdapter extends android.widget.BaseAdapter {
	MainActivity mActivity;
	/**
	 * Each element is cast to a Map in getView, and its size is the row count.
	 */
	List list;
	LayoutInflater inflater;
	/**
	 * Fixed at construction; on every bind it picks the label of tv_cloud, and on a click of the
	 * recharge icon it picks go_cloud over go_gb.
	 */
	boolean ishowcloud;
	/**
	 * Fixed at construction; true shows the shoppingtogether icon and hides the visible layout,
	 * false does the opposite.
	 */
	boolean ishowgroup;
	

	public IndexListAdapter(MainActivity mActivity, List first_list, boolean ishowcloud,boolean ishowgroup) {
		this.mActivity = mActivity;
		this.list = first_list;
		this.ishowcloud = ishowcloud;
		this.ishowgroup = ishowgroup;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the template's root layout params are not applied;
			// section heights are set explicitly further down instead.
			convertView = inflater.inflate(R.layout.index_template, null);
			holder = new ViewHolder();
			holder.index_ad_container = (RelativeLayout) convertView.findViewById(R.id.index_ad_container);
			holder.index_nav_container = (LinearLayout) convertView.findViewById(R.id.index_nav_container);
			holder.index_line_type1 = (LinearLayout) convertView.findViewById(R.id.index_line_type1);
			holder.index_line_type2 = (LinearLayout) convertView.findViewById(R.id.index_line_type2);
			holder.index_line_type3 = (LinearLayout) convertView.findViewById(R.id.index_line_type3);
			holder.index_line_type4 = (LinearLayout) convertView.findViewById(R.id.index_line_type4);
			holder.index_line_type6 = (LinearLayout) convertView.findViewById(R.id.index_line_type6);
			holder.index_line_type7 = (LinearLayout) convertView.findViewById(R.id.index_line_type7);
			holder.index_title_container = (LinearLayout) convertView.findViewById(R.id.index_title_container);

			holder.index_ad = (ConvenientBanner) convertView.findViewById(R.id.index_ad);

			holder.myconcern = (LinearLayout) convertView.findViewById(R.id.myconcern);
			holder.huilife = (LinearLayout) convertView.findViewById(R.id.huilife);
			holder.recharge = (LinearLayout) convertView.findViewById(R.id.recharge);
			holder.tv_cloud= (TextView) convertView.findViewById(R.id.tv_cloud);
			holder.discount = (LinearLayout) convertView.findViewById(R.id.discount);
			holder.sale = (LinearLayout) convertView.findViewById(R.id.sale);
			holder.shoppingtogether= (LinearLayout) convertView.findViewById(R.id.shoppingtogether);
			holder.visible= (LinearLayout) convertView.findViewById(R.id.visible);
			holder.points = (LinearLayout) convertView.findViewById(R.id.points);
			holder.zero = (LinearLayout) convertView.findViewById(R.id.zero);
			
			holder.img_plutus = (SimpleDraweeView) convertView.findViewById(R.id.myconcern_img);
			holder.img_huilife = (SimpleDraweeView) convertView.findViewById(R.id.huilife_img);
			holder.img_drink = (SimpleDraweeView) convertView.findViewById(R.id.recharge_img);
			holder.img_taketickets = (SimpleDraweeView) convertView.findViewById(R.id.discount_img);
			holder.img_brand = (SimpleDraweeView) convertView.findViewById(R.id.sale_img);
			holder.img_integrate = (SimpleDraweeView) convertView.findViewById(R.id.shoppingtogether_img);
			holder.img_preference = (SimpleDraweeView) convertView.findViewById(R.id.points_img);
			holder.img_sort = (SimpleDraweeView) convertView.findViewById(R.id.zero_img);
			// The holder is stored as the view's tag, so a recycled row skips all the findViewById
			// lookups above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These two toggles run on every bind whatever the row type, because the views live inside
		// the nav section of the shared template.
		if(ishowcloud){
        	holder.tv_cloud.setText("云购");
        }else{
        	holder.tv_cloud.setText("品牌");
        }
		if(ishowgroup){
			holder.shoppingtogether.setVisibility(View.VISIBLE);
			holder.visible.setVisibility(View.GONE);
		}else{
			holder.shoppingtogether.setVisibility(View.GONE);
			holder.visible.setVisibility(View.VISIBLE);
		}
		// Hide every section first; without this a recycled row would keep showing the section of
		// the type it last displayed alongside the new one.
		holder.index_ad_container.setVisibility(View.GONE);
		holder.index_nav_container.setVisibility(View.GONE);
		holder.index_line_type1.setVisibility(View.GONE);
		holder.index_line_type2.setVisibility(View.GONE);
		holder.index_line_type3.setVisibility(View.GONE);
		holder.index_line_type4.setVisibility(View.GONE);
		holder.index_line_type6.setVisibility(View.GONE);
		holder.index_line_type7.setVisibility(View.GONE);
		holder.index_title_container.setVisibility(View.GONE);

		final Map map = (Map) list.get(position);
		// Concatenating with "" turns a missing type into the string "null", which matches none of
		// the named cases and falls through to the final image branch.
		String type = "" + map.get("type");
		if (type.equals("ad")) {//广告图
			holder.index_ad_container.setVisibility(View.VISIBLE);
			int screenWidth = mActivity.getScreenWidth();
			// The banner keeps a 320:150 ratio to the screen width, e.g. width 1080 gives 1080 *
			// 150 / 320 = 506 after integer division.
			int h = screenWidth * 150 / 320;
			holder.index_ad_container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
			// Shadows the adapter's list; each banner item must carry "img_url" for display plus
			// "id" and "click_url" used by the click handler below.
			final List<Map> list = (List) map.get("list");

			holder.index_ad.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
				@Override
				public LocalImageHolderView createHolder() {
					return new LocalImageHolderView();
				}
			}, list).setPageIndicator(new int[] { R.mipmap.viewpager_unselected, R.mipmap.viewpager_selected }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
					.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
			// Pages turn every 2000 ms; this is called again on each bind of an ad row.
			holder.index_ad.startTurning(2000);
			holder.index_ad.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					// The click is handled only when isClickAllowed() returns true.
					if (!FastDoubleClickTools.isClickAllowed()) {
						return;
					}
					// Only positions inside the banner's list are acted on; any other position is
					// ignored.
					if (position < list.size()) {
						// Starts from the activity's parameter map and adds the clicked item's id
						// for the click-count request.
						Map para = mActivity.getParaMap();
						para.put("id", "" + list.get(position).get("id"));// 点击次数+1请求
						RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
						// Both listeners are empty, so the outcome of the request is ignored and
						// the web page below opens at once without waiting for it.
						Request<JSONObject> request = new NormalPostRequest(mActivity, CommonUtil.getAddress(mActivity) + "/app/index_ad_click.htm",
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {

									}
								}, para);
						mRequestQueue.add(request);
						Bundle bundle = new Bundle();
						bundle.putString("url", "" + list.get(position).get("click_url"));
						mActivity.go_web(bundle);
					}
				}
			});

		} else if (type.equals("nav")) {//导航模块
			holder.index_nav_container.setVisibility(View.VISIBLE);
			// Only "index_1" decides the branch: when it is non-empty all eight icons load their
			// cached URLs, otherwise all eight use the local resources below.
			if (!mActivity.getCache("index_1").equals("")) {
				//缓存已有数据时，从缓存读取
				BaseActivity.displayImage(mActivity.getCache("index_1"), holder.img_plutus);// 赚大钱
				BaseActivity.displayImage(mActivity.getCache("index_2"), holder.img_huilife);// 惠生活

				BaseActivity.displayImage(mActivity.getCache("index_3"), holder.img_drink);// 喝茶房
				BaseActivity.displayImage(mActivity.getCache("index_4"), holder.img_taketickets);// 品牌街/抽好劵
				BaseActivity.displayImage(mActivity.getCache("index_5"), holder.img_brand);// 嗨牌子
				BaseActivity.displayImage(mActivity.getCache("index_6"), holder.img_integrate);// 享积分
				BaseActivity.displayImage(mActivity.getCache("index_7"), holder.img_preference);// 有实惠
				BaseActivity.displayImage(mActivity.getCache("index_8"), holder.img_sort);// 好分类
			} else {
				//获取不到数据时，使用默认本地图片资源。
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903169", holder.img_plutus);// 赚大钱
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903165", holder.img_huilife);// 惠生活
				if (ishowcloud){
					BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903164", holder.img_drink);// 喝茶房
				}else{
					BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903164", holder.img_drink);
				}
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903171", holder.img_taketickets);// 品牌街/抽好劵
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903163", holder.img_brand);// 嗨牌子
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903170", holder.img_preference);// 有实惠
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903168", holder.img_integrate);// 享积分
				BaseActivity.displayImage("res://com.galvoza.b2b2c.android/2130903162", holder.img_sort);// 好分类
			}
			
			/*** 各导航icon事件***/
			// 赚大钱
			holder.myconcern.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                // user_type comes from the "user" preferences and defaults to "0"; only the
	                // value "3" is blocked here with a short toast.
	                SharedPreferences pref = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
	        		String user_type = pref.getString("user_type", "0");
	        		if("3".equals(user_type)){
	        			Toast.makeText(mActivity,"暂未开放！",Toast.LENGTH_SHORT).show();
	        		}else{
	        			mActivity.go_caishen();
	        		}
	            }
	        });
			// 惠生活
			holder.huilife.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                // The opposite gate to the icon above: only user_type "3" opens go_huilife,
	                // every other value gets the toast.
	                SharedPreferences pref = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
	        		String user_type = pref.getString("user_type", "0");
	        		if("3".equals(user_type)){
	        			 mActivity.go_huilife();
	        		}else{
	        			Toast.makeText(mActivity,"暂未开放！",Toast.LENGTH_SHORT).show();
	        		}
	            }
	        });
			// 喝茶房
	        holder.recharge.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                // ishowcloud is read when the click happens, giving go_cloud an empty bundle
	                // or calling go_gb.
	                if (ishowcloud){
	                    //选中云购
	                    Bundle bundle = new Bundle();
	                    mActivity.go_cloud(bundle);
	                }else{
	                    //选中品牌
	                    mActivity.go_gb();
	                }
	            }
	        });
	        // 品牌街/抽好卷
	        holder.discount.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                mActivity.go_getCoupon();
	            }
	        });
		   // 嗨牌子
	        holder.sale.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                mActivity.go_activity_list();

	            }
	        });
	        // 拼购
	        holder.shoppingtogether.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                mActivity.go_group_shopping();
	            }
	        });
	        // 积分管理
	        holder.points.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                mActivity.go_integral_index();

	            }
	        });
	        // 零元购
	        holder.zero.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (!FastDoubleClickTools.isClickAllowed()) {
	                    return;
	                }
	                mActivity.go_free_index();
	            }
	        });
				
		} else if (type.equals("title")) {//模块title
			holder.index_title_container.setVisibility(View.VISIBLE);
			// The title TextView is looked up inside the container on each bind rather than kept
			// in the holder.
			TextView title = (TextView) holder.index_title_container.findViewById(R.id.title);
			title.setText("" + map.get("title"));

		} else {//模块img
			// Every type other than ad, nav and title needs a non-empty "list", since its first
			// entry is read here even when no image line matches the type.
			List img_list = (List) map.get("list");
			int count = 0;
			Map single_map = (Map) img_list.get(count);
			int screenWidth = mActivity.getScreenWidth();
			// Types 1 to 4 take their height from the first entry's "height" and "width", which
			// must parse as integers, with width not zero.
			if (type.equals("1")) {//单张图片
				holder.index_line_type1.setVisibility(View.VISIBLE);
				// Keeps the first image's aspect ratio at full width, e.g. height 200, width 750,
				// screen 1080 gives 200 * 1080 / 750 = 288.
				int h = Integer.valueOf("" + single_map.get("height")) * screenWidth / Integer.valueOf("" + single_map.get("width"));
				holder.index_line_type1.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
				show_img(holder.index_line_type1, img_list, count);
			} else if (type.equals("2")) {//两张图片
				holder.index_line_type2.setVisibility(View.VISIBLE);
				// Two images share the width, so the height is halved: the same 200 by 750 image
				// on a 1080 screen gives 288 / 2 = 144.
				int h = Integer.valueOf("" + single_map.get("height")) * screenWidth / Integer.valueOf("" + single_map.get("width")) / 2;
				holder.index_line_type2.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
				show_img(holder.index_line_type2, img_list, count);
			} else if (type.equals("3")) {//三张图片
				holder.index_line_type3.setVisibility(View.VISIBLE);
				int h = Integer.valueOf("" + single_map.get("height")) * screenWidth / Integer.valueOf("" + single_map.get("width")) / 3;
				holder.index_line_type3.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
				show_img(holder.index_line_type3, img_list, count);
			} else if (type.equals("4")) {//四张图片
				holder.index_line_type4.setVisibility(View.VISIBLE);
				int h = Integer.valueOf("" + single_map.get("height")) * screenWidth / Integer.valueOf("" + single_map.get("width")) / 4;
				holder.index_line_type4.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
				show_img(holder.index_line_type4, img_list, count);
			} else if (type.equals("6")) {//一上二下三张图片
				holder.index_line_type6.setVisibility(View.VISIBLE);
				// Fixed 700:314 ratio regardless of the image sizes, e.g. 1080 * 314 / 700 = 484
				// after integer division.
				int h = screenWidth * 314 / 700;
				holder.index_line_type6.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
				show_img(holder.index_line_type6, img_list, count);
			} else if (type.equals("7")) {//一左二右三张图片
				holder.index_line_type7.setVisibility(View.VISIBLE);
				// Fixed 650:340 ratio, e.g. 1080 * 340 / 650 = 564 after integer division.
				int h = 	screenWidth * 340 / 650;
				holder.index_line_type7.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
				show_img(holder.index_line_type7, img_list, count);
			}

		}
		return convertView;
	}

	/**
	 * One holder per inflated template, holding every section and icon so any row type can be
	 * bound to a recycled view.
	 */
	public static class ViewHolder {
		public RelativeLayout index_ad_container;
		public ConvenientBanner index_ad;
		public LinearLayout index_ad_count;
		public LinearLayout index_nav_container;
		public LinearLayout index_line_type1;
		public LinearLayout index_line_type2;
		public LinearLayout index_line_type3;
		public LinearLayout index_line_type4;
		public LinearLayout index_line_type6;
		public LinearLayout index_line_type7;
		public LinearLayout index_title_container;
		public LinearLayout discount;
		public LinearLayout huilife;
		public LinearLayout recharge;
		public LinearLayout sale;
		public LinearLayout points;
		public LinearLayout zero;
		public LinearLayout shoppingtogether;
		public LinearLayout myconcern;
		public LinearLayout visible;
		public TextView tv_cloud;

		public SimpleDraweeView img_plutus;
		public SimpleDraweeView img_huilife;
		public SimpleDraweeView img_drink;
		public SimpleDraweeView img_taketickets;
		public SimpleDraweeView img_brand;
		public SimpleDraweeView img_integrate;
		public SimpleDraweeView img_preference;
		public SimpleDraweeView img_sort;
	}

	/**
	 * 本地图片
	 */
	public class LocalImageHolderView implements CBPageAdapter.Holder<Map> {
		/**
		 * Created in createView and reused by UpdateUI, so createView has to run before any
		 * UpdateUI on the same holder.
		 */
		private SimpleDraweeView view;

		@Override
		public View createView(Context context) {
			view = new SimpleDraweeView(context);
			return view;
		}

		@Override
		public void UpdateUI(Context context, final int position, Map data) {
			// Banner items are read by the "img_url" key, unlike image-line entries, which use
			// "url".
			Uri uri = Uri.parse("" + data.get("img_url"));
			view.setImageURI(uri);
		}
	}

	/**
	 * count is the index in img_list of the next entry to bind; each SimpleDraweeView met in child
	 * order takes the entry at count and advances it.
	 */
	void show_img(LinearLayout parent_lin, List img_list, int count) {
		for (int i = 0; i < parent_lin.getChildCount(); i++) {
			View v = parent_lin.getChildAt(i);
			if (v instanceof SimpleDraweeView) {
				// img_list must hold an entry for each image view reached, otherwise get throws
				// IndexOutOfBoundsException.
				final Map single_map = (Map) img_list.get(count);
				Uri uri = Uri.parse("" + single_map.get("url"));
				SimpleDraweeView simpleDraweeView = (SimpleDraweeView) v;
				simpleDraweeView.setImageURI(uri);
				count++;
				// "click_type" must be present, because equals is called on it. Only "goods" and
				// "url" set a listener; any other type clears the one a recycled row may still hold.
				if (single_map.get("click_type").equals("goods")) {
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!FastDoubleClickTools.isClickAllowed()) {
								return;
							}
							mActivity.go_goods("" + single_map.get("click_info"));
						}
					});
				} else if (single_map.get("click_type").equals("url")) {
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!FastDoubleClickTools.isClickAllowed()) {
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putString("url", "" + single_map.get("click_info"));
							mActivity.go_web(bundle);
						}
					});
				} else {
					v.setOnClickListener(null);
				}

			}
			// Nested LinearLayouts are searched recursively, starting from the current count, so
			// images inside sub-rows such as the split layouts of types 6 and 7 get entries too.
			if (v instanceof LinearLayout) {
				show_img((LinearLayout) v, img_list, count);
			}

		}
	}
}
