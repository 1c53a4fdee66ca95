/*
 * Builds the action bar shown inside NotePopupWindow for a list of selected notes, with copy,
 * mark, underline and clear actions, plus four colour choices when mode is 1. Each tap updates the
 * notes through NoteManager or opens NoteEditDialog. It then reports a type code to the
 * OnActionListener and dismisses the owning popup. Mode 1 preloads the colour of the first note
 * and hides the underline action, while other modes hide the colour row. The chosen colour lives
 * in a static field, so it carries over from one instance to the next.
 */
package com.norrobex.notes;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrobex.stats.Analytics;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class NoteActionView extends LinearLayout implements View.OnClickListener {

	private View root;
	private TextView copyView;
	private TextView markView;
	private TextView lineView;
	private RadioGroup colorGroup;
	private RadioButton color1Button;
	private RadioButton color2Button;
	private RadioButton color3Button;
	private RadioButton color4Button;

	private Context context;
	private NotePopupWindow popup; // 外部PopupWindow
	private NotePopupWindow.OnActionListener listener;

	private List<NoteInfo> notes = new ArrayList<NoteInfo>();
	/**
	 * Colour codes run from 201 to 204, one per radio button in order. Because the field is
	 * static, the last pick survives across popups, and it is the value that mode 0 applies.
	 */
	private static int selectedColor = 201;
	private int mode;

	public NoteActionView(Context context, NotePopupWindow popup,
			NotePopupWindow.OnActionListener listener, List<NoteInfo> notes, int mode) {
		super(context);

		this.context = context;
		this.popup = popup;
		this.listener = listener;
		this.notes = notes;
		this.mode = mode;

		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.mb_notes_popup_mark, this);

		if (mode == 1) {
			root.findViewById(R.id.ly_color).setVisibility(View.VISIBLE);
		} else {
			root.findViewById(R.id.ly_color).setVisibility(View.GONE);
		}

		measure(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);

		copyView = (TextView) root.findViewById(R.id.notes_copy);
		copyView.setOnClickListener(this);

		markView = (TextView) root.findViewById(R.id.notes_mark);
		markView.setOnClickListener(this);

		lineView = (TextView) root.findViewById(R.id.notes_line);
		lineView.setOnClickListener(this);

		// 清空
		root.findViewById(R.id.color_clean).setOnClickListener(this);

		colorGroup = (RadioGroup) root.findViewById(R.id.notes_color_group);
		color1Button = (RadioButton) colorGroup
				.findViewById(R.id.notes_color1);
		color2Button = (RadioButton) colorGroup
				.findViewById(R.id.notes_color2);
		color3Button = (RadioButton) colorGroup
				.findViewById(R.id.notes_color3);
		color4Button = (RadioButton) colorGroup
				.findViewById(R.id.notes_color4);

		if (mode == 1) {
			if (notes.size() > 0) {
				// Only the first note decides the preselected colour. A code outside 201 to 204
				// leaves no button checked.
				selectedColor = notes.get(0).getColorType();
			}

			switch (selectedColor) {
			case 201:
				Analytics.onEvent("note_read_color1");
				setColorSelected(0);
				break;
			case 202:
				Analytics.onEvent("note_read_color2");
				setColorSelected(1);
				break;
			case 203:
				Analytics.onEvent("note_read_color3");
				setColorSelected(2);
				break;
			case 204:
				Analytics.onEvent("note_read_color4");
				setColorSelected(3);
				break;
			default:
				break;
			}
			
			lineView.setVisibility(View.GONE);
		}

		// The listener is attached only after the initial setColorSelected call, so preselecting a
		// colour does not rewrite the notes or dismiss the popup.
		colorGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == color2Button.getId()) {
							selectedColor = 202;
						} else if (checkedId == color3Button.getId()) {
							selectedColor = 203;
						} else if (checkedId == color4Button.getId()) {
							selectedColor = 204;
						} else {
							selectedColor = 201;
						}

						// 修改数据库内容
						for (NoteInfo note : notes) {
							// Every selected note gets the new code and is written back with
							// updateNote before the listener hears type 1.
							note.setColorType(selectedColor);
							NoteManager.updateNote(note);
						}

						if (listener != null) {
							listener.onAction(1);
						}

						popup.dismiss();
					}
				});
	}

	/**
	 * Checks the child at index form (0 for code 201 up to 3 for code 204) only if it is a
	 * RadioButton. An index past the last child checks nothing.
	 */
	public void setColorSelected(int form) {
		for (int index = 0; index < colorGroup.getChildCount(); ++index) {
			if (index == form) {
				Object obj = colorGroup.getChildAt(form);
				if (obj instanceof RadioButton) {
					((RadioButton) obj).setChecked(true);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.color_clean) {
			// 清除标记
			Analytics.onEvent("note_read_clean");
			// Only mode 1 deletes anything. In other modes, clean just reports type 1 and closes.
			if (mode == 1) {
				NoteManager.deleteNotes(notes);
			}
			
			if (listener != null) {
				listener.onAction(1);
			}
		} else if (arg0.getId() == R.id.notes_copy) {
			Analytics.onEvent("note_read_copy");
			if (listener != null) {
				listener.onAction(2);
			}

			// Contents are joined with no separator, so two notes "ab" and "cd" give "abcd". An
			// empty list or empty contents lead to the second toast.
			String content = "";
			for (NoteInfo note : notes) {
				content += note.getContent();
			}

			if (content.length() > 0) {
				// 复制至剪切板
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Each section sign becomes a newline followed by four tabs before the text goes
				// to the clipboard.
				content = content.replace("\u00a7",
						"\n\t\t\t\t");
				cmb.setText(content);

				ToastUtil.show(context, getResources()
						.getString(R.string.notepopupview_1));
			} else {
				ToastUtil.show(context, context.getString(R.string.notepopupview_2));
			}

		} else if (arg0.getId() == R.id.notes_mark) {
			Analytics.onEvent("note_read_mark");
			if (listener != null) {
				listener.onAction(2);
			}

			// In mode 0, the current static colour is stamped on the notes in memory only and is
			// not saved here. The same list and mode are then handed to NoteEditDialog.
			if (mode == 0) {
				for (NoteInfo note : notes) {
					note.setColorType(selectedColor);
				}
			}

			NoteEditDialog dialog = new NoteEditDialog(context);
			dialog.notes = notes;
			dialog.mode = mode;
			dialog.show();
		} else if (arg0.getId() == R.id.notes_line) {
			Analytics.onEvent("note_read_line");
			// Mode 0 saves every note with the static colour. Other modes copy the first note's
			// colour to all notes before saving, and do nothing on an empty list.
			if (mode == 0) {
				for (NoteInfo note : notes) {
					note.setColorType(selectedColor);
					NoteManager.saveNote(note);
				}
			} else {
				if (notes.size() > 0) {
					NoteInfo note0 = notes.get(0);

					for (NoteInfo note : notes) {
						note.setColorType(note0.getColorType());
						NoteManager.saveNote(note);
					}
				}
			}

			if (listener != null) {
				listener.onAction(1);
			}
		}

		// Every click, including one with an unknown id, ends by closing the popup.
		popup.dismiss();
	}
}
