/*
 * Binds past lottery announcements one per row, using a view holder so that each recycled view
 * looks up its subviews only once. Each map supplies the period, the announcement time, the
 * winner's name, the lucky code, the winner's purchase times and the winner's photo.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class CloudPastAnnounceAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;// 布局填充器
	List list;// 数据源
	BaseActivity mActivity;

	public CloudPastAnnounceAdapter(BaseActivity mActivity, List list) {
		super();
		this.mActivity = mActivity;
		this.list = list;
		layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the data map.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// 判断如果转换视图为空
		if (convertView == null) {
			// 引入布局
			convertView = layoutInflater.inflate(R.layout.item_cloud_pastannonce, null);
			h = new ViewHolder();
			// 单个订单的控件添加
			h.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
			h.tv_announce_time = (TextView) convertView.findViewById(R.id.tv_announce_time);
			h.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
			h.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			h.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
			h.iv_item_cloud_puechase = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_cloud_puechase);
			// 将视图持有者保存到转换视图当中
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		// 设置展示的数据
		final Map map = (Map) list.get(position);
		// period, announced_date, lucky_usertimes and lucky_userphoto must be present, because
		// toString is called on each of them. lucky_username and lucky_code are instead joined
		// with an empty string, so a missing one shows as the text null.
		h.tv_order_number.setText("期号：" + map.get("period").toString());
		h.tv_announce_time.setText("揭晓时间：" + map.get("announced_date").toString());
		h.tv_owner.setText(map.get("lucky_username") +"");
		h.tv_number.setText(map.get("lucky_code") + "");
		h.tv_join.setText(map.get("lucky_usertimes").toString() +"人次");
		// 动态加载图片
		BaseActivity.displayImage(map.get("lucky_userphoto").toString(), h.iv_item_cloud_puechase);
		
		// The same view is returned whether it was newly inflated or recycled, after all six
		// fields have been overwritten for this position.
		return convertView;
	}

	// 视图持有者优化代码
	private static class ViewHolder {
		TextView tv_order_number;
		TextView tv_announce_time;
		TextView tv_owner;
		TextView tv_number;
		TextView tv_join;
		SimpleDraweeView iv_item_cloud_puechase;
	}
}
