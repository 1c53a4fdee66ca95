package com.norrobex.feeList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * One purchase choice drawn as a rounded, bordered box: a title line ("购买2000章"), the original
 * price struck through, the current price, and an optional label (such as "8.8折") in the top right
 * corner. Every setter returns the view, so a style is set in one chain.
 */
public class LabelTextView extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint originalPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Path labelPath = new Path();

	private float cornerRadius = 0f;
	private float borderWidth = 1f;
	private boolean showLabel = false;
	private String labelText = "";
	private String titleText = "";
	private String originalPriceText = "";
	private String currentPriceText = "";

	public LabelTextView(Context context) {
		super(context);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setColor(0xff68a2fd);
		labelTextPaint.setColor(0xffffffff);
		labelTextPaint.setTextSize(24f);
		labelTextPaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(32f);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		originalPricePaint.setTextSize(24f);
		originalPricePaint.setTextAlign(Paint.Align.CENTER);
		originalPricePaint.setFlags(originalPricePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		currentPricePaint.setTextSize(28f);
		currentPricePaint.setTextAlign(Paint.Align.CENTER);
	}

	public LabelTextView setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
		return this;
	}

	public LabelTextView setBorderWidth(float width) {
		borderWidth = width;
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
		return this;
	}

	public LabelTextView setShowLabel(boolean show) {
		showLabel = show;
		invalidate();
		return this;
	}

	public LabelTextView setLabelText(String text) {
		labelText = text == null ? "" : text;
		invalidate();
		return this;
	}

	public LabelTextView setLabelTextSize(float size) {
		labelTextPaint.setTextSize(size);
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setLabelTextColor(int color) {
		labelTextPaint.setColor(color);
		invalidate();
		return this;
	}

	public LabelTextView setLabelBackgroundColor(int color) {
		labelPaint.setColor(color);
		invalidate();
		return this;
	}

	public LabelTextView setTitleText(String text) {
		titleText = text == null ? "" : text;
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setTitleTextSize(float size) {
		titlePaint.setTextSize(size);
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setTitleTextColor(int color) {
		titlePaint.setColor(color);
		invalidate();
		return this;
	}

	public LabelTextView setOriginalPriceText(String text) {
		originalPriceText = text == null ? "" : text;
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setOriginalPriceTextSize(float size) {
		originalPricePaint.setTextSize(size);
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setOriginalPriceTextColor(int color) {
		originalPricePaint.setColor(color);
		invalidate();
		return this;
	}

	public LabelTextView setCurrentPriceText(String text) {
		currentPriceText = text == null ? "" : text;
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setCurrentPriceTextSize(float size) {
		currentPricePaint.setTextSize(size);
		requestLayout();
		invalidate();
		return this;
	}

	public LabelTextView setCurrentPriceTextColor(int color) {
		currentPricePaint.setColor(color);
		invalidate();
		return this;
	}

	private static float lineHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	private float labelHeight() {
		return showLabel && labelText.length() > 0 ? lineHeight(labelTextPaint) * 1.2f : 0f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float padding = Math.max(cornerRadius, borderWidth) + lineHeight(titlePaint) / 2f;
		float content = Math.max(titlePaint.measureText(titleText),
				Math.max(originalPricePaint.measureText(originalPriceText), currentPricePaint.measureText(currentPriceText)));
		int width = (int) Math.ceil(content + padding * 2);
		int height = (int) Math.ceil(labelHeight() + lineHeight(titlePaint) + lineHeight(originalPricePaint)
				+ lineHeight(currentPricePaint) + padding * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = borderWidth / 2f;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(labelPaint.getColor());
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);

		// The three lines are centred one under the other in the space below the label.
		float labelHeight = labelHeight();
		float lines = lineHeight(titlePaint) + lineHeight(originalPricePaint) + lineHeight(currentPricePaint);
		float y = labelHeight + (getHeight() - labelHeight - lines) / 2f;
		float cx = getWidth() / 2f;
		y = drawLine(canvas, titleText, titlePaint, cx, y);
		y = drawLine(canvas, originalPriceText, originalPricePaint, cx, y);
		drawLine(canvas, currentPriceText, currentPricePaint, cx, y);

		if (labelHeight > 0) {
			float labelWidth = labelTextPaint.measureText(labelText) + labelHeight;
			drawCornerLabel(canvas, labelPath, getWidth(), labelWidth, labelHeight, cornerRadius,
					labelPaint, labelText, labelTextPaint);
		}
	}

	/**
	 * Draws a corner label (also ConciseLabelLayout's): a tab labelWidth wide and labelHeight high in
	 * the top right corner of a box width wide, its outer corner following the box's rounding
	 * (cornerRadius, at most half the tab's height), the text centred in it.
	 */
	static void drawCornerLabel(Canvas canvas, Path path, float width, float labelWidth, float labelHeight,
			float cornerRadius, Paint labelPaint, String text, Paint textPaint) {
		float right = width;
		float left = right - labelWidth;
		float r = Math.min(cornerRadius, labelHeight / 2f);
		path.reset();
		path.moveTo(left, 0);
		path.lineTo(right - r, 0);
		path.quadTo(right, 0, right, r);
		path.lineTo(right, labelHeight);
		path.lineTo(left + r, labelHeight);
		path.quadTo(left, labelHeight, left, labelHeight - r);
		path.close();
		canvas.drawPath(path, labelPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(text, left + labelWidth / 2f, labelHeight / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
	}

	/** Draws one line with its top at y; returns the top of the next line. */
	private static float drawLine(Canvas canvas, String text, Paint paint, float cx, float y) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, cx, y - fm.ascent, paint);
		return y + fm.descent - fm.ascent;
	}
}
