/*
 * A red, rounded number badge that attaches itself to a target view in its constructor. The target
 * is swapped out of its parent for a FrameLayout that holds the target and then the badge at the
 * top right. The badge starts hidden; show, hide and toggle flip it, and setBadgePosition moves it
 * by changing its FrameLayout gravity.
 */
package com.galvoza.b2b2c2016.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在目标 View 角上的数字角标。目标被放进一个 FrameLayout，角标叠在它上面，开始时隐藏。
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#ffe53935"));
		// With the 18 dp height set below, a 9 dp radius gives a pill shape; at density 2 the
		// height is 36 px and the radius 18 px.
		background.setCornerRadius(9 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);

		// 用 FrameLayout 在原位置替换目标，目标和角标都放进去
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		// A width or height of 0, as with layout weights, becomes MATCH_PARENT so the target fills
		// the container that took its old params.
		container.addView(target, new FrameLayout.LayoutParams(
				lp.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
				lp.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) (18 * density),
				Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * 角标的位置：1 左上，2 右上，3 左下，4 右下，5 居中
	 */
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
		case 1:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 2:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 3:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 4:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			lp.gravity = Gravity.CENTER;
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (isShown()) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * 只看角标自己是否可见（所在页面被隐藏时也一样）
	 */
	@Override
	public boolean isShown() {
		return getVisibility() == View.VISIBLE;
	}
}
