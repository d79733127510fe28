// Stands in for the ConvenientBanner library (1.1.x API): a paging banner with a page indicator, auto turning and page clicks.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * A ViewPager of pages made by a CBViewHolderCreator, with a row of indicator dots at the bottom
 * (centred unless aligned otherwise).
 */
public class ConvenientBanner extends RelativeLayout {
	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT);

		final int rule;

		PageIndicatorAlign(int rule) {
			this.rule = rule;
		}
	}

	public enum Transformer {
		/** The ViewPager's own sliding, with no page transformer. */
		DefaultTransformer
	}

	private final ViewPager mViewPager;
	private final LinearLayout mIndicator;
	private int[] mIndicatorIds;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private OnItemClickListener mOnItemClickListener;
	private long mTurningTime;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mViewPager.getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				// after the last page it starts again from the first
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
			}
			mHandler.postDelayed(this, mTurningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(mIndicator, lp);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				showIndicator();
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/** One page per item of datas; each page's view comes from a holder of holderCreator. */
	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List datas) {
		mViewPager.setAdapter(new CBPageAdapter(holderCreator, datas, this));
		showIndicator();
		return this;
	}

	/** Indicator dots: ids[0] for the other pages, ids[1] for the current page. */
	public ConvenientBanner setPageIndicator(int[] ids) {
		mIndicatorIds = ids;
		showIndicator();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
		lp.addRule(CENTER_HORIZONTAL, 0);
		lp.addRule(align.rule);
		mIndicator.setLayoutParams(lp);
		return this;
	}

	public ConvenientBanner setPageTransformer(Transformer transformer) {
		mViewPager.setPageTransformer(false, null);
		return this;
	}

	/** Moves to the next page every turningTime ms, on the main looper. */
	public ConvenientBanner startTurning(long turningTime) {
		mTurningTime = turningTime;
		mHandler.removeCallbacks(mTurn);
		mHandler.postDelayed(mTurn, turningTime);
		return this;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		mOnPageChangeListener = onPageChangeListener;
	}

	void onItemClick(int position) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(position);
		}
	}

	private void showIndicator() {
		mIndicator.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		if (mIndicatorIds == null || adapter == null) {
			return;
		}
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(pad, pad, pad, pad);
			dot.setImageResource(mIndicatorIds[i == mViewPager.getCurrentItem() ? 1 : 0]);
			mIndicator.addView(dot);
		}
	}
}
