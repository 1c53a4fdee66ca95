/*
 * Draws a progress bar from a tiled background image, a rounded fill and a cursor bitmap, and
 * turns touches into progress on a 0–10000 scale. onLayout measures the bar, and updateCursor maps
 * progress to progressPx, the fill length that onDraw and onTouchEvent share. The background is
 * cached in cachedBitmap and rebuilt only after a width change. With type 1 the bar is a four-step
 * backlight selector that snaps the fill, writes the level to ReaderSettings and persists it. A
 * ProgressListener gets each drag value and the value on release.
 */
package com.norrobex.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.DensityUtil;
import com.jb.reader.config.ReaderSettings;

import jb.activity.mbook.R;

public class M_ProgressBar extends View {
	protected RectF progressRect;
	private Paint paint;
	private Bitmap bgLeftBitmap;
	private Bitmap bgRightBitmap;
	private Bitmap bgCenterBitmap;
	private Bitmap cursorBitmap;
	private Bitmap cachedBitmap;
	private Bitmap markBitmap;
	private Context context = null;
	private int paddingDp = 16;// 转dip
	private float radius = 0;
	private float cursorX = 0;
	/**
	 * 1 selects the four-step backlight mode with marks and snapping; any other value gives a
	 * plain continuous bar.
	 */
	public int type = 0;
	private int bgRightWidth;
	private int bgLeftWidth;
	private int bgCenterWidth;
	private int barHeight = 0;
	private int barWidth = 0;
	private int barTop = 0;
	private int paddingLeft;
	private int progressPx = 0;
	private int cursorWidth;
	private float cursorY = 0;
	private int tileCount;
	private int viewWidth;
	private int viewHeight;
	private int progress = 0;

	public M_ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		loadBitmaps();
	}

	public ProgressListener listener;

	public static boolean enabled = false;

	void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgressChanged(progress);
		}
	}

	void notifyTouchUp(int progress) {
		if (listener != null) {
			listener.onProgressReleased(progress);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Measurements are redone only when the width changes, so a height-only change keeps the
		// old barTop and cursorY.
		if (viewWidth != getWidth()) {// 宽长变了
			viewWidth = getWidth();
			viewHeight = getHeight();

			paddingLeft = (int) (paddingDp * DensityUtil.density);

			// 修正barWidth
			barWidth = viewWidth - paddingLeft * 2;

			// Integer division drops the remainder, and buildBackground draws one extra center
			// tile (i <= tileCount) to cover it. bgCenterWidth comes from loadBitmaps, which the
			// constructor runs first.
			tileCount = (barWidth - bgRightWidth - bgLeftWidth) / bgCenterWidth;
			// 修正barTop
			barTop = (viewHeight - barHeight) / 2;
			radius = barHeight / 2;

			// 修正cursorX cursorY

			cursorX = paddingLeft - cursorWidth / 2;
			cursorY = (viewHeight - cursorBitmap.getHeight()) / 2f;
			if (cachedBitmap != null) {
				cachedBitmap.recycle();
				cachedBitmap = null;
			}
			updateCursor();
		}

	}

	private void updateCursor() {

		// Maps the 0–10000 scale to pixels, e.g. progress 3333 on a 600 px bar gives
		// 3333*600/10000 = 199 px.
		progressPx = progress * barWidth / 10000;

		// 防止出界
		if (progressPx < 0)
			progressPx = 0;
		else if (progressPx >= viewWidth - paddingLeft * 2)
			progressPx = viewWidth - paddingLeft * 2;

		invalidate();
	}

	/**
	 * 加载bitmap原图
	 */
	public void loadBitmaps() {
		Resources res = context.getResources();

		// Each resource must be a BitmapDrawable or the cast throws; the sizes read below drive
		// all the layout math.
		bgLeftBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.mb_pro_bg_left))
				.getBitmap();
		bgRightBitmap = ((BitmapDrawable) res
				.getDrawable(R.drawable.mb_pro_bg_right)).getBitmap();
		bgCenterBitmap = ((BitmapDrawable) res
				.getDrawable(R.drawable.mb_pro_bg_center)).getBitmap();
		cursorBitmap = ((BitmapDrawable) res
				.getDrawable(R.drawable.mb_pro_cursor)).getBitmap();
		markBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.mb_pro_mark))
				.getBitmap();
		// 初始化bitmaps
		barHeight = bgCenterBitmap.getHeight();
		bgRightWidth = bgRightBitmap.getWidth();
		bgLeftWidth = bgLeftBitmap.getWidth();
		bgCenterWidth = bgCenterBitmap.getWidth();
		cursorWidth = cursorBitmap.getWidth();

		// 初始化矩形
		progressRect = new RectF();

	}

	public void setCursorImg(Bitmap bitmap) {
		cursorBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (cachedBitmap == null)
			cachedBitmap = buildBackground();

		// 绘制背景剪贴画
		canvas.drawBitmap(cachedBitmap, paddingLeft, barTop, paint);

		// 绘制进度条
		progressRect.left = paddingLeft + 1;
		progressRect.top = barTop + 1;
		progressRect.right = paddingLeft + progressPx - 2;
		progressRect.bottom = barTop + barHeight - 1;

		paint.setColor(context.getResources().getColor(
				R.color.system_press_color));
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(progressRect, radius, radius, paint);

		if (type == 1) {
			for (int i = 1; i < 3; i++) {
				canvas.drawBitmap(markBitmap, paddingLeft + barWidth * i / 3,
						barTop + 1, paint);
			}
		}
		canvas.drawBitmap(cursorBitmap, cursorX + progressPx, cursorY, paint);
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Clamps the finger position to the bar, then converts it to the 0–10000 scale, e.g. x
			// = paddingLeft + 150 on a 600 px bar gives progress 2500.
			progressPx = x - paddingLeft;
			if (progressPx < 0)
				progressPx = 0;
			else if (progressPx >= viewWidth - paddingLeft * 2)
				progressPx = viewWidth - paddingLeft * 2;

			progress = progressPx * 10000 / barWidth;

			if (progress > 10000) {
				progress = 10000;
			} else if (progress <= 0) {
				progress = 0;
			}
			
			// 判断位置是否合理
			if (type == 1) {
				if (progressPx <= barWidth / 6) {
					progressPx = 0;
					if (ReaderSettings.backlightLevel == 0) {
						// An unchanged level returns before notifyProgress and invalidate, so
						// dragging within one zone persists, logs and notifies nothing.
						return true;
					} else {
						ReaderSettings.backlightLevel = 0;
					}
				} else if (progressPx <= barWidth / 2
						&& progressPx >= barWidth / 6) {
					progressPx = barWidth / 3;
					if (ReaderSettings.backlightLevel == 1) {
						return true;
					}
					ReaderSettings.backlightLevel = 1;
				} else if (progressPx <= barWidth * 5 / 6
						&& progressPx >= barWidth / 2) {
					progressPx = barWidth * 2 / 3;
					if (ReaderSettings.backlightLevel == 2) {
						return true;
					}
					ReaderSettings.backlightLevel = 2;
				} else {
					progressPx = barWidth;
					if (ReaderSettings.backlightLevel == 3) {
						return true;
					}
					ReaderSettings.backlightLevel = 3;
				}
				// Reached only when the level changed: the level is saved, then one analytics
				// event chosen by the new level is logged.
				FirstLaunchGuide.getInstance().saveBacklightLevel(ReaderSettings.backlightLevel);
				if (ReaderSettings.backlightLevel == 0) {
					Analytics.onEvent("setting_bg_light_one_min");
				} else if(1 == ReaderSettings.backlightLevel) {
					Analytics.onEvent("setting_bg_light_three_min");
				} else if(2 == ReaderSettings.backlightLevel) {
					Analytics.onEvent("setting_bg_light_five_min");					
				} else  {
					Analytics.onEvent("setting_bg_light_forever");					
				}
			}
			notifyProgress(progress);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			notifyTouchUp(progress);
			break;
		}

		invalidate();
		// Consuming every event, DOWN included, keeps the later MOVE and UP events coming to this
		// view.
		return true;
	}
	
	public void applySavedLevel(int saveLevel) {
		// Maps backlight level 0–3 to 0, 3333, 6666 or 10000, and any other level leaves progress
		// as it was. Nothing is redrawn here; progressPx is derived from progress when onLayout
		// next sees a new width.
		switch (ReaderSettings.backlightLevel) {
		case 0:
			progress = 0;
			break;
		case 1:
			progress = 10000 / 3;
			break;
		case 2:
			progress = 10000 * 2 / 3;
			break;
		case 3:
			progress = 10000;
			break;

		default:
			break;
		}
	}

	/**
	 * Composes the bar background: center tiles starting at x = bgRightWidth, then the left and
	 * right caps drawn last so they cover any tile overhang at the ends.
	 */
	private Bitmap buildBackground() {
		Bitmap bg = Bitmap.createBitmap(barWidth, barHeight,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas();
		c.setBitmap(bg);
		for (int i = 0; i <= tileCount; i++)
			c.drawBitmap(bgCenterBitmap, bgRightWidth + bgCenterWidth * i, 0, paint);
		c.drawBitmap(bgLeftBitmap, 0, 0, paint);
		c.drawBitmap(bgRightBitmap, barWidth - bgRightWidth, 0, paint);
		return bg;
	}

	public interface ProgressListener {

		void onProgressChanged(int progress);

		void onProgressReleased(int progress);

	}
}
