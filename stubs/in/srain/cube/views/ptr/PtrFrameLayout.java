// Stands in for the pull-to-refresh library's PtrFrameLayout (with load-more): one content child, pull down to refresh, pull up to load more.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the content view given in the layout. A drag down while the handler allows a refresh
 * moves the content down (showing the header view, if one is set) and a drag up while it allows a
 * load-more moves it up (showing the footer view). Letting go past the header's (or footer's)
 * height, or past 60dp without one, starts onRefreshBegin / onLoadMoreBegin and keeps the header
 * or footer shown until refreshComplete(); a shorter drag springs back.
 */
public class PtrFrameLayout extends ViewGroup {
	private View mContent;
	private View mHeader;
	private View mFooter;
	private PtrHandler2 mPtrHandler;
	private boolean mDisableHorizontalMove;
	private boolean mPullToRefresh;
	// true from onRefreshBegin/onLoadMoreBegin until refreshComplete
	private boolean mBusy;
	// how far the content is moved: > 0 down (header shown), < 0 up (footer shown)
	private int mOffset;
	// direction of the drag this gesture took over: 1 down, -1 up, 0 none
	private int mDirection;
	private boolean mHorizontal;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private final int mTouchSlop;
	private final int mDefaultDistance;

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDefaultDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
	}

	public void setPtrHandler(PtrHandler2 ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	/** When true, a gesture that first moves sideways is left to the content. */
	public void disableWhenHorizontalMove(boolean disable) {
		mDisableHorizontalMove = disable;
	}

	/** When true the refresh (or load-more) starts while dragging, as soon as the distance is reached; otherwise on release. */
	public void setPullToRefresh(boolean pullToRefresh) {
		mPullToRefresh = pullToRefresh;
	}

	/** The view shown above the content while it is pulled down. */
	public void setHeaderView(View header) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeader = header;
		addView(header);
	}

	/** The view shown below the content while it is pulled up. */
	public void setFooterView(View footer) {
		if (mFooter != null) {
			removeView(mFooter);
		}
		mFooter = footer;
		addView(footer);
	}

	/** Ends a refresh or load-more and moves the content back. */
	public void refreshComplete() {
		mBusy = false;
		moveTo(0);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		if (mContent != null) {
			mContent.layout(0, mOffset, w, mOffset + mContent.getMeasuredHeight());
		}
		if (mHeader != null) {
			mHeader.layout(0, mOffset - mHeader.getMeasuredHeight(), w, mOffset);
		}
		if (mFooter != null) {
			mFooter.layout(0, h + mOffset, w, h + mOffset + mFooter.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mContent == null || mPtrHandler == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			mDirection = 0;
			mHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (mDirection == 0) {
				float dx = Math.abs(ev.getX() - mDownX);
				float dyAll = Math.abs(ev.getY() - mDownY);
				if (mBusy || mHorizontal) {
					break;
				}
				if (mDisableHorizontalMove && dx > mTouchSlop && dx > dyAll) {
					mHorizontal = true;
					break;
				}
				if (dyAll < mTouchSlop) {
					break;
				}
				if (dy > 0 && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
					mDirection = 1;
				} else if (dy < 0 && mPtrHandler.checkCanDoLoadMore(this, mContent, mFooter)) {
					mDirection = -1;
				} else {
					break;
				}
				// the content loses the gesture from here on
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (!mBusy) {
				// the content follows the finger at half its speed
				int to = mOffset + (int) (dy / 2);
				moveTo(mDirection > 0 ? Math.max(0, to) : Math.min(0, to));
				if (mPullToRefresh) {
					startIfFarEnough();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDirection != 0) {
				mDirection = 0;
				if (!mBusy) {
					startIfFarEnough();
					if (!mBusy) {
						moveTo(0);
					}
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startIfFarEnough() {
		boolean down = mOffset > 0;
		View shown = down ? mHeader : mFooter;
		int distance = shown != null && shown.getHeight() > 0 ? shown.getHeight() : mDefaultDistance;
		if (Math.abs(mOffset) < distance) {
			return;
		}
		mBusy = true;
		int hold = shown != null ? shown.getHeight() : 0;
		moveTo(down ? hold : -hold);
		if (down) {
			mPtrHandler.onRefreshBegin(this);
		} else {
			mPtrHandler.onLoadMoreBegin(this);
		}
	}

	private void moveTo(int offset) {
		int d = offset - mOffset;
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetTopAndBottom(d);
		}
		invalidate();
	}
}
