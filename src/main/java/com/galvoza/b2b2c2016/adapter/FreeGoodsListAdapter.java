/*
 * Turns each Map in list into an image row. free_acc is the picture, free_name the title, and
 * free_price and free_count are labelled lines.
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
 * 0元试用商品：图片、名称、价值、份数
 */
public class FreeGoodsListAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List<Map> list;

	public FreeGoodsListAdapter(BaseActivity mActivity, List<Map> list) {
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
			// The third text line is not used, so it is hidden when the row is first inflated.
			convertView.findViewById(R.id.tv_item_text3).setVisibility(View.GONE);
		}
		// For example, free_price 59 and free_count 3 show as "价值:￥59" and "数量:3份". Values are
		// concatenated as they are, with no money formatting.
		Map map = list.get(position);
		BaseActivity.displayImage("" + map.get("free_acc"),
				(SimpleDraweeView) convertView.findViewById(R.id.iv_item_image));
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(""
				+ map.get("free_name"));
		((TextView) convertView.findViewById(R.id.tv_item_text1))
				.setText("价值:￥" + map.get("free_price"));
		((TextView) convertView.findViewById(R.id.tv_item_text2))
				.setText("数量:" + map.get("free_count") + "份");
		return convertView;
	}
}
