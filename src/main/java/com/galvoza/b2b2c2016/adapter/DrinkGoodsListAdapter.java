/*
 * Shows the maps in zeroUseList as integralindexlistviewitem rows, each with the photo, name,
 * price prefixed with ￥, a coupon label prefixed with 券 and a "+" label. Tapping a row's item
 * container passes that entry's id to the activity's go_goods. Recycled rows reuse a ViewHolder
 * kept in the view tag, so child views are looked up only when a row is inflated.
 */
package com.galvoza.b2b2c2016.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class DrinkGoodsListAdapter extends BaseAdapter {

	private List<Map> zeroUseList;
	private BaseActivity mActivity;
	public DrinkGoodsListAdapter(BaseActivity activity,List<Map> zeroUseList)
	{
		this.mActivity=activity;
		this.zeroUseList=zeroUseList;
	}
		@Override
		public int getCount() {
			return zeroUseList.size();
		}
		@Override
		public Object getItem(int position) {
			// This returns the position itself and not the map, so callers read zeroUseList
			// directly.
			return position;
		}
	 
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public  View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.integralindexlistviewitem, null);
				holder = new ViewHolder();
				holder.image=(SimpleDraweeView) convertView.findViewById(R.id.goods_icon);
				holder.item=(LinearLayout) convertView.findViewById(R.id.item);
				holder.name=(TextView) convertView.findViewById(R.id.goods_name);
				holder.content=(TextView) convertView.findViewById(R.id.goods_content);
				holder.price=(TextView) convertView.findViewById(R.id.goods_price);
				holder.coupon=(TextView) convertView.findViewById(R.id.goods_coupon);
				holder.add=(TextView) convertView.findViewById(R.id.add);
				holder.costprice=(TextView) convertView.findViewById(R.id.goods_costprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map map=zeroUseList.get(position);
			// The photo string is turned into a Uri and handed straight to the drawee view.
			holder.image.setImageURI(Uri.parse(map.get("photo").toString()));
			holder.name.setText(map.get("name").toString());
			holder.price.setText(map.get("price").toString());
			// This prefixed text replaces the text set on the line above, so only the ￥ form is
			// shown.
			holder.price.setText("￥"+map.get("price").toString());
			holder.add.setText("+");
			// A new listener is attached on every bind, so a recycled row uses the position it is
			// bound to now, and the map is fetched again from the list when the click happens.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map map=zeroUseList.get(position);
					mActivity.go_goods(map.get("id").toString());
				}
			});
			holder.coupon.setText("券"+map.get("coupon").toString());
		return convertView;
	}
		/**
		 * As a non-static inner class, each holder keeps a reference to its adapter.
		 */
		class ViewHolder {
			private SimpleDraweeView image;
			private LinearLayout item;
			private TextView name;
			private TextView content;
			private TextView price;
			private TextView coupon;
			private TextView add;
			private TextView costprice;
		}
	}
