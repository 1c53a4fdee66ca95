package com.jb.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.book.config.ReaderConfig;
import com.jb.book.loader.PageLoader;
import com.jb.book.render.model.Page;
import com.jb.reader.config.ReaderSettings;
import com.jb.reading.ReadController;
import com.norrobex.protocol.data.AdInfo;
import com.norrobex.setting.ReadSettingActivity;
import com.norrobex.typeface.TypefaceManager;

import java.util.List;

import jb.activity.mbook.R;

/**
 * The reader's view: the page (child 0, the TextView the PageLoader shows pages in), a header
 * with the chapter's name and the page number, and the reading menu over them.
 * <p>
 * A tap on the left third of the page turns back, on the right third forward, in the middle it
 * opens or closes the menu (previous / next chapter, reader settings, leave).
 */
public class ReaderLayout extends FrameLayout implements View.OnClickListener,
		TypefaceManager.TypefaceListener {

	private static ReaderLayout instance;

	private final Activity activity;
	private final ReadController controller;
	private final TextView pageText;
	private final TextView header;
	private final View menu;
	private PageLoader loader;
	/** 1 or -1 while a page turn forward or back waits for its page (maybe of the next chapter); else 0. */
	private int turning;

	public ReaderLayout(Activity activity, ReadController controller) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
		pageText = new TextView(activity);
		pageText.setId(R.id.reader_page_text);
		addView(pageText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		header = new TextView(activity);
		header.setId(R.id.reader_page_header);
		header.setSingleLine(true);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		menu = LayoutInflater.from(activity).inflate(R.layout.reader_menu, this, false);
		menu.setVisibility(View.GONE);
		addView(menu);
		menu.findViewById(R.id.reader_menu_prev).setOnClickListener(this);
		menu.findViewById(R.id.reader_menu_next).setOnClickListener(this);
		menu.findViewById(R.id.reader_menu_typeface).setOnClickListener(this);
		menu.findViewById(R.id.reader_menu_settings).setOnClickListener(this);
		menu.findViewById(R.id.reader_menu_back).setOnClickListener(this);
		applyConfig(activity, ReaderSettings.getInstance().getReaderConfig());
		instance = this;
	}

	/** The reader view on screen now, or null. */
	public static ReaderLayout getInstance() {
		return instance;
	}

	/** The loader showing its pages in this view (set by PageLoader.attachView). */
	public void setLoader(PageLoader loader) {
		this.loader = loader;
	}

	/** There is no chapter before the first: the page shown stays. */
	public void onFirstChapter() {
		turning = 0;
		if (loader != null) {
			loader.cancelTurn();
		}
	}

	/** There is no chapter after the last: the page shown stays. */
	public void onLastChapter() {
		turning = 0;
		if (loader != null) {
			loader.cancelTurn();
		}
	}

	/** Lays out the page with the config's text size, colours, spacing and margins. */
	public void applyConfig(Activity activity, ReaderConfig config) {
		float density = activity.getResources().getDisplayMetrics().density;
		int h = (int) (config.marginHorizontal * density);
		int v = (int) (config.marginVertical * density);
		setBackgroundColor(config.backgroundColor);
		pageText.setTextColor(config.textColor);
		pageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
		pageText.setLineSpacing(config.lineSpacing * config.textSize * density, 1f);
		pageText.setTypeface(TypefaceManager.getInstance().getBodyTypeface());
		header.setTypeface(TypefaceManager.getInstance().getTitleTypeface());
		pageText.setPadding(h, v + (int) (12 * density), h, v);
		header.setTextColor(config.textColor);
		header.setPadding(h, v / 2, h, 0);
		if (loader != null) {
			loader.relayout();
		}
	}

	/** A page was shown: the header shows the chapter's name and the page number. */
	public void onPageShown(Page page, int index, int count) {
		String name = page.chapterName != null ? page.chapterName : "";
		header.setText(name + "  " + (index + 1) + "/" + count);
		if (turning != 0) {
			animateTurn(turning);
			turning = 0;
		}
	}

	public void nextPage() {
		if (loader != null) {
			turning = 1;
			loader.nextPage();
		}
	}

	public void prevPage() {
		if (loader != null) {
			turning = -1;
			loader.prevPage();
		}
	}

	/**
	 * The page turned shows with the page turn mode set (ReaderSettings.scrollMode): 0 turns over
	 * from the edge it is turned at, 1 slides in vertically, 2 horizontally, 3 shows at once.
	 */
	private void animateTurn(int direction) {
		Animation turn;
		if (ReaderSettings.scrollMode == 0) {
			turn = new ScaleAnimation(0f, 1f, 1f, 1f, direction > 0 ? pageText.getWidth() : 0, 0);
		} else if (ReaderSettings.scrollMode == 1) {
			turn = new TranslateAnimation(0, 0, direction * pageText.getHeight(), 0);
		} else if (ReaderSettings.scrollMode == 2) {
			turn = new TranslateAnimation(direction * pageText.getWidth(), 0, 0, 0);
		} else {
			return;
		}
		turn.setDuration(300);
		pageText.startAnimation(turn);
	}

	public boolean isMenuShown() {
		return menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu(boolean show) {
		menu.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** This view leaves the screen. */
	public void release() {
		if (instance == this) {
			instance = null;
		}
		loader = null;
	}

	/**
	 * Lists the default typeface and the server's (4497, asked for at the main screen's start); the
	 * one picked is downloaded when missing and then draws the page.
	 */
	private void chooseTypeface() {
		final List<AdInfo> typefaces = TypefaceManager.getInstance().getTypefaceList();
		int count = typefaces == null ? 0 : typefaces.size();
		String[] names = new String[count + 1];
		names[0] = activity.getString(R.string.reader_typeface_default);
		for (int i = 0; i < count; i++) {
			names[i + 1] = typefaces.get(i).name;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.reader_menu_typeface)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TypefaceManager.getInstance().setListener(ReaderLayout.this);
						TypefaceManager.getInstance().selectTypeface(which == 0 ? null : typefaces.get(which - 1),
								ReaderLayout.this);
					}
				}).show();
	}

	@Override
	public void onLoading() {
		Toast.makeText(activity, R.string.reader_typeface_loading, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgress(int percent) {
	}

	/** The typeface chosen is there: the page is laid out again with it. */
	@Override
	public void onUpdated() {
		applyConfig(activity, ReaderSettings.getInstance().getReaderConfig());
	}

	@Override
	public void onError(Exception e, int position) {
		Toast.makeText(activity, R.string.reader_typeface_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int width = getWidth();
			float x = event.getX();
			if (isMenuShown()) {
				showMenu(false);
			} else if (x < width / 3f) {
				prevPage();
			} else if (x > width * 2f / 3f) {
				nextPage();
			} else {
				showMenu(true);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		showMenu(false);
		Page page = loader != null ? loader.getCurrentPage() : null;
		if (id == R.id.reader_menu_prev || id == R.id.reader_menu_next) {
			if (page != null) {
				controller.loadNeighborChapter(page, id == R.id.reader_menu_next, true, false);
			}
		} else if (id == R.id.reader_menu_typeface) {
			chooseTypeface();
		} else if (id == R.id.reader_menu_settings) {
			activity.startActivity(new Intent(activity, ReadSettingActivity.class));
		} else if (id == R.id.reader_menu_back) {
			activity.onBackPressed();
		}
	}
}
