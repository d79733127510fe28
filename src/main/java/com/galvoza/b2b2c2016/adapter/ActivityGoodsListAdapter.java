/*
 * Lays out a flat list of goods maps two to a row, with an activity banner drawn only above the
 * first row. The banner's image, begin time and end time come from the first map in list_title.
 * getView inflates item_salespmlayout once per recycled view and caches its subviews in a holder.
 * It then fills the left cell from entry position*2 and the right cell from position*2+1. Tapping
 * either cell passes that goods id to the activity's go_goods, but only when
 * FastDoubleClickTools.isClickAllowed() returns true.
 */
package com.galvoza.b2b2c2016.adapter;

import android.content.Context;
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
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;

import java.util.List;
import java.util.Map;

public class ActivityGoodsListAdapter extends BaseAdapter {

	LayoutInflater inflater;// 布局填充器
	/**
	 * Each entry is a Map that must hold id, goods_picture, goods_name and goods_price, since
	 * getView calls toString on all four.
	 */
	List list;// 数据源
	/**
	 * Only the first map is read, for its activity_image, beginTime and endTime keys, so this list
	 * must hold at least one entry whenever a row is drawn.
	 */
	List list_title;
	BaseActivity mActivity;

	/**
	 * Both lists are kept as the same references the caller passed, so later changes to them show
	 * up on the next redraw.
	 */
	public ActivityGoodsListAdapter(BaseActivity mActivity, List list, List list_title) {
		super();
		this.list = list;
		this.list_title = list_title;
		this.mActivity = mActivity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// Each row shows two goods, so the count is half the list rounded up. For example, 5
		// entries give 3 rows and the fifth entry is alone in the last row.
		return (list.size() + 1) / 2;
	}

	/**
	 * Returns the row index itself rather than a goods map, because each row stands for two
	 * entries.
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
		ViewHodler h = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_salespmlayout, null);
			h = new ViewHodler();
			h.ll_selespm_title = (LinearLayout) convertView.findViewById(R.id.ll_selespm_title);
			h.iv_salespm = (SimpleDraweeView) convertView.findViewById(R.id.iv_salespm);
			h.tv_salesstarttime = (TextView) convertView.findViewById(R.id.tv_salesstarttime);
			h.tv_salesstoptime = (TextView) convertView.findViewById(R.id.tv_salesstoptime);
			h.iv_salesgood = (SimpleDraweeView) convertView.findViewById(R.id.iv_salesgood);
			h.iv_salesgood_ = (SimpleDraweeView) convertView.findViewById(R.id.iv_salesgood_);
			h.tv_salespmname = (TextView) convertView.findViewById(R.id.tv_salespmname);
			h.tv_salesvalues = (TextView) convertView.findViewById(R.id.tv_salesvalues);
			h.tv_salespmname_ = (TextView) convertView.findViewById(R.id.tv_salespmname_);
			h.tv_salesvalues_ = (TextView) convertView.findViewById(R.id.tv_salesvalues_);
			h.ll_selaspm = (LinearLayout) convertView.findViewById(R.id.ll_salespm);
			h.ll_selespm_ = (LinearLayout) convertView.findViewById(R.id.ll_selespm_);
			// 将视图持有者保存到转换视图当中
			convertView.setTag(h);
		} else {
			h = (ViewHodler) convertView.getTag();
		}
		// 设置展示的数据
		Map map_title = (Map) list_title.get(0);
		// The banner is hidden explicitly for every other row, because a recycled view may come
		// from row 0 with the banner still visible.
		if (position == 0) {
			h.ll_selespm_title.setVisibility(View.VISIBLE);
			h.iv_salespm.setImageURI(Uri.parse(map_title.get("activity_image").toString()));
			h.tv_salesstarttime.setText(map_title.get("beginTime").toString());
			h.tv_salesstoptime.setText(map_title.get("endTime").toString());
		} else {
			h.ll_selespm_title.setVisibility(View.GONE);
		}
		// 促销产品
		Map map2 = (Map) list.get(position * 2);
		// The id is parsed as an int, so a non-numeric id throws NumberFormatException while the
		// row is being drawn.
		final int gooodID = Integer.parseInt(map2.get("id").toString());
		h.iv_salesgood.setImageURI(Uri.parse(map2.get("goods_picture").toString()));
		h.tv_salespmname.setText(map2.get("goods_name").toString());
		h.tv_salesvalues.setText("￥" + map2.get("goods_price").toString());
		// 促销产品，奇数个时最后一行的右边不显示
		Map map3 = (Map) list.get(Math.min(position * 2 + 1, list.size() - 1));
		// With 5 entries, row 2 asks for index 5, which is clamped to 4, so map3 repeats the left
		// goods. The right cell is then set INVISIBLE, which keeps its space so the left cell
		// keeps its width.
		h.ll_selespm_.setVisibility(position * 2 + 1 < list.size() ? View.VISIBLE : View.INVISIBLE);
		final int gooodID_ = Integer.parseInt(map3.get("id").toString());
		h.iv_salesgood_.setImageURI(Uri.parse(map3.get("goods_picture").toString()));
		h.tv_salespmname_.setText(map3.get("goods_name").toString());
		h.tv_salesvalues_.setText("￥" + map3.get("goods_price").toString());

		// The listeners are set again on every bind so that a recycled view captures this row's
		// ids rather than those of the row it last showed.
		h.ll_selaspm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation happens only when isClickAllowed() returns true.
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.go_goods(gooodID +"");
				}
			}
		});

		h.ll_selespm_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickTools.isClickAllowed()) {
					mActivity.go_goods(gooodID_ +"");
				}
			}
		});

		return convertView;
	}

	// 视图持有者模式优化
	private static class ViewHodler {
		private LinearLayout ll_selespm_title;
		private SimpleDraweeView iv_salespm;
		private TextView tv_salesstarttime;
		private TextView tv_salesstoptime;
		private SimpleDraweeView iv_salesgood;
		private SimpleDraweeView iv_salesgood_;
		private TextView tv_salespmname;
		private TextView tv_salesvalues;
		private TextView tv_salespmname_;
		private TextView tv_salesvalues_;
		private LinearLayout ll_selaspm;
		private LinearLayout ll_selespm_;
	}

}
