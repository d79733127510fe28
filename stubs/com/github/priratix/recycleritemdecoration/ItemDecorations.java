// Stands in for the RecyclerItemDecoration library's ItemDecorations builder: a drawable below the items of chosen view types.
package com.github.priratix.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemDecorations {
	/** For a vertically scrolling list: each item of a chosen type gets its drawable below it. */
	public static Builder vertical(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private final SparseArray<Drawable> drawables = new SparseArray<Drawable>();

		Builder(Context context) {
			this.context = context;
		}

		/** Items of viewType get drawableRes below them, as high as its intrinsic height. */
		public Builder type(int viewType, @DrawableRes int drawableRes) {
			drawables.put(viewType, ContextCompat.getDrawable(context, drawableRes));
			return this;
		}

		public RecyclerView.ItemDecoration create() {
			return new Decoration(drawables);
		}
	}

	private static class Decoration extends RecyclerView.ItemDecoration {
		private final SparseArray<Drawable> drawables;

		Decoration(SparseArray<Drawable> drawables) {
			this.drawables = drawables;
		}

		private Drawable divider(View view, RecyclerView parent) {
			int position = parent.getChildAdapterPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return null;
			}
			return drawables.get(parent.getAdapter().getItemViewType(position));
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			Drawable d = divider(view, parent);
			outRect.set(0, 0, 0, d == null ? 0 : d.getIntrinsicHeight());
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				Drawable d = divider(child, parent);
				if (d != null) {
					d.setBounds(child.getLeft(), child.getBottom(), child.getRight(),
							child.getBottom() + d.getIntrinsicHeight());
					d.draw(c);
				}
			}
		}
	}
}
