/*
 * Renders a CommonPage as an absolute layout, keeping one list of items as the single source for
 * input fields, drawing, hit testing and link building. The constructor adds an EditText for each
 * input item, and dispatchDraw paints all other items onto the canvas with one shared static
 * Paint. loadImages starts the countdown timer and requests the header and layout images; bitmaps
 * that arrive later through onImageLoaded are attached to elements with the same URL. A press and
 * release on the same item fills the item's href parameters from named input fields and passes the
 * link to ProtocolRouter. A Timer updates countdown buttons each second, is stopped when the view
 * is detached, and is restarted when it is attached again.
 */
package com.norrobex.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Toast;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ButtonElement;
import com.norrobex.protocol.control.element.CountdownButtonElement;
import com.norrobex.protocol.control.element.Element;
import com.norrobex.protocol.control.element.HyperlinkElement;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.control.element.InputElement;
import com.norrobex.protocol.control.element.TextElement;
import com.norrobex.protocol.control.element.TypesetElement;
import com.norrobex.protocol.control.message.CommonPage;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

public class ProtocolView extends AbsoluteLayout implements ImageLoader.ImageLoadListener {
	private ActivityHost host;
	private CommonPage protocol;
	/**
	 * Every instance shares this Paint, so each draw helper sets text size, typeface and colour
	 * itself instead of relying on what an earlier draw left behind.
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
	private static final Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
	/**
	 * Position in protocol.getItems() of the item being pressed, or -1 for none; drawItems
	 * highlights the item at this position.
	 */
	private int selectedIndex = -1;
	
	/**
	 * A null value means no ticks are scheduled; startCountdown and stopCountdown both test it.
	 */
	private Timer timer = null;
	
	public ProtocolView(ActivityHost host, CommonPage protocol) {
		super(host.getActivity());
		this.protocol = protocol;
		this.host = host;
		
		// Looper.prepare throws on a thread that already has a Looper, so it is only called when
		// the current thread has none.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		List<Control> items = protocol.getItems();
		int len = items.size();
		// Loaded once and copied for each field below.
		Drawable shape = getResources().getDrawable(R.drawable.mb_input_box);
		for (int i = 0; i < len; i++) {
			Control item = items.get(i);
			// Only items of type 10006 become real child views; every other item is painted by
			// drawItems.
			if (10006 == item.getType()) {
				InputElement input = (InputElement) item;
				EditText et = new EditText(this.getContext());
				// The font size is divided by the density and truncated: a size of 36 at density
				// 2.0 gives 18.
				et.setTextSize((int) (input.getFontSize() / AppConfig.density));
				et.setTextColor(0xFF000000);
				et.setPadding(0, 0, 0, 0);
				et.setHint(input.getValue());
				// With value type 1 the value is only a grey hint. With any other type the hint is
				// black, and focusing an empty field copies the hint in as text and selects it, so
				// typing replaces it.
				if (1 == input.getValueType()) {
					et.setHintTextColor(0xFFA1A1A1);
				} else {
					et.setHintTextColor(0xFF000000);
					et.setOnFocusChangeListener(new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (true == hasFocus) {
								if (et.getText().length() == 0) {
									et.setText(et.getHint());
								}
								et.selectAll();
							}
						}
					});
				}
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						input.height, 
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						input.left, 
						input.top);
				et.setLayoutParams(lp);
				// Each input field gets its own Drawable instance as background.
				et.setBackgroundDrawable(shape.getConstantState().newDrawable());
				
				this.addView(et);
				
				input.editText = et;	// 设置Element和View的对应
			}
		}
		
		// The field initializer at the end of the class runs before this constructor body, so this
		// assignment is not overwritten.
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The argument is ignored. Bitmaps the loader returns at once are used straight away; elements
	 * still without a drawable can be filled later by onImageLoaded.
	 */
	public void loadImages(Object obj) {
		startCountdown();
		
		ImageElement image = protocol.getHeader();
		if (image != null) {
			Bitmap bitmap = imageLoader.loadBitmap(AppConfig.imageCachePath, image.getImageSrc(), this);
			if (bitmap != null) {
				image.drawable = new BitmapDrawable(bitmap);
			}
		}
		List<Control> items = protocol.getItems();
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Control control = items.get(i);
			if (control instanceof LayoutControl) {
				LayoutControl layout = (LayoutControl) control;
				int count = layout.getCount();
				for (int j = 0; j < count; j++) {
					ImageElement layoutImage = layout.getElement(j);
					// Layout images that already have a drawable are skipped, so repeated calls do
					// not load them again; the header is always requested.
					if (layoutImage.drawable == null) {
						Bitmap bitmap = imageLoader.loadBitmap(AppConfig.imageCachePath, layoutImage.getImageSrc(), this);
						if (bitmap != null) {
							layoutImage.drawable = new BitmapDrawable(bitmap);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's own thread and subtracts one second from every tracked button on each
	 * run.
	 */
	class Countdown extends TimerTask {
		private List<CountdownButtonElement> items = new ArrayList<CountdownButtonElement>();
		@Override
		public void run() {
			int size = items.size();
			for(int index = 0; index < size; index++) {
				CountdownButtonElement temp = items.get(index);				
				temp.countdownMillis = temp.countdownMillis - 1000L;
				// Below 1000 ms the button is forced to all zeros and dropped from the list;
				// index and size step back so the element shifted into this slot is not skipped.
				if( temp.countdownMillis < 1000) {
					temp.countdownMillis = 0;
					temp.setText("00天00时00分00秒");
					items.remove(index);
					index--;
					size--;
					continue;
				}
				// Example: 90061000 ms gives 90061 s, then 1 day, 3661 / 3600 = 1 hour, 61 / 60 =
				// 1 minute and 1 second.
				long tagMillis = temp.countdownMillis / 1000;
				long day = tagMillis/86400;
				long hour = tagMillis % 86400/3600;
				long minute = tagMillis % 3600/60;
				long second = tagMillis % 60;
				temp.setText(twoUpNum(day) + getResources().getString(R.string.protocolview_1) + 
						twoUpNum(hour) + getResources().getString(R.string.protocolview_2)+ 
						twoUpNum(minute) + getResources().getString(R.string.protocolview_3)+ 
						twoUpNum(second) + getResources().getString(R.string.protocolview_4));
			}
			// postInvalidate is used instead of invalidate because this code runs off the UI
			// thread.
			postInvalidate();
			// When the last button reaches zero, the task cancels its own timer and clears the
			// field.
			if( items.size() <= 0 ) {
				stopCountdown();
			}
		}
		
		/**
		 * Pads a value to two digits and caps it at 99: 5 gives "05", and 123 days gives "99".
		 */
		private String twoUpNum(long time) {
			if( time > 99 ) return "99";
			return (time < 10 ? ("0" + time) : ("" + time));
		}
	}
	
	private void startCountdown() {
		// Only one timer per view; later calls do nothing while it runs. Buttons with less than
		// 1000 ms left are never scheduled, and the first tick comes one second after start.
		if( timer == null ) {
			Countdown countdown = null;
			List<Control> items = protocol.getItems();
			int len = items.size();
			for (int i = 0; i < len; i++) {
				Control item = items.get(i);
				if (10007 == item.getType()) {
					CountdownButtonElement temp = (CountdownButtonElement) item;
					if( temp.countdownMillis >= 1000) {
						if( countdown == null )	countdown = new Countdown();
						countdown.items.add(temp);
					}
				}
			}
			if( countdown != null ) {
				timer = new Timer();
				timer.scheduleAtFixedRate(countdown, 1000, 1000);
			}
		}
	}
	
	/**
	 * Cancelling drops the scheduled Countdown. The next startCountdown builds a new one from the
	 * current countdownMillis, so the time already counted down is kept.
	 */
	private void stopCountdown() {
		if( timer != null )	{
			timer.cancel();
			timer = null;
		}		
	}
	
	/**
	 * Set on detach only if the timer was running, so reattaching restarts only a countdown that
	 * was interrupted.
	 */
	private boolean countdownPaused = false;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (countdownPaused) {
			countdownPaused = false;
			startCountdown();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// This is recorded before stopCountdown, because stopCountdown sets timer to null.
		countdownPaused = (timer != null);
		stopCountdown();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Reports this listener as never cancelled.
	 */
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String imgUrl) {
		if (bitmap == null) {
			return;
		}
		if (imgUrl == null) {
			return;
		}
		ImageElement headerImage = protocol.getHeader();
		if ((headerImage != null) && imgUrl.equals(headerImage.getImageSrc())) {
			headerImage.drawable = new BitmapDrawable(bitmap);
			invalidate();
		} else {
			boolean match = false;
			List<Control> items = protocol.getItems();
			int len = items.size();
			for (int i = 0; i < len; i++) {
				Control control = items.get(i);
				if (control instanceof LayoutControl) {
					LayoutControl layout = (LayoutControl) control;
					int count = layout.getCount();
					for (int j = 0; j < count; j++) {
						ImageElement layoutImage = layout.getElement(j);
						if ((layoutImage.drawable == null) &&
								imgUrl.equals(layoutImage.getImageSrc())) {
							match = true;
							layoutImage.drawable = new BitmapDrawable(bitmap);
							invalidate();
							break;
						}
					}
					if (match) {
						break;
					}
				}
			}
			if (!match) {
				// A bitmap that matches no element is recycled, since nothing will draw it.
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * A press selects the item under the finger. A release over that same item follows its link.
	 * Moving off the selected item drops the selection but still consumes the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int index = hitTest(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true for a press on an item is what makes the later MOVE and UP events
			// arrive here; a press on empty space goes to super.
			if (index != -1) {
				if (this.selectedIndex != index) {
					this.selectedIndex = index;
					invalidate();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (index != -1) {
				if (this.selectedIndex == index) {
					List<Control> items = protocol.getItems();
					Control control = items.get(index);
					String link = ((Element) control).getHref();
					if ((link != null) && (0 != link.length())) {
						// Each parameter name that matches an input gets that input's text; names
						// without an input are left as they are in the link.
						List<String> paramNames = IntentUtils.getParamNames(link);
						if ((paramNames != null) && (0 != paramNames.size())) {
							int len = paramNames.size();
							new ArrayList<>();
							for (int i = 0; i < len; i++) {
								String paramName = paramNames.get(i);
								InputElement input = findInput(paramName);
								if (input != null) {
									String paramValue = input.editText.getText().toString();
									// With value type 2, an empty field falls back to the
									// element's own value.
									if (((paramValue == null) || (0 == paramValue.length())) && (2 == input.getValueType())) {
										paramValue = input.getValue();
									}
									// Text longer than the input's length shows a toast ending
									// with the limit and stops the substitution. Empty text shows
									// a different toast.
									int length = input.getLength();
									if (length < paramValue.length()) {
										Toast.makeText(this.getContext(), getContext().getString(2131100502) + length, Toast.LENGTH_SHORT).show();
										link = null;
										break;
									}
									if ((paramValue == null) || (0 == paramValue.length())) {
										Toast.makeText(this.getContext(), R.string.protocolview_5, Toast.LENGTH_SHORT).show();
										link = null;
										break;
									}
									link = IntentUtils.setParam(link, paramName, paramValue);
								}
							}
						}
						ProtocolRouter.handleLink(host, null, link, 0);
					}
					// The selection is cleared after any release on the selected item, whether or
					// not it had a link.
					this.selectedIndex = -1;
					invalidate();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.selectedIndex != index) {
				this.selectedIndex = -1;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			this.selectedIndex = -1;
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Returns the first input item whose name equals the given name, or null if none does.
	 */
	private InputElement findInput(String name) {
		List<Control> items = protocol.getItems();
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Control control = items.get(i);
			if (10006 == control.getType()) {
				InputElement input = (InputElement) control;
				if (name.equals(input.getName())) {
					return input;
				}
			}
		}
		return null;
	}

	/**
	 * Checks items in list order, so where items overlap the earlier one wins; every item is cast
	 * to Element.
	 */
	private int hitTest(int x, int y) {
		List<Control> items = protocol.getItems();
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Control item = items.get(i);
			if (((Element) item).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Items are painted before super.dispatchDraw, so the EditText children appear on top of them.
	 */
	protected void dispatchDraw(Canvas canvas) {
		drawItems(canvas);
		super.dispatchDraw(canvas);

	}

	/**
	 * Later items paint over earlier ones. Unknown types, and TypesetElement items whose data type
	 * is not 3, draw nothing.
	 */
	private void drawItems(Canvas canvas) {
		List<Control> items = protocol.getItems();
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Control item = items.get(i);
			switch(item.getType()) {
			case 10001: 	// TEXT
				TextElement textElement = (TextElement) item;
				drawTexts(canvas, textElement.lines, textElement.rects, textElement.getFontSize(),
						textElement.isBold(), textElement.getColor());
				break;
			case 10002: 	// LINK
				HyperlinkElement linkElement = (HyperlinkElement) item;
				drawTexts(canvas, linkElement.lines, linkElement.rects, linkElement.getFontSize(),
						false, 0xFF0000FF);
				drawLines(canvas, linkElement.rects, linkElement.getFontSize(), 0xFF0000FF, (i == this.selectedIndex));
				break;
			case 10003:	// IMAGE
				ImageElement imageElement = (ImageElement) item;
				drawBox(canvas, imageElement, (i == this.selectedIndex));
				break;
			case 10004:	// LABEL
				ButtonElement label = (ButtonElement) item;
				drawLabel(canvas, label, (i == this.selectedIndex));
				break;
			case 10007:	// LABEL
				CountdownButtonElement countdown = (CountdownButtonElement) item;
				drawLabel(canvas, countdown, (i == this.selectedIndex));
				break;
			case 10005: 	// LINE
				TypesetElement line = (TypesetElement) item;
				switch(line.getDataType()) {
				case 3: // separator
					drawSeparator(canvas, line);
					break;
				}
			}
		}
	}
	
	/**
	 * setColor also overwrites the alpha, so setAlpha has to come after it. For example,
	 * 0x8056A9BD gives colour 0x56A9BD at alpha 128.
	 */
	private void setFontColor(long color) {
		paint.setColor((int) (color & 0xFFFFFF));
		paint.setAlpha((int) ((color >>> 24) & 0xFF));
	}
	
	private void setFontBold(boolean bold) {
		if (bold) {
			paint.setTypeface(boldTypeface);
			paint.setFakeBoldText(true);
		} else {
			paint.setTypeface(normalTypeface);
			paint.setFakeBoldText(false);
		}
	}

	/**
	 * Each line is drawn with rects[i][0] and rects[i][1] as its text origin; if the two array
	 * lengths differ, nothing is drawn.
	 */
	private void drawTexts(Canvas canvas, String[] lines, int[][] rects, 
			int fontSize, boolean bold, long color) {
		if ((lines == null) || (0 == lines.length) ||
				(rects == null) || (lines.length != rects.length)) {
			return;
		}
		int len = lines.length;
		paint.setTextSize(fontSize);
		setFontBold(bold);
		setFontColor(color);
		for (int i = 0; i < len; i++) {
			canvas.drawText(lines[i], rects[i][0], rects[i][1], paint);
		}
	}
	
	/**
	 * Draws an underline from one pixel left of each rect to one pixel past its width. When
	 * selected, it adds a translucent box from fontSize + 2 above the baseline to 2 below it.
	 */
	private void drawLines(Canvas canvas, int[][] rects, int fontSize, 
			long color, boolean selected) {
		if ((rects == null) || (0 == rects.length)) {
			return;
		}
		int len = rects.length;
		paint.setTextSize(1);
		setFontBold(false);
		setFontColor(color);
		for (int i = 0; i < len; i++) {
			canvas.drawLine(rects[i][0]-1, rects[i][1]+2, rects[i][0]+rects[i][2]+1, 
						rects[i][1]+1, paint);
		}
		if (selected) {
			setFontBold(false);
			setFontColor(0x8056A9BD);
			for (int i = 0; i < len; i++) {
				canvas.drawRect(rects[i][0]-1, rects[i][1]-fontSize-2,
						rects[i][0]+rects[i][2]+1, rects[i][1]+2, paint);
			}
		}
	}
	
	/**
	 * Uses borderWidth and offsetX as the right and bottom edges of the background and highlight,
	 * and offsetY and index as the text origin.
	 */
	private void drawLabel(Canvas canvas, ButtonElement button, boolean selected) {
		setFontBold(button.isBold());
		Drawable drawable = button.getImage().drawable;
		if (drawable != null) {
			drawable.setBounds(button.left, button.top, button.borderWidth, button.offsetX);
			drawable.draw(canvas);
		}
		if (selected) {
			setFontColor(0x8056A9BD);
			canvas.drawRect(button.left, button.top, button.borderWidth, button.offsetX, paint);
		}
		paint.setTextSize(button.getFontSize());
		setFontColor(button.getColor());
		canvas.drawText(button.getText(), button.offsetY, button.index, paint);
	}
	
	/**
	 * Without a drawable, a STROKE outline stands in for the image, and the previous paint style
	 * is restored afterwards. With a drawable, selection adds a filled translucent overlay.
	 */
	private void drawBox(Canvas canvas, ImageElement imageElement, boolean selected) {
		if (imageElement.drawable == null) {
			setFontBold(false);
			if (selected) {
				setFontColor(0x8056A9BD);
			} else {
				setFontColor(0xFF888888);
			}
			paint.setTextSize(1);
			Paint.Style style = paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(imageElement.left, imageElement.top, 
					imageElement.offsetX, imageElement.offsetY, paint);
			paint.setStyle(style);
		} else {
			imageElement.drawable.setBounds(imageElement.left, imageElement.top, 
					imageElement.offsetX, imageElement.offsetY);
			imageElement.drawable.draw(canvas);
			if (selected) {
				setFontBold(false);
				setFontColor(0x8056A9BD);
				canvas.drawRect(imageElement.left, imageElement.top,
						imageElement.offsetX, imageElement.offsetY, paint);
			}
		}
	}
	
	/**
	 * Draws from (left, top) to (width, height) as the end point.
	 */
	private void drawSeparator(Canvas canvas, TypesetElement line) {
		setFontBold(false);
		setFontColor(0xFFAFAFAF);
		paint.setTextSize(1);
		canvas.drawLine(line.left, line.top, line.width, line.height, paint);
	}
	
	/**
	 * The size comes only from pageType and pageHeight, so the parent's measure specs never change
	 * it; super still measures the children.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(protocol.pageType, protocol.pageHeight);
	}
	
	private ImageLoader imageLoader = null;
}
