package com.jb.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.norrobex.notes.NoteManager;
import com.norrobex.notes.NotePopupWindow;
import com.norrobex.notes.ReadingNoteActivity;
import com.norrobex.protocol.data.AdInfo;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.setting.ReadSettingActivity;
import com.norrobex.typeface.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * The reader's view: the page (child 0, the TextView the PageLoader shows pages in), a header
 * with the chapter's name and the page number, and the reading menu over them.
 * <p>
 * A tap on the left third of the page turns back, on the right third forward, in the middle it
 * opens or closes the menu (previous / next chapter, notes, this book's notes, typeface, reader
 * settings, leave). A long press selects page text for a note.
 */
public class ReaderLayout extends FrameLayout implements View.OnClickListener,
		TypefaceManager.TypefaceListener, NotePopupWindow.OnActionListener {

	private static ReaderLayout instance;

	private final Activity activity;
	private final ReadController controller;
	private final TextView pageText;
	private final TextView header;
	private final View menu;
	private PageLoader loader;
	/** The colours of notes of colour type 201 to 204. */
	private static final int[] NOTE_COLORS = { R.color.notes_color_201, R.color.notes_color_202,
			R.color.notes_color_203, R.color.notes_color_204 };

	/** The selection in the page text (start, end), or start -1 when nothing is selected. */
	private int selectionStart = -1;
	private int selectionEnd;
	private float downX;
	private float downY;
	/** A long press selects the line of the page text pressed. */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			int offset = pageText.getOffsetForPosition(downX - pageText.getLeft(), downY - pageText.getTop());
			Layout layout = pageText.getLayout();
			if (offset >= 0 && layout != null && !isMenuShown()) {
				selectTo(layout.getLineStart(layout.getLineForOffset(offset)), downY);
			}
		}
	};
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
		menu.findViewById(R.id.reader_menu_notes).setOnClickListener(this);
		menu.findViewById(R.id.reader_menu_book_notes).setOnClickListener(this);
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
		selectionStart = -1;
		showNotes();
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

	/** Selects from start to the end of the line at y of the page text. */
	private void selectTo(int start, float y) {
		Layout layout = pageText.getLayout();
		int line = layout.getLineForVertical((int) y - pageText.getTop() - pageText.getTotalPaddingTop());
		int end = layout.getLineEnd(line);
		CharSequence text = pageText.getText();
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		if (end > start) {
			selectionStart = start;
			selectionEnd = end;
			showNotes();
		}
	}

	/** Draws the notes kept for the page shown (NoteManager) and the selection over its text. */
	private void showNotes() {
		Page page = loader != null ? loader.getCurrentPage() : null;
		if (page == null) {
			return;
		}
		SpannableString text = new SpannableString(page.content.toString());
		for (NoteInfo note : pageNotes(page, 0, text.length())) {
			int start = Math.max(0, note.getAbsoluteBeginIndex() - page.startIndex);
			int end = Math.min(text.length(), note.getAbsoluteEndIndex() + 1 - page.startIndex);
			int colorType = Math.max(201, Math.min(204, note.getColorType()));
			text.setSpan(new BackgroundColorSpan(getResources().getColor(NOTE_COLORS[colorType - 201])), start, end, 0);
			text.setSpan(new UnderlineSpan(), start, end, 0);
		}
		if (selectionStart >= 0) {
			text.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.reader_selection)), selectionStart,
					selectionEnd, 0);
		}
		pageText.setText(text);
	}

	/** The notes of the page's chapter that cover some of the page text from start to end. */
	private List<NoteInfo> pageNotes(Page page, int start, int end) {
		List<NoteInfo> notes = new ArrayList<NoteInfo>();
		for (NoteInfo note : NoteManager.loadChapter(controller.getBookId(), page.getChapter())) {
			if (note.getPId() == page.getChapter() && note.getAbsoluteBeginIndex() < page.startIndex + end
					&& note.getAbsoluteEndIndex() >= page.startIndex + start) {
				notes.add(note);
			}
		}
		return notes;
	}

	/**
	 * The selection is let go: NotePopupWindow offers its actions on the notes it covers, or on a
	 * new note of the selected text.
	 */
	private void offerNoteActions() {
		Page page = loader.getCurrentPage();
		List<NoteInfo> notes = pageNotes(page, selectionStart, selectionEnd);
		int mode = notes.isEmpty() ? 0 : 1;
		if (notes.isEmpty()) {
			NoteInfo note = new NoteInfo(controller.getBookId());
			note.setNoteDetails(page.getChapter(), 0, page.startIndex + selectionStart,
					page.startIndex + selectionEnd - 1, 0, loader.getProgress(),
					pageText.getText().subSequence(selectionStart, selectionEnd).toString(), 0);
			notes.add(note);
		}
		Layout layout = pageText.getLayout();
		int[] at = new int[2];
		pageText.getLocationOnScreen(at);
		int top = at[1] + pageText.getTotalPaddingTop();
		NotePopupWindow popup = new NotePopupWindow(activity,
				new PointF(at[0] + downX, top + layout.getLineTop(layout.getLineForOffset(selectionStart))),
				new PointF(at[0] + downX, top + layout.getLineBottom(layout.getLineForOffset(selectionEnd))), true);
		popup.setOnActionListener(this);
		popup.show(notes, mode);
	}

	/**
	 * A note action was taken (1: the notes changed, here or elsewhere; 2: copy or edit): the
	 * selection ends and the page shows the notes as they are now.
	 */
	@Override
	public void onAction(int type) {
		selectionStart = -1;
		showNotes();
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
			downX = event.getX();
			downY = event.getY();
			selectionStart = -1;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving after the long press stretches the selection to the line under the finger;
			// moving before it is no long press.
			if (selectionStart >= 0) {
				selectTo(selectionStart, event.getY());
			} else if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
				removeCallbacks(longPress);
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			removeCallbacks(longPress);
			if (selectionStart >= 0) {
				offerNoteActions();
				return true;
			}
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
		} else if (id == R.id.reader_menu_notes) {
			activity.startActivity(new Intent(activity, ReadingNoteActivity.class));
		} else if (id == R.id.reader_menu_book_notes) {
			BookReadActivity.getCurrent().showBookNotes();
		} else if (id == R.id.reader_menu_typeface) {
			chooseTypeface();
		} else if (id == R.id.reader_menu_settings) {
			activity.startActivity(new Intent(activity, ReadSettingActivity.class));
		} else if (id == R.id.reader_menu_back) {
			activity.onBackPressed();
		}
	}
}
