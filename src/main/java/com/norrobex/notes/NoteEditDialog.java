/*
 * Bottom-anchored dialog that shows the text of one or more notes and lets the user edit their
 * remark. The caller sets notes and mode, and may set a dismiss callback, before calling show.
 * show joins the notes' text and remarks into the fields. Done writes the remark back through
 * NoteManager, saving or updating depending on mode, then sends a change broadcast, shows a toast
 * and dismisses. A static flag shared by all instances stops a second dialog from opening while
 * one is up.
 */
package com.norrobex.notes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util2.ToastUtil;

import java.util.Date;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

public class NoteEditDialog extends Dialog implements View.OnClickListener {
	public static interface DismissCallback {
		void onDismiss();
	}

	private LayoutInflater inflater;
	private View contentView;
	private ImageView backButton;
	private TextView titleView;
	private Button doneButton;
	private EditText remarkInput;
	private TextView contentText;
	/**
	 * Any value other than 0 or 1 makes Done store nothing, but it still broadcasts, shows the
	 * toast and closes.
	 */
	public int mode;// 0:保存笔记,1:修改动作
	/**
	 * This must be filled before show. Every note in the list receives the same remark text when
	 * Done is pressed.
	 */
	public List<NoteInfo> notes;

	private DismissCallback callback;

	/**
	 * Static, so shared by every dialog. show does nothing while it is true, and dismiss or the
	 * window being detached clears it.
	 */
	private static boolean showing = false;
	private Context context;

	public NoteEditDialog(Context context) {
		super(context, R.style.dialog_tran);
		this.context = context;
		initViews();
	}

	private void initViews() {
		getWindow().setGravity(Gravity.BOTTOM);
		// The no-title feature has to be requested before setContentView below, because Android
		// rejects it once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(R.layout.mb_notes_edit_layout, null);

		backButton = (ImageView) contentView.findViewById(R.id.category_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) contentView.findViewById(R.id.tvTitle);
		titleView.setOnClickListener(this);

		doneButton = (Button) contentView.findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		remarkInput = (EditText) contentView.findViewById(R.id.note_remark);
		contentText = (TextView) contentView.findViewById(R.id.note_content);

		//皮肤处理
		Resources rs  = context.getResources();
		int skinId = NorroBexApplicationLike.getSkinID();
		// The skin for the application's current skin id is loaded first, so that getTopBackground
		// returns that skin's drawable.
		SkinHelper.loadSkin(rs, skinId);
		View ly = (contentView.findViewById(R.id.ly));
		ly.setBackgroundDrawable(SkinHelper.getTopBackground(contentView.getContext()));

		setContentView(contentView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onClick(View v) {
		if (v == backButton || v == titleView) {
			dismiss();
		} else if (v == doneButton) {
			if (mode == 0) {// 保存笔记
				// Saving goes through NoteManager.saveNote. It merges the note with notes whose
				// ranges overlap or touch it, and it stores nothing when the note's book is not
				// the one NoteManager has cached.
				for (NoteInfo note : notes) {
					note.setChapterName(remarkInput.getText().toString());
					NoteManager.saveNote(note);
				}
			} else if (mode == 1) {// 修改笔记
				for (NoteInfo note : notes) {
					// The time is stamped here, and updateNote stamps it again before writing to
					// the database.
					note.setCreateTime(new Date());
					note.setChapterName(remarkInput.getText().toString());
					NoteManager.updateNote(note);
				}
			}

			// The broadcast tells other parts of the program that reading data has changed.
			context.sendBroadcast(new Intent("broadcast_read_data_chg"));
			ToastUtil.show(context,
					context.getString(R.string.booknoteactivity_3));
			dismiss();
		}
	}

	@Override
	public void show() {
		if (!showing) {
			// With two notes whose text is "ab" and "cd" and whose remarks are "x" and "", the
			// content becomes "abcd" and the remark becomes "x". A null notes list leaves both
			// fields empty.
			String content = "", chapterName = "";
			if (notes != null) {
				for (NoteInfo note : notes) {
					content += note.getContent();
					chapterName += note.getChapterName();
				}
			}
			// Each "§" in the text is shown as a line break followed by four tabs.
			contentText.setText(content.replace("§", "\n\t\t\t\t"));
			remarkInput.setText(chapterName);
			// Placing the caret at the end lets the user append to the current remark.
			remarkInput.setSelection(chapterName.length());
			showing = true;
			super.show();
		}
	}

	@Override
	public void dismiss() {
		// The flag is cleared first, and the callback runs after the window is gone. In edit mode
		// the callback reloads the list, so it reads the data that was just saved.
		showing = false;
		super.dismiss();
		if (callback != null) {
			callback.onDismiss();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This path clears the flag but does not run the callback.
		showing = false;
	}

	public void setCallback(DismissCallback callback) {
		this.callback = callback;
	}
}
