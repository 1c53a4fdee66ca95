package com.norrobex.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The rows of one calendar month, stacked top to bottom at full width: child 0 is the header row
 * of weekday names, children 1 to 6 are week rows. Only the header and the first
 * {@link #setNumRows(int)} week rows take space; the rows after them are not laid out.
 */
public class CalendarGridView extends ViewGroup {
	private int numRows = 6;

	public CalendarGridView(Context context) {
		super(context);
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header row keeps the height of its labels; week rows make square cells.
		if (getChildCount() > 0 && getChildAt(0) instanceof CalendarRowView) {
			((CalendarRowView) getChildAt(0)).setIsHeaderRow(true);
		}
	}

	/** The number of week rows the month needs (4 to 6). */
	public void setNumRows(int numRows) {
		if (this.numRows != numRows) {
			this.numRows = numRows;
			requestLayout();
		}
	}

	private boolean isShown(int index, View child) {
		return index <= numRows && child.getVisibility() != GONE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int rowWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int rowWidthSpec = MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY);
		int rowHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isShown(i, child)) {
				child.measure(rowWidthSpec, rowHeightSpec);
				height += child.getMeasuredHeight();
			}
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isShown(i, child)) {
				int height = child.getMeasuredHeight();
				child.layout(left, top, left + child.getMeasuredWidth(), top + height);
				top += height;
			} else {
				child.layout(left, top, left, top);
			}
		}
	}
}
