/*
 * Stacks a scrollable child between a collapsible text header and footer in a vertical
 * LinearLayout. onInterceptTouchEvent uses the finger direction and the subclass's isReady checks
 * to decide whether a pull starts and at which end, storing that end in mCurrentMode. onTouchEvent
 * then resizes that end's view and steps the State. A release past the threshold calls the refresh
 * listener and holds the view open in REFRESHING, and touches are ignored until onRefreshComplete
 * resets it.
 */
package com.galvoza.b2b2c2016.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的外壳：里面是可滚动的 T（getRefreshableView）。内容到顶时向下拉出头部，
 * 到底时向上拉出尾部，拉够距离松手即刷新，调用处加载完后调 onRefreshComplete 收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/** 不能拉 */
		DISABLED,
		/** 只能从顶部下拉 */
		PULL_FROM_START,
		/** 只能从底部上拉 */
		PULL_FROM_END,
		/** 两头都能拉 */
		BOTH;

		/**
		 * True for the modes that allow a downward pull at the top; onInterceptTouchEvent checks
		 * it before starting a header pull.
		 */
		boolean showHeader() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooter() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH while dragging. A release goes to
	 * REFRESHING or back to RESET, and REFRESHING is left only through onRefreshComplete.
	 */
	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * One callback for both ends. Setting it clears any OnRefreshListener2.
	 */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Separate callbacks for a top pull and a bottom pull, chosen by mCurrentMode when the refresh
	 * starts.
	 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Told of each State change together with the end being pulled. A setState call that repeats
	 * the current State does not call it.
	 */
	public static interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/**
	 * Not called by this class; PullToRefreshListView calls it.
	 */
	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** 拉动距离是手指移动距离的一半 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * Pull distance in pixels at which a release starts a refresh. It is also the height the open
	 * view holds while refreshing.
	 */
	private int mRefreshHeight;
	private int mTouchSlop;
	/**
	 * mMode is what the caller allows. mCurrentMode is the end of the current or last pull, and it
	 * picks the header or footer for setState and setLoadingHeight.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mIsBeingDragged;
	/**
	 * Point the pull distance is measured from. It is set on ACTION_DOWN and reset each time the
	 * slop is passed.
	 */
	private float mInitialY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp converted to pixels, for example 180 px at density 3.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		// This runs inside the superclass constructor, so a subclass's own field initializers have
		// not run yet when createRefreshableView executes.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// The header starts at height 0 inside a FrameLayout. addHeaderFrame decides where that
		// frame goes, and subclasses can override it.
		mHeaderView = createLoadingView(context);
		FrameLayout headerFrame = new FrameLayout(context);
		headerFrame.addView(mHeaderView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderFrame(headerFrame);

		mFooterView = createLoadingView(context);
		addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** 创建里面的可滚动 View */
	protected abstract T createRefreshableView(Context context);

	/** 内容已滚到顶，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已滚到底，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 放置头部；默认放在内容上方 */
	protected void addHeaderFrame(FrameLayout headerFrame) {
		addView(headerFrame, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.parseColor("#ff666666"));
		view.setVisibility(View.GONE);
		return view;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Affects only pulls that start later; it does not reset a refresh that is already running.
	 */
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Each setter clears the other kind of listener, so at most one is active.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	/**
	 * 数据加载完成，收起头部或尾部
	 */
	public final void onRefreshComplete() {
		// Does nothing unless a refresh is running. The reset collapses the view of mCurrentMode,
		// which cannot change during a refresh because touches are not intercepted then.
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = event.getY() - mInitialY;
			// Example: with an 8 px slop, a 10 px downward move with the content at its top starts
			// a header pull. The same move with the list scrolled down only moves the baseline.
			if (Math.abs(diff) > mTouchSlop) {
				if (diff > 0 && mMode.showHeader() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mIsBeingDragged = true;
				} else if (diff < 0 && mMode.showFooter() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mIsBeingDragged = true;
				}
				// 从这里开始量拉动距离
				mInitialY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child and routes it to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float diff = event.getY() - mInitialY;
			// Only movement toward the chosen end counts, and it is halved by FRICTION; dragging
			// back past the start gives 0. Example: 150 px down from the baseline gives a 75 px
			// header.
			int distance = (int) (Math.max(0, mCurrentMode == Mode.PULL_FROM_START ? diff : -diff) / FRICTION);
			setLoadingHeight(distance);
			// This is checked on every move, so the state drops back to PULL_TO_REFRESH if the
			// finger returns below the threshold.
			setState(distance >= mRefreshHeight ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// With no refresh listener set, even a full pull just collapses back.
			if (mState == State.RELEASE_TO_REFRESH
					&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
				setState(State.REFRESHING);
				callRefreshListener();
			} else {
				setState(State.RESET);
			}
			return true;
		}
		return true;
	}

	private void callRefreshListener() {
		// If OnRefreshListener2 is the one in use, it is non-null here, because onTouchEvent calls
		// this only after checking that one of the two listeners is set.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mCurrentMode == Mode.PULL_FROM_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	private void setState(State state) {
		boolean header = mCurrentMode == Mode.PULL_FROM_START;
		TextView view = header ? mHeaderView : mFooterView;
		// The text and height are applied on every call, even for an unchanged State. Only the
		// listener notice below is skipped on a repeat.
		switch (state) {
		case RESET:
			setLoadingHeight(0);
			break;
		case PULL_TO_REFRESH:
			view.setText(header ? "下拉刷新" : "上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			view.setText(header ? "松开刷新" : "松开加载");
			break;
		case REFRESHING:
			setLoadingHeight(mRefreshHeight);
			view.setText("正在加载...");
			break;
		}
		if (mState == state) {
			return;
		}
		mState = state;
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
	}

	private void setLoadingHeight(int height) {
		// Acts on the view of mCurrentMode, so that field must already name the right end. At
		// height 0 the view is set GONE and takes no space.
		TextView view = mCurrentMode == Mode.PULL_FROM_START ? mHeaderView : mFooterView;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
		view.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}
}
