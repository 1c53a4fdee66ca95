package com.norrobex.feeList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A box for the rows of a purchase choice: its children on a rounded, bordered background, with a
 * small label (such as "8.8折") in the top right corner. The border takes the selected colour while
 * the view is selected. Every setter returns the layout, so a style is set in one chain.
 */
public class ConciseLabelLayout extends FrameLayout {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Path labelPath = new Path();

	/** Label width to label height. */
	private float labelRatio = 2f;
	private String labelText = "";
	private float borderWidth = 1f;
	private float cornerRadius = 0f;
	private int borderColor = 0xff808080;
	private int selectedBorderColor = 0xff68a2fd;

	public ConciseLabelLayout(Context context) {
		this(context, null);
	}

	public ConciseLabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x00000000);
		borderPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setColor(selectedBorderColor);
		labelTextPaint.setColor(0xffffffff);
		labelTextPaint.setTextAlign(Paint.Align.CENTER);
		labelTextPaint.setTextSize(24f);
	}

	public ConciseLabelLayout setLabelRatio(float ratio) {
		labelRatio = ratio;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelText(String text) {
		labelText = text == null ? "" : text;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelTextSize(float size) {
		labelTextPaint.setTextSize(size);
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelTextColor(int color) {
		labelTextPaint.setColor(color);
		invalidate();
		return this;
	}

	public ConciseLabelLayout setLabelBackgroundColor(int color) {
		labelPaint.setColor(color);
		invalidate();
		return this;
	}

	public ConciseLabelLayout setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setContentBackgroundColor(int color) {
		fillPaint.setColor(color);
		invalidate();
		return this;
	}

	public ConciseLabelLayout setBorderColor(int color) {
		borderColor = color;
		invalidate();
		return this;
	}

	public ConciseLabelLayout setSelectedBorderColor(int color) {
		selectedBorderColor = color;
		invalidate();
		return this;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = borderWidth / 2f;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(isSelected() ? selectedBorderColor : borderColor);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (labelText.length() == 0) {
			return;
		}
		// The label sits in the top right corner, over the children, its outer corner following
		// the box's rounding.
		Paint.FontMetrics fm = labelTextPaint.getFontMetrics();
		float labelHeight = (fm.descent - fm.ascent) * 1.2f;
		float labelWidth = Math.max(labelHeight * labelRatio, labelTextPaint.measureText(labelText) + labelHeight / 2f);
		LabelTextView.drawCornerLabel(canvas, labelPath, getWidth(), labelWidth, labelHeight, cornerRadius,
				labelPaint, labelText, labelTextPaint);
	}
}
