package com.norrobex.introduction;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.data.ApiResult;
import com.norrobex.util2.InputUtil;

import org.json.JSONException;

import jb.activity.mbook.R;

/**
 * The comment box under a book's comment list: an input and a send button. Sending posts the text
 * as a new comment of the book (4572: bookid, cont; answered with an ApiResult); on success the box
 * is emptied and the OnCommentSendFinishListener reloads the list. Without a signed-in user the box
 * asks for a login and takes no text.
 */
public class BookCommentView extends LinearLayout implements RequestListener {

	public interface OnCommentSendFinishListener {
		void onCommentSendFinish();
	}

	private final BaseActivity activity;
	private final int bookId;
	private final EditText contentEdit;
	private final Button sendButton;
	private ListViewFrame listFrame;
	private OnCommentSendFinishListener sendFinishListener;

	public BookCommentView(BaseActivity activity, int bookId) {
		super(activity);
		this.activity = activity;
		this.bookId = bookId;
		LayoutInflater.from(activity).inflate(R.layout.mb_book_comment_box, this, true);
		contentEdit = (EditText) findViewById(R.id.comment_box_edit);
		sendButton = (Button) findViewById(R.id.comment_box_send);
		sendButton.setEnabled(false);
		if (AppConfig.getUserId() == null || "".equals(AppConfig.getUserId())) {
			contentEdit.setHint(R.string.introduction_textHint_login);
			contentEdit.setEnabled(false);
		} else {
			contentEdit.setHint(R.string.introduction_textHint_content);
		}
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sendButton.setEnabled(s.toString().trim().length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = contentEdit.getText().toString().trim();
				if (text.length() > 0) {
					send(text);
				}
			}
		});
	}

	/** The frame of the list the comments show in; it shows progress while the list reloads. */
	public void setListFrame(ListViewFrame listFrame) {
		this.listFrame = listFrame;
	}

	public void setOnCommentSendFinishListener(OnCommentSendFinishListener listener) {
		this.sendFinishListener = listener;
	}

	public void showCommentBox() {
		setVisibility(View.VISIBLE);
	}

	public void hideCommentBox() {
		setVisibility(View.GONE);
		InputUtil.hideSoftInput(activity);
	}

	private void send(String text) {
		sendButton.setEnabled(false);
		InputUtil.hideSoftInput(activity);
		ProtocolRequest request = new ProtocolRequest(4572);
		request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.addParam("bookid", bookId);
		request.addParam("cont", text);
		request.setListener(this);
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onResponse(ProtocolRequest request, final Control control) {
		if (!(control instanceof ControlKey)) {
			return;
		}
		final ApiResult result;
		try {
			result = new ApiResult(((ControlKey) control).getKey());
		} catch (JSONException e) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.getCode() == 1) {
					contentEdit.setText("");
					if (listFrame != null) {
						listFrame.setProgressBarVisibility(true);
					}
					if (sendFinishListener != null) {
						sendFinishListener.onCommentSendFinish();
					}
				} else {
					sendButton.setEnabled(true);
				}
				if (result.getMsg() != null && result.getMsg().length() > 0) {
					Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
	}

	@Override
	public void onError(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendButton.setEnabled(true);
				Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {
	}
}
