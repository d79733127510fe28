/*
 * Shows each CircleUser in the image-text row layout with the image hidden, filling the title and
 * all three text lines from its getters.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.models.CircleUser;

import java.util.List;

/**
 * 我的圈子：姓名、电话、下级人数、消费总额
 */
public class MyCircleListAdapter extends BaseAdapter {
	private List<CircleUser> list;
	private Context context;

	public MyCircleListAdapter(List<CircleUser> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_image_texts, null);
			// Hidden only on inflation; recycled rows keep the image gone.
			convertView.findViewById(R.id.iv_item_image).setVisibility(View.GONE);
		}
		// For example, ownernum 8 shows "人数:8". Consumption is prefixed with "消费:￥" and otherwise
		// printed as returned.
		CircleUser user = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(user
				.getUsername());
		((TextView) convertView.findViewById(R.id.tv_item_text1)).setText(user
				.getUserphone());
		((TextView) convertView.findViewById(R.id.tv_item_text2))
				.setText("人数:" + user.getOwnernum());
		((TextView) convertView.findViewById(R.id.tv_item_text3))
				.setText("消费:￥" + user.getConsumption());
		return convertView;
	}
}
