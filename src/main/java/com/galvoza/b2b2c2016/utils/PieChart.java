/*
 * A View that draws slices from a list of PieDataEntity. onDraw sums the positive values, then
 * draws each positive slice clockwise from the top. Each sweep is in proportion to its value, and
 * each name is centred at 60% of the radius.
 */
package com.galvoza.b2b2c2016.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvoza.b2b2c2016.models.PieDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：每块按数值占比画出，用各自的颜色，块中写上名称
 */
public class PieChart extends View {
	private List<PieDataEntity> mDataList = new ArrayList<PieDataEntity>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setDataList(List<PieDataEntity> dataList) {
		// Keeps the list passed in rather than a copy, so later changes to it show on the next
		// redraw.
		mDataList = dataList;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is half the smaller padded side, while the centre stays at the view's centre.
		// Example: 300 x 200 with no padding gives radius 100.
		float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		if (radius <= 0)
			return;
		mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sum = 0;
		for (PieDataEntity entity : mDataList) {
			if (entity.getValue() > 0)
				sum += entity.getValue();
		}
		if (sum <= 0) {
			// 没有数值时画一个灰色的空圆
			mPaint.setColor(Color.LTGRAY);
			canvas.drawCircle(cx, cy, radius, mPaint);
			return;
		}
		float startAngle = -90;
		for (PieDataEntity entity : mDataList) {
			// Zero and negative values get no slice and no label.
			if (entity.getValue() <= 0)
				continue;
			// Example: values 1 and 3 give sweeps of 90 and 270 degrees.
			float sweepAngle = entity.getValue() / sum * 360;
			mPaint.setColor(entity.getColor());
			canvas.drawArc(mRect, startAngle, sweepAngle, true, mPaint);
			double middle = Math.toRadians(startAngle + sweepAngle / 2);
			float textX = cx + (float) (Math.cos(middle) * radius * 0.6);
			// Subtracting half of ascent plus descent centres the text vertically on the point.
			float textY = cy + (float) (Math.sin(middle) * radius * 0.6)
					- (mTextPaint.ascent() + mTextPaint.descent()) / 2;
			canvas.drawText(entity.getName(), textX, textY, mTextPaint);
			startAngle += sweepAngle;
		}
	}
}
