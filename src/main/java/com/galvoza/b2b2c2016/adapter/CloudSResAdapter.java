/*
 * Binds a list of goods maps to rows of the item_cloud_goods_classify layout, showing each item's
 * photo and name, a progress bar for the purchased share, the total required count and the
 * remaining count. getView inflates a row only when no recycled view is passed in and keeps its
 * child views in a ViewHolder stored as the row's tag. Rows read their data straight from the list
 * by position, while getItem returns null and getItemId returns 0.
 */
package com.galvoza.b2b2c2016.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class CloudSResAdapter extends BaseAdapter {
	BaseActivity baseActivity;
	LayoutInflater layoutInflater;
	List list;

	public CloudSResAdapter(BaseActivity baseActivity,List list) {
		this.baseActivity = baseActivity;
		this.list=list;
		// The inflater is fetched once from the activity here and reused for every row that
		// getView inflates.
		layoutInflater=(LayoutInflater) baseActivity.getSystemService(baseActivity.LAYOUT_INFLATER_SERVICE);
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied to the row.
			convertView = layoutInflater.inflate(R.layout.item_cloud_goods_classify,null);
			viewHolder.sv_goods=(SimpleDraweeView)convertView.findViewById(R.id.sv_goods);
			viewHolder.tv_cloud_goods_name=(TextView)convertView.findViewById(R.id.tv_cloud_goods_name);
			viewHolder.pb_cloud_goods_all_count=(ProgressBar)convertView.findViewById(R.id.pb_cloud_goods_all_count);
			viewHolder.tv_cloud_all_count_change_time=(TextView)convertView.findViewById(R.id.tv_cloud_all_count_change_time);
			viewHolder.tv_cloud_surplus_count_change_time=(TextView)convertView.findViewById(R.id.tv_cloud_surplus_count_change_time);
			viewHolder.tv_add_to_cart = (TextView)convertView.findViewById(R.id.tv_add_to_cart);

			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Each element must be a Map that holds purchased_times, goods_price, primary_photo and
		// goods_name, because every one of them is read below.
		Map map=(Map)list.get(position);

		// purchased share of the total required count, in percent
		int goods_count=
				Integer.valueOf(""+map.get("purchased_times")).intValue()
				* 100
				/ Integer
				.valueOf(""+map.get("goods_price")).intValue();
		// With purchased_times 30 and goods_price 120 the progress is 30*100/120 = 25; multiplying
		// before dividing keeps integer division from cutting the result to 0.
		viewHolder.pb_cloud_goods_all_count.setProgress(goods_count);

		baseActivity.displayImage(map.get("primary_photo").toString(), viewHolder.sv_goods);
		viewHolder.tv_cloud_goods_name.setText(map.get("goods_name").toString());
		viewHolder.tv_cloud_all_count_change_time.setText("总需："+map.get("goods_price").toString());
		// The remaining count is the total minus the purchased count, for example 120 - 30 = 90.
		int overplus_time=Integer.parseInt(map.get("goods_price").toString())-Integer.parseInt(map.get("purchased_times").toString());
		viewHolder.tv_cloud_surplus_count_change_time.setText("剩余："+overplus_time);
		return convertView;
	}

	/**
	 * The fields are looked up once per inflated row and then reused whenever that row is
	 * recycled.
	 */
	private static class ViewHolder{
		SimpleDraweeView sv_goods;
		TextView tv_cloud_goods_name;
		ProgressBar pb_cloud_goods_all_count;
		TextView tv_cloud_all_count_change_time;
		TextView tv_cloud_surplus_count_change_time;
		TextView tv_add_to_cart;
	}
}
