/*
 * Renders each Map in list as an image-and-text row. primary_photo goes to the image through
 * BaseActivity.displayImage, goods_name to the title, and goods_price and purchased_times into two
 * labelled count lines.
 */
package com.galvoza.b2b2c2016.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 云购订单确认：选中的购物车商品
 */
public class CloudGoodsOrderAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List list;

	public CloudGoodsOrderAdapter(BaseActivity mActivity, List list) {
		this.mActivity = mActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.item_image_texts, null);
			// Only two text lines are used. The third is hidden when the row is first inflated,
			// and recycled rows keep that state.
			convertView.findViewById(R.id.tv_item_text3).setVisibility(View.GONE);
		}
		Map map = (Map) list.get(position);
		// For example, goods_price 100 and purchased_times 37 display as "总需:100人次" and "参与:37人次".
		// An absent key prints "null" inside the label.
		BaseActivity.displayImage("" + map.get("primary_photo"),
				(SimpleDraweeView) convertView.findViewById(R.id.iv_item_image));
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(""
				+ map.get("goods_name"));
		((TextView) convertView.findViewById(R.id.tv_item_text1))
				.setText("总需:" + map.get("goods_price") + "人次");
		((TextView) convertView.findViewById(R.id.tv_item_text2))
				.setText("参与:" + map.get("purchased_times") + "人次");
		return convertView;
	}
}
