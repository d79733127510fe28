/*
 * Binds UFamilyCircle entries to image-and-text rows, using only the image, the title and the
 * first text line. Rows are inflated through a plain Context rather than an activity.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.models.UFamilyCircle;

import java.util.List;

/**
 * 家人圈成员：头像、姓名、电话
 */
public class FamilyCirecleAdapter extends BaseAdapter {
	private List<UFamilyCircle> list;
	private Context context;

	public FamilyCirecleAdapter(List<UFamilyCircle> list, Context context) {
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
			// Both spare lines are hidden once per inflated view, so recycled views arrive already
			// trimmed.
			convertView.findViewById(R.id.tv_item_text2).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_item_text3).setVisibility(View.GONE);
		}
		// The face is loaded straight into the SimpleDraweeView by URI. The "" prefix means parse
		// always receives a non-null string; a null face becomes "null".
		UFamilyCircle user = list.get(position);
		((SimpleDraweeView) convertView.findViewById(R.id.iv_item_image))
				.setImageURI(Uri.parse("" + user.getUserface()));
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(user
				.getUsername());
		((TextView) convertView.findViewById(R.id.tv_item_text1)).setText(user
				.getUserphone());
		return convertView;
	}
}
