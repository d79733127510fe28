/*
 * Supplies a ListView as the pull-to-refresh child. The header frame goes into the list as a
 * non-selectable header view, and the ready checks test the first and last child positions. A
 * scroll listener reports when scrolling stops with the last row on screen. setAdapter and
 * setOnItemClickListener pass straight through to the inner list.
 */
package com.galvoza.b2b2c2016.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。下拉头部是 ListView 的第一个 header，所以列表项的 position 从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Recomputed on every onScroll and read when the scroll state becomes idle.
	 */
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// 滚动停下时最后一项可见，就报告给 OnLastItemVisibleListener
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible
						&& mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The counts include the header view. Example: first 5, 5 visible and 10 in total
				// gives 5 + 5 >= 10, so true.
				mLastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});
		return listView;
	}

	@Override
	protected void addHeaderFrame(FrameLayout headerFrame) {
		// false marks the header as not selectable.
		getRefreshableView().addHeaderView(headerFrame, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// A list with no children laid out counts as being at its top, so a pull still works with
		// no rows; isReadyForPullEnd does the same for the bottom.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// The top child must be position 0, which is the header itself, and its top must not sit
		// above the top padding.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		if (count == 0) {
			return true;
		}
		// getCount includes the header, so the last position is getCount() - 1. The last child's
		// bottom must also lie within the bottom padding.
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight()
						- listView.getPaddingBottom();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * The header was added in the constructor, so it is already in place before any adapter is set
	 * here.
	 */
	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
