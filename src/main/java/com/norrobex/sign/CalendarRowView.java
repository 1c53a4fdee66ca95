/*
 * Lays out one calendar row as seven equal columns across the measured width, giving each child
 * the full row height. The row's own height is its tallest child plus vertical padding.
 */
package com.norrobex.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.util2.DensityUtil;

public class CalendarRowView extends ViewGroup {
	private boolean isHeaderRow;

	public CalendarRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// Children start non-clickable. CalendarView later calls setOnClickListener on selectable
		// cells, which makes those cells clickable again.
		child.setClickable(false);
		super.addView(child, index, params);
	}

	private int cellWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		cellWidth = width / 7;
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth,MeasureSpec.EXACTLY);
		if (!isHeaderRow) {
			// A measure spec packs mode and size, so adding pixels to the EXACTLY spec raises only
			// its size. A 100px cell with 5dp at 10px gives week rows an exact height of 110.
			// Header rows keep the parent's height spec.
			heightMeasureSpec = cellWidthSpec + DensityUtil.dip2px(getContext(), 5);
		}
		int count = getChildCount();
		int maxHeight = 0;
		for (int childIndex = 0; childIndex < count; childIndex++) {
			View child = getChildAt(childIndex);
			child.measure(cellWidthSpec, heightMeasureSpec);
			int childHeight = child.getMeasuredHeight();
			if (childHeight > maxHeight) {
				maxHeight = childHeight;
			}
		}
		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
				maxHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;

		int count = getChildCount();
		for (int childIndex = 0; childIndex < count; childIndex++) {
			View child = getChildAt(childIndex);
			int cl = cellWidth * childIndex;
			int cr = cl + cellWidth;
			int cb = height;
			child.layout(cl, 0, cr, cb);
		}
	}

	public void setIsHeaderRow(boolean isHeaderRow) {
		this.isHeaderRow = isHeaderRow;
	}
}
