package com.norrobex.readExperience;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Line chart of the reading durations over the hours of a day: the points are (hour, value) pairs
 * from 0 to 24 (ReadStatistics.getHourValues), joined by a smooth curve whose area down to the
 * base line is filled. Vertical lines mark every six hours, labelled below; the average text is
 * written in the top left corner. The highest value reaches the top of the plot.
 */
public class CubicLineView extends View {
	private static final float MAX_HOUR = 24f;
	private static final int HOUR_STEP = 6;

	private float[] points = new float[0];
	private int lineColor = 0xFF68A2FD;
	private int verticalLineColor = 0xFF68A2FD;
	private int filledColor = 0x5368A2FD;
	private String averageText = "";

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path curve = new Path();
	private final Path area = new Path();
	private final float density;

	public CubicLineView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		fillPaint.setStyle(Paint.Style.FILL);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(Math.max(1f, density / 2));
		textPaint.setTextSize(11 * density);
	}

	/** Interleaved x,y pairs: x the hour (0 to 24), y the value at that hour. */
	public void setPoints(float[] xy) {
		int pairs = xy == null ? 0 : xy.length / 2;
		points = new float[pairs * 2];
		if (pairs > 0) {
			System.arraycopy(xy, 0, points, 0, pairs * 2);
		}
		invalidate();
	}

	public void setLineColor(int color) {
		lineColor = color;
		invalidate();
	}

	public void setVerticalLineColor(int color) {
		verticalLineColor = color;
		invalidate();
	}

	public void setFilledColor(int color) {
		filledColor = color;
		invalidate();
	}

	public void setAverageText(String text) {
		averageText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float margin = 12 * density;
		float textHeight = textPaint.getTextSize();
		float left = getPaddingLeft() + margin;
		float right = getWidth() - getPaddingRight() - margin;
		float top = getPaddingTop() + margin + (averageText.length() > 0 ? textHeight + margin / 2 : 0);
		float bottom = getHeight() - getPaddingBottom() - margin - textHeight;
		if (right <= left || bottom <= top) {
			return;
		}

		textPaint.setColor(lineColor);
		if (averageText.length() > 0) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(averageText, left, getPaddingTop() + margin + textHeight, textPaint);
		}

		// Vertical hour lines with their labels under the base line.
		gridPaint.setColor(verticalLineColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int hour = 0; hour <= MAX_HOUR; hour += HOUR_STEP) {
			float x = toX(hour, left, right);
			canvas.drawLine(x, top, x, bottom, gridPaint);
			canvas.drawText(hour + ":00", x, bottom + margin / 2 + textHeight, textPaint);
		}
		canvas.drawLine(left, bottom, right, bottom, gridPaint);

		int count = points.length / 2;
		if (count == 0) {
			return;
		}
		float max = 0;
		for (int i = 0; i < count; i++) {
			max = Math.max(max, points[i * 2 + 1]);
		}
		if (max <= 0) {
			max = 1;
		}

		// Each segment is a cubic whose control points sit half way across it at the heights of its
		// two ends, so the curve is smooth and never dips below the lower of its neighbours.
		curve.reset();
		float prevX = toX(points[0], left, right);
		float prevY = toY(points[1], max, top, bottom);
		curve.moveTo(prevX, prevY);
		for (int i = 1; i < count; i++) {
			float x = toX(points[i * 2], left, right);
			float y = toY(points[i * 2 + 1], max, top, bottom);
			float midX = (prevX + x) / 2;
			curve.cubicTo(midX, prevY, midX, y, x, y);
			prevX = x;
			prevY = y;
		}

		area.reset();
		area.addPath(curve);
		area.lineTo(prevX, bottom);
		area.lineTo(toX(points[0], left, right), bottom);
		area.close();
		fillPaint.setColor(filledColor);
		canvas.drawPath(area, fillPaint);

		linePaint.setColor(lineColor);
		canvas.drawPath(curve, linePaint);
	}

	private static float toX(float hour, float left, float right) {
		float h = Math.max(0, Math.min(MAX_HOUR, hour));
		return left + (right - left) * h / MAX_HOUR;
	}

	private static float toY(float value, float max, float top, float bottom) {
		float v = Math.max(0, value);
		return bottom - (bottom - top) * v / max;
	}
}
