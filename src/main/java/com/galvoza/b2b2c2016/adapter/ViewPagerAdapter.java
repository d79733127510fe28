/*
 * Pages one SimpleDraweeView per URL string in list. A fresh view is created when the pager asks
 * for a page and removed when the pager drops it; views are never reused.
 */
package com.galvoza.b2b2c2016.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;

/**
 * 商品图片轮播，一页一张
 */
public class ViewPagerAdapter extends PagerAdapter {
	private BaseActivity mActivity;
	private List<String> list;

	public ViewPagerAdapter(BaseActivity mActivity, List<String> list) {
		this.mActivity = mActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SimpleDraweeView view = new SimpleDraweeView(mActivity);
		view.setImageURI(Uri.parse(list.get(position)));
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added, keeping the container's children in
		// step with the pager's live pages.
		container.removeView((View) object);
	}
}
