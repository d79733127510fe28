/*
 * Gives a PtrFrameLayout gray text views as header and footer. Their texts are set once and
 * nothing in this class changes them.
 */
package com.galvoza.b2b2c2016.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 分页列表的下拉刷新 / 上拉加载样式
 */
public class BasePtr {

	public static void setPagedPtrStyle(PtrFrameLayout ptrFrameLayout) {
		Context context = ptrFrameLayout.getContext();
		ptrFrameLayout.setHeaderView(createLoadingView(context, "下拉刷新"));
		ptrFrameLayout.setFooterView(createLoadingView(context, "上拉加载更多"));
		// 松手时才开始刷新或加载
		ptrFrameLayout.setPullToRefresh(false);
	}

	/**
	 * Each call builds a new view, so the header and footer never share one.
	 */
	private static TextView createLoadingView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.parseColor("#ff666666"));
		// Example: at density 2 the height is 100 px.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * context
						.getResources().getDisplayMetrics().density)));
		return view;
	}
}
