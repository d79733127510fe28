/*
 * Adapts a list of Map rows into three-column rows showing payTime, user_name and payTimeStamp, in
 * that order.
 */
package com.galvoza.b2b2c2016.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 计算结果：最后50条夺宝记录，每行 时间 / 用户 / 时间数值，行高35dp
 */
public class CloudComputeResultAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	/**
	 * Raw list: every element must be a Map, because getView casts it.
	 */
	private List list;

	public CloudComputeResultAdapter(BaseActivity mActivity, List list) {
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
		// No column is hidden here, so all three text views of item_texts_row stay visible.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.item_texts_row, null);
		}
		// Each value is prefixed with "" so any type prints through toString, and a missing key
		// shows as the text "null" rather than throwing.
		Map map = (Map) list.get(position);
		((TextView) convertView.findViewById(R.id.tv_row_1)).setText(""
				+ map.get("payTime"));
		((TextView) convertView.findViewById(R.id.tv_row_2)).setText(""
				+ map.get("user_name"));
		((TextView) convertView.findViewById(R.id.tv_row_3)).setText(""
				+ map.get("payTimeStamp"));
		return convertView;
	}
}
