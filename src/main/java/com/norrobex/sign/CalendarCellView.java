/*
 * Draws one day cell of the sign-in calendar. onDraw paints thin grid lines, then the day number
 * right-aligned in the upper part, then an icon below it chosen by the sign type of the attached
 * MonthCellDescriptor. CalendarView attaches the descriptor and the text in populateGrid. Without
 * a descriptor the cell shows only its top and left lines and the number in the inactive colour,
 * and getSignType reports stateDefault.
 */
package com.norrobex.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCSignIn;

import jb.activity.mbook.R;

public class CalendarCellView extends TextView {
	private MonthCellDescriptor monthCellDescriptor;
	private Paint paint = new Paint();

	public CalendarCellView(Context context) {
		super(context);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMonthCellDescriptor(MonthCellDescriptor cellDescriptor) {
		this.monthCellDescriptor = cellDescriptor;
	}

	public int getSignType() {
		return monthCellDescriptor == null ? DCSignIn.stateDefault
				: monthCellDescriptor.getType();
	}
	
	public MonthCellDescriptor getMonthCellDescriptor() {
		return monthCellDescriptor;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Geometry is taken as fractions of the cell. For a 100x160 cell, start_x is 10, width is
		// 80, height is 60 and start_y is 90, so the icon fills (10,90)-(90,150) and the text ends
		// 10px from the right edge.
		int start_x = getWidth() / 10;
		int width = getWidth() * 8 / 10;
		int height = getHeight() * 6 / 16;
		int start_y = getHeight() * 9 / 16;
		paint.setAntiAlias(true);
		paint.setColor(0xffd8d8d8);
		paint.setStrokeWidth(2);
		// Every cell paints its own top and left borders. Right and bottom borders are painted
		// only on cells flagged lastColumn or lastRow, where no in-month neighbour follows to
		// paint them.
		canvas.drawLine(0, 1, getWidth(), 1, paint);
		canvas.drawLine(2, 0, 2, getHeight(),paint);
		if (monthCellDescriptor != null && monthCellDescriptor.lastColumn) {
			canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(),paint);
		}
		if (monthCellDescriptor != null && monthCellDescriptor.lastRow) {
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1,paint);
		}
		if (monthCellDescriptor != null && monthCellDescriptor != null
				&& monthCellDescriptor.isActive()) {
			paint.setColor(getResources().getColor(R.color.calendar_text_active));
		}else{
			paint.setColor(getResources().getColor(R.color.calendar_text_unactive));
		}

		paint.setTextSize(getTextSize());
		// The baseline is half of start_y plus one text size, so with start_y 90 and size 30 it
		// sits at 60, above the icon area.
		canvas.drawText(
				this.getText().toString(),
				getWidth()
						- measureTextWidth(this.getText().toString(),
								paint) - start_x,
				(int) (((float) start_y + paint.getTextSize()) / 2), paint);
		BitmapDrawable d = null;
		if (monthCellDescriptor != null
				&& monthCellDescriptor.getType() == DCSignIn.dayResignable) {
			d = (BitmapDrawable) getResources().getDrawable(
					R.drawable.mb_signable);
		} else if (monthCellDescriptor != null
				&& monthCellDescriptor.getType() == DCSignIn.daySigned) {
			d = (BitmapDrawable) getResources().getDrawable(
					R.drawable.mb_signed);
		} else if (monthCellDescriptor != null
				&& monthCellDescriptor.getType() == DCSignIn.dayToday) {
			d = (BitmapDrawable) getResources().getDrawable(
					R.drawable.mb_signing);
		} else if (monthCellDescriptor != null
				&& monthCellDescriptor.getType() == DCSignIn.stateDefault) {
		}
		if (d != null) {
			d.setBounds(start_x, start_y, width + start_x, height + start_y);
			d.draw(canvas);
		}

	}

	/**
	 * Sums the per-character advance widths that Paint reports, so empty text gives 0.
	 */
	private float measureTextWidth(String text, Paint paint) {
		float[] widths = new float[text.length()];

		paint.getTextWidths(text, widths);
		float width = 0;
		for (float wd : widths) {
			width = width + wd;
		}

		return width;
	}
}
