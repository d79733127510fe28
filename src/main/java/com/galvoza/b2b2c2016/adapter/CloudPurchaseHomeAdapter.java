/*
 * Adapts a mixed list for a ListView. The first two rows are strips of up to three cells, and each
 * later row is a two-cell grid row. Elements 0 and 1 of list must each be a List of Maps, and the
 * elements from index 2 on must be Maps. getCount folds these into rows, and getView maps a row
 * back to its elements. getView binds Map fields to view holders cached in row tags, sends cell
 * taps to go_cloud_detail and "more" taps to go_cloud_classfily, and passes add-button taps to a
 * HolderClickListener.
 */
package com.galvoza.b2b2c2016.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class CloudPurchaseHomeAdapter extends BaseAdapter{
	/**
	 * Reassigned on each getView of a grid row, from a new holder or a recycled view's tag, so it
	 * holds the grid row bound last rather than any fixed row.
	 */
	ViewHolder viewHolder;
	/**
	 * Same for strip rows: the holder of the strip row bound last.
	 */
	ViewHolder0 viewHolder0 = null;
	BaseActivity mActivity;
	/**
	 * Read by index with no element type: indexes 0 and 1 are cast to List and later indexes to
	 * Map, so any other element type throws ClassCastException in getView.
	 */
	List list;
	ImageView cartView;
	
	/**
	 * Keeps the given references; the list is read again on each getCount and getView call, not
	 * copied.
	 */
	public CloudPurchaseHomeAdapter(BaseActivity mActivity, List list
			, ImageView cartView) {
		super();
		this.mActivity = mActivity;
		this.list = list;
		this.cartView = cartView;
	}

	/**
	 * The row count must agree with getView's index (position-1)*2, so the last row never reads
	 * past the list: with 6 elements, row 3 reads indexes 4 and 5.
	 */
	@Override
	public int getCount() {
		// Integer division pairs the Maps from index 2 on, and Math.round has no effect on an int.
		// Sizes 1 and 2 give that many rows, 3 gives 3, 5 gives 2+2=4, and 6 gives (6-1)/2=2 plus
		// 2 = 4 rows. So a list of 6 shows two strips and two grid rows.
		return list.size()==0?0:(list.size()<2?list.size():Math.round((list.size()-2+1)/2)+2);
	}

	/**
	 * Type 0 is a strip row and type 1 a grid row; each position takes one branch, so the -1
	 * default is never returned.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if(position==0||position==1){
			type = 0;
		}else{
			type = 1;
		}
		return type;
	}

	/**
	 * With two types the ListView hands a recycled view only to a row of the same type, which
	 * keeps the tag casts in getView's else branch matching the holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Returns the position itself, not the list element; code that needs the data has to index
	 * list the way getView does.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works in two stages: get a holder, by inflating and looking up the views for a new row or by
	 * reading a recycled row's tag, then bind by type. Visibility, text and listeners are set
	 * again on every bind because a recycled view keeps whatever its last row set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		if(convertView==null){
			switch(type){
			case 0:
				// Inflated with a null root, so the layout root's own layout attributes are not
				// applied.
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_cloud_purchase_title, null);
				viewHolder0 = new ViewHolder0();
				viewHolder0.tv_item_cloud_purchase_name_1 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_name_1);
				viewHolder0.tv_item_cloud_purchase_name_2 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_name_2);
				viewHolder0.tv_item_cloud_purchase_name_3 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_name_3);
				viewHolder0.tv_item_cloud_purchase_title = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_title);
				viewHolder0.tv_item_cloud_purchase_more = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_more);
				viewHolder0.iv_item_cloud_purchase_1 = (SimpleDraweeView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_1);
				viewHolder0.iv_item_cloud_purchase_2 = (SimpleDraweeView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_2);
				viewHolder0.iv_item_cloud_purchase_3 = (SimpleDraweeView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_3);
				viewHolder0.layout_item_cloud_purchase_1 = (RelativeLayout) convertView.findViewById(R.id
						.layout_item_cloud_purchase_1);
				viewHolder0.layout_item_cloud_purchase_2 = (RelativeLayout) convertView.findViewById(R.id
						.layout_item_cloud_purchase_2);
				viewHolder0.layout_item_cloud_purchase_3 = (RelativeLayout) convertView.findViewById(R.id
						.layout_item_cloud_purchase_3);
				viewHolder0.iv_item_cloud_purchase_type_1 = (ImageView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_type_1);
				viewHolder0.iv_item_cloud_purchase_type_2 = (ImageView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_type_2);
				viewHolder0.iv_item_cloud_purchase_type_3 = (ImageView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_type_3);
				viewHolder0.tv_item_cloud_purchase_1 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_1);
				viewHolder0.tv_item_cloud_purchase_2 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_2);
				// Storing the holder in the tag lets a recycled view hand it back in the else
				// branch without repeating the lookups.
				convertView.setTag(viewHolder0);
				break;
			case 1:
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_cloud_purchase, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_item_cloud_purchase_name_1 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_name_1);
				viewHolder.tv_item_cloud_purchase_name_2 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_name_2);
				viewHolder.tv_item_cloud_purchase_progress_1 = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_progress_1);
				viewHolder.tv_item_cloud_purchase_progress_2 = (TextView) convertView
						.findViewById(R.id.tv_item_cloud_purchase_progress_2);
				viewHolder.tv_item_cloud_purchase_more = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_more);
				viewHolder.tv_item_cloud_purchase_add_1 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_add_1);
				viewHolder.tv_item_cloud_purchase_add_2 = (TextView) convertView.findViewById(R.id
						.tv_item_cloud_purchase_add_2);
				viewHolder.iv_item_cloud_purchase_type_1 = (ImageView) convertView
						.findViewById(R.id.iv_item_cloud_purchase_type_1);
				viewHolder.iv_item_cloud_purchase_type_2 = (ImageView) convertView
						.findViewById(R.id.iv_item_cloud_purchase_type_2);
				viewHolder.iv_item_cloud_purchase_1 = (SimpleDraweeView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_1);
				viewHolder.iv_item_cloud_purchase_2 = (SimpleDraweeView) convertView.findViewById(R.id
						.iv_item_cloud_purchase_2);
				viewHolder.pbar_item_cloud_purchase_1 = (ProgressBar) convertView
						.findViewById(R.id.pbar_item_cloud_purchase_1);
				viewHolder.pbar_item_cloud_purchase_2 = (ProgressBar) convertView
						.findViewById(R.id.pbar_item_cloud_purchase_2);
				viewHolder.layout_item_cloud_purchase_1 = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_1);
				viewHolder.layout_item_cloud_purchase_2 = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_2);
				viewHolder.layout_item_cloud_purchase_title = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_cloud_purchase_title);
			
				convertView.setTag(viewHolder);
				break;
			}
		}else{
			// A recycled view already carries the holder made for its type, so only the tag is
			// read.
			switch(type){
			case 0:
				viewHolder0 = (ViewHolder0) convertView.getTag();
				break;
			case 1:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		switch(type){
		case 0:
			// Element 0 or 1 of list is itself a List of Maps, one Map per cell.
			final List items = (List) list.get(position);
			// Row 0 labels cells with the winner from lucky_username; row 1, below, labels them
			// with goods_name and has a "more" link.
			if(position==0){
				viewHolder0.tv_item_cloud_purchase_title.setText("最新揭晓");
				// Hiding the "more" link here matters because row 1's view, where it is shown, may
				// be recycled for row 0.
				viewHolder0.tv_item_cloud_purchase_more.setVisibility(View.GONE);
				// Only item counts of 0 to 3 have a branch, so at most three cells are bound.
				if(items.size()==0){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.GONE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.GONE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.GONE);
				}else if(items.size()==1){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the unused cells' space in the layout,
					// unlike the empty case above, which removes all three.
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.INVISIBLE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.INVISIBLE);
					// tv_item_cloud_purchase_1 and _2 show one fewer than the cell count: none for
					// one item, the first for two and both for three.
					viewHolder0.tv_item_cloud_purchase_1.setVisibility(View.GONE);
					viewHolder0.tv_item_cloud_purchase_2.setVisibility(View.GONE);

					// Final so the click listener can capture this cell's Map; each bind installs
					// a new listener, replacing the one a recycled view held.
					final Map map = (Map) items.get(0);
					viewHolder0.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							// Prefixing "" turns any id into a String; a missing id becomes the
							// text null.
							b.putString("lottery_id", ""+ map.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					mActivity.displayImage(""+map.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_1);
					viewHolder0.tv_item_cloud_purchase_name_1.setText("1111");
					// A least_rmb of 1 hides the type badge and 10 shows it; any other value
					// leaves the badge as the view last had it.
					if((""+map.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
					}else if((""+map.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
					}
					viewHolder0.tv_item_cloud_purchase_name_1.setText("恭喜"+map.get("lucky_username")+"中奖");
				}else if(items.size()==2){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.INVISIBLE);
					viewHolder0.tv_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.tv_item_cloud_purchase_2.setVisibility(View.GONE);
					
					final Map map = (Map) items.get(0);
					final Map map1 = (Map) items.get(1);
					viewHolder0.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					viewHolder0.layout_item_cloud_purchase_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map1.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					if((""+map.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
					}else if((""+map.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
					}
					if((""+map1.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.GONE);
					}else if((""+map1.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.VISIBLE);
					}
					mActivity.displayImage(""+map.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_1);
					mActivity.displayImage(""+map1.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_2);
					viewHolder0.tv_item_cloud_purchase_name_1.setText("恭喜"+map.get("lucky_username")+"中奖");
					viewHolder0.tv_item_cloud_purchase_name_2.setText("恭喜"+map1.get("lucky_username")+"中奖");
							
				}else if(items.size()==3){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.VISIBLE);
					viewHolder0.tv_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.tv_item_cloud_purchase_2.setVisibility(View.VISIBLE);
					
					final Map map = (Map) items.get(0);
					final Map map1 = (Map) items.get(1);
					final Map map2 = (Map) items.get(2);
					viewHolder0.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					viewHolder0.layout_item_cloud_purchase_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map1.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					viewHolder0.layout_item_cloud_purchase_3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map2.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					
					if((""+map.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
					}else if((""+map.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
					}
					if((""+map1.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.GONE);
					}else if((""+map1.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.VISIBLE);
					}
					if((""+map2.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_3.setVisibility(View.GONE);
					}else if((""+map2.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_3.setVisibility(View.VISIBLE);
					}
					mActivity.displayImage(""+map.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_1);
					mActivity.displayImage(""+map1.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_2);
					mActivity.displayImage(""+map2.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_3);
					viewHolder0.tv_item_cloud_purchase_name_1.setText("恭喜"+map.get("lucky_username")+"中奖");
					viewHolder0.tv_item_cloud_purchase_name_2.setText("恭喜"+map1.get("lucky_username")+"中奖");
					viewHolder0.tv_item_cloud_purchase_name_3.setText("恭喜"+map2.get("lucky_username")+"中奖");
				}
			}else if(position==1){
				// Row 1 uses the same cell layout as row 0 but labels each cell with goods_name.
				if(items.size()==0){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.GONE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.GONE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.GONE);
				}else if(items.size()==1){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.INVISIBLE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.INVISIBLE);
					viewHolder0.tv_item_cloud_purchase_1.setVisibility(View.GONE);
					viewHolder0.tv_item_cloud_purchase_2.setVisibility(View.GONE);

					final Map map = (Map) items.get(0);
					viewHolder0.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					if((""+map.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
					}else if((""+map.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
					}
					mActivity.displayImage(""+map.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_1);
					viewHolder0.tv_item_cloud_purchase_name_1.setText(map.get("goods_name")+"");
				}else if(items.size()==2){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.INVISIBLE);
					viewHolder0.tv_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.tv_item_cloud_purchase_2.setVisibility(View.GONE);
					
					final Map map = (Map) items.get(0);
					final Map map1 = (Map) items.get(1);
					viewHolder0.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					viewHolder0.layout_item_cloud_purchase_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map1.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					if((""+map.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
					}else if((""+map.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
					}
					if((""+map1.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.GONE);
					}else if((""+map1.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.VISIBLE);
					}
					mActivity.displayImage(""+map.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_1);
					mActivity.displayImage(""+map1.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_2);
					viewHolder0.tv_item_cloud_purchase_name_1.setText(map.get("goods_name")+"");
					viewHolder0.tv_item_cloud_purchase_name_2.setText(""+map1.get("goods_name"));
							
				}else if(items.size()==3){
					viewHolder0.layout_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_2.setVisibility(View.VISIBLE);
					viewHolder0.layout_item_cloud_purchase_3.setVisibility(View.VISIBLE);
					viewHolder0.tv_item_cloud_purchase_1.setVisibility(View.VISIBLE);
					viewHolder0.tv_item_cloud_purchase_2.setVisibility(View.VISIBLE);
					
					final Map map = (Map) items.get(0);
					final Map map1 = (Map) items.get(1);
					final Map map2 = (Map) items.get(2);
					viewHolder0.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					viewHolder0.layout_item_cloud_purchase_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map1.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					viewHolder0.layout_item_cloud_purchase_3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle b = new Bundle();
							b.putString("lottery_id", ""+map2.get("id"));
							mActivity.go_cloud_detail(b);
						}
					});
					
					if((""+map.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
					}else if((""+map.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
					}
					if((""+map1.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.GONE);
					}else if((""+map1.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_2.setVisibility(View.VISIBLE);
					}
					if((""+map2.get("least_rmb")).equals("1")){
						viewHolder0.iv_item_cloud_purchase_type_3.setVisibility(View.GONE);
					}else if((""+map2.get("least_rmb")).equals("10")){
						viewHolder0.iv_item_cloud_purchase_type_3.setVisibility(View.VISIBLE);
					}
					mActivity.displayImage(""+map.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_1);
					mActivity.displayImage(""+map1.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_2);
					mActivity.displayImage(""+map2.get("primary_photo"),viewHolder0.iv_item_cloud_purchase_3);
					viewHolder0.tv_item_cloud_purchase_name_1.setText(map.get("goods_name")+"");
					viewHolder0.tv_item_cloud_purchase_name_2.setText(""+map1.get("goods_name"));
					viewHolder0.tv_item_cloud_purchase_name_3.setText(""+map2.get("goods_name"));
				}
				// The title and "more" link are set after the size branches, so they apply for
				// every item count, including an empty list.
				viewHolder0.tv_item_cloud_purchase_title.setText("上架新品");
				viewHolder0.tv_item_cloud_purchase_more.setVisibility(View.VISIBLE);
				viewHolder0.tv_item_cloud_purchase_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						// Row 1's "more" link asks for addTime order; the grid's link below asks
						// for popularity.
						b.putString("orderby", "addTime");
						mActivity.go_cloud_classfily(b);
					}
				});
			}
			break;
		case 1:
			// Grid row p reads elements 2(p-1) and 2(p-1)+1, so row 2 reads 2 and 3 and row 3
			// reads 4 and 5. Rows 0 and 1 took elements 0 and 1, so grid elements start at index
			// 2.
			int i = ((position-1)*2);
			// Only the first grid row shows the section header; the others hide it, since a
			// recycled view may have it shown.
			if(position==2){
				viewHolder.layout_item_cloud_purchase_title.setVisibility(View.VISIBLE);
			}else {
				viewHolder.layout_item_cloud_purchase_title.setVisibility(View.GONE);
			}
			
			final Map map = (Map) list.get(i);
			viewHolder.tv_item_cloud_purchase_name_1.setText(""+map.get("goods_name"));
			// Integer.valueOf throws NumberFormatException for a missing field (the text "null")
			// or a non-integer value. An empty goods_price divides by 1, as in the right cell.
			int use = Integer.valueOf(""+map.get("purchased_times"));
			// A goods_price of 0 is not replaced, so the division below throws
			// ArithmeticException.
			int price = (""+map.get("goods_price")).equals("") ? 1 : Integer.valueOf(""+map.get("goods_price"));
			// Integer division gives a whole percent. For example, 37 purchases of a 200 price
			// give 3700/200 = 18. The multiply happens first, so 37/200 is never truncated to 0.
			// Like the progress bar, the text stops at 100.
			int per = Math.min((use*100)/price, 100);
			viewHolder.pbar_item_cloud_purchase_1.setProgress(per);// 进度
			viewHolder.tv_item_cloud_purchase_progress_1.setText("开奖进度"+per+"%");
			mActivity.displayImage(""+map.get("primary_photo"),viewHolder.iv_item_cloud_purchase_1);
			
			if((""+map.get("least_rmb")).equals("1")){
				viewHolder.iv_item_cloud_purchase_type_1.setVisibility(View.GONE);
			}else if((""+map.get("least_rmb")).equals("10")){
				viewHolder.iv_item_cloud_purchase_type_1.setVisibility(View.VISIBLE);
			}
			viewHolder.layout_item_cloud_purchase_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle();
					b.putString("lottery_id", ""+map.get("id"));
					mActivity.go_cloud_detail(b);
				}
			});

			// The right cell is bound only when element i+1 exists: with 5 elements, row 3 has i =
			// 4, and i+1 = 5 equals the size, so its right cell is hidden.
			if((i+1)!=list.size()){
				final Map map1 = (Map) list.get(i+1);
				viewHolder.layout_item_cloud_purchase_2.setVisibility(View.VISIBLE);
				// toString() throws NullPointerException when goods_price is absent. An empty
				// price divides by 1, so 3 purchases give 300, held at 100 like the progress bar.
				if(map1.get("goods_price").toString().equals("")){
					use = Integer.valueOf(""+map1.get("purchased_times"));
					per = Math.min((use*100)/1, 100);
					viewHolder.pbar_item_cloud_purchase_2.setProgress(per);
					viewHolder.tv_item_cloud_purchase_progress_2.setText("开奖进度"+per+"%");
				}else{
					// Same percentage as the left cell: 50 purchases of a 200 price give 5000/200
					// = 25. A price of 0 throws ArithmeticException here as well.
					use = Integer.valueOf(""+map1.get("purchased_times"));
					price = Integer.valueOf(""+map1.get("goods_price"));
					per = (use*100)/price;
					viewHolder.pbar_item_cloud_purchase_2.setProgress(per);
					viewHolder.tv_item_cloud_purchase_progress_2.setText("开奖进度"+per+"%");
				}
				// The background is set in both branches because a recycled row may carry the
				// light gray set for a hidden right cell.
				viewHolder.layout_item_cloud_purchase_2.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_cloud_purchase_item));
				viewHolder.tv_item_cloud_purchase_name_2.setText(""+map1.get("goods_name"));
				mActivity.displayImage(""+map1.get("primary_photo"),viewHolder.iv_item_cloud_purchase_2);
				// Reports this cell's Map and the button's position, which getLocationInWindow
				// writes as x then y into the two-slot array. When no listener is set, the tap
				// does nothing.
				viewHolder.tv_item_cloud_purchase_add_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mHolderClickListener != null) {
							int[] start_location = new int[2];
							arg0.getLocationInWindow(start_location);
							viewHolder.iv_item_cloud_purchase_2.getDrawable();
							mHolderClickListener.onHolderClick(map1, start_location);
						}
					}
				});
				if((""+map1.get("least_rmb")).equals("1")){
					viewHolder.iv_item_cloud_purchase_type_2.setVisibility(View.GONE);
				}else if((""+map1.get("least_rmb")).equals("10")){
					viewHolder.iv_item_cloud_purchase_type_2.setVisibility(View.VISIBLE);
				}
				// Cell images are squares of half the screen width less dp2px(mActivity, 10): with
				// a 1080-pixel width and a dp2px result of 30, each side is 540 - 30 = 510.
				LayoutParams params = viewHolder.iv_item_cloud_purchase_2.getLayoutParams();
				params.width = mActivity.getScreenWidth()/2 - BaseActivity.dp2px(mActivity, 10);
				params.height =  mActivity.getScreenWidth()/2 - BaseActivity.dp2px(mActivity, 10);
				viewHolder.iv_item_cloud_purchase_2.setLayoutParams(params);
				viewHolder.layout_item_cloud_purchase_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle b = new Bundle();
						b.putString("lottery_id", ""+map1.get("id"));
						mActivity.go_cloud_detail(b);
					}
				});
			}else{
				// INVISIBLE keeps the missing right cell's space in the row. The gray background
				// replaces the item background that a shown right cell gets.
				viewHolder.layout_item_cloud_purchase_2.setVisibility(View.INVISIBLE);
				viewHolder.layout_item_cloud_purchase_2.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.light_gray));
			}
			
			// The grid's "more" link asks go_cloud_classfily for popularity order and is bound
			// again on every grid row.
			viewHolder.tv_item_cloud_purchase_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle();
					b.putString("orderby", "popularity");
					mActivity.go_cloud_classfily(b);
				}
			});
			/** 添加点击监听器 */
			viewHolder.tv_item_cloud_purchase_add_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mHolderClickListener != null) {
						int[] start_location = new int[2];
						arg0.getLocationInWindow(start_location);
						viewHolder.iv_item_cloud_purchase_1
								.getDrawable();
						mHolderClickListener.onHolderClick(map, start_location);
					}
				}
			});
			// The left image gets the same square size as the right one, set on every bind.
			LayoutParams params = viewHolder.iv_item_cloud_purchase_1.getLayoutParams();
			params.width = mActivity.getScreenWidth()/2 - BaseActivity.dp2px(mActivity, 10);
			params.height =  mActivity.getScreenWidth()/2 - BaseActivity.dp2px(mActivity, 10);
			viewHolder.iv_item_cloud_purchase_1.setLayoutParams(params);
			break;
		}
		// convertView is not null here, since getItemViewType yields only 0 or 1 and each case
		// inflates a view when none is recycled.
		return convertView;
	}
	/**
	 * Replaces any earlier listener. Passing null makes add-button taps do nothing, because both
	 * add listeners check for null when tapped.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener HolderClickListener) {
		this.mHolderClickListener = HolderClickListener;
	}

	/**
	 * Read when an add button is tapped, not when the row is bound, so a listener set after
	 * binding still receives taps.
	 */
	private HolderClickListener mHolderClickListener;

	/**
	 * Callback for add-button taps, given the tapped cell's Map and the button's x and y in window
	 * coordinates.
	 */
	public interface HolderClickListener {
		void onHolderClick(Map map, int[] start_location);
	}
	
	/**
	 * Views of one grid row, looked up once per inflated view and kept in its tag. It holds two
	 * cells, each with a name, image, type badge, progress bar, progress text and add button, plus
	 * the header layout and "more" link.
	 */
	class ViewHolder{
		TextView tv_item_cloud_purchase_name_1,tv_item_cloud_purchase_name_2,
		tv_item_cloud_purchase_add_1,tv_item_cloud_purchase_add_2,
				tv_item_cloud_purchase_more,tv_item_cloud_purchase_progress_1,tv_item_cloud_purchase_progress_2;
		SimpleDraweeView iv_item_cloud_purchase_1,iv_item_cloud_purchase_2;
		ImageView 	iv_item_cloud_purchase_type_1,iv_item_cloud_purchase_type_2;
		ProgressBar pbar_item_cloud_purchase_1,pbar_item_cloud_purchase_2;
		RelativeLayout layout_item_cloud_purchase_1,layout_item_cloud_purchase_2,layout_item_cloud_purchase_title;
	}
	/**
	 * Views of one strip row: three cells, each with an image, name and type badge, plus the two
	 * texts whose count follows the item count, the title and the "more" link.
	 */
	class ViewHolder0{
		TextView tv_item_cloud_purchase_name_1,tv_item_cloud_purchase_name_2,tv_item_cloud_purchase_name_3,
				tv_item_cloud_purchase_more,
				tv_item_cloud_purchase_1,tv_item_cloud_purchase_2,tv_item_cloud_purchase_title;
		SimpleDraweeView iv_item_cloud_purchase_1,iv_item_cloud_purchase_2,iv_item_cloud_purchase_3;
		ImageView 	iv_item_cloud_purchase_type_1,iv_item_cloud_purchase_type_2,iv_item_cloud_purchase_type_3;
		RelativeLayout layout_item_cloud_purchase_1,layout_item_cloud_purchase_2,layout_item_cloud_purchase_3;
	}
}
