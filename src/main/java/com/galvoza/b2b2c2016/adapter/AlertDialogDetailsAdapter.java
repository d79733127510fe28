/*
 * Pairs each fixed label in titles with the details entry at the same index, in a two-column row.
 * For example, position 1 with "20" shows "￥20", while position 2 shows its text without a prefix.
 */
package com.galvoza.b2b2c2016.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

/**
 * 预售详情：定金、尾款、两个截止日期和发货时间，一行一项
 */
public class AlertDialogDetailsAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private String[] details;
	private String[] titles = { "定金", "尾款", "定金支付截止", "尾款支付截止", "发货时间" };

	public AlertDialogDetailsAdapter(BaseActivity mActivity, String[] details) {
		this.mActivity = mActivity;
		this.details = details;
	}

	@Override
	public int getCount() {
		// The row count comes from titles, not details, so details must hold at least five entries
		// or getView throws ArrayIndexOutOfBoundsException.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return details[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.item_texts_row, null);
			// The third column is hidden only when the row is inflated; recycled rows keep it
			// hidden.
			convertView.findViewById(R.id.tv_row_3).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_row_1))
				.setText(titles[position]);
		// the prices are the first two rows
		((TextView) convertView.findViewById(R.id.tv_row_2))
				.setText((position < 2 ? "￥" : "") + details[position]);
		return convertView;
	}
}
