/*
 * Shows a confirm dialog whose title, body and ok and cancel labels come from the constructor; the
 * body is either a message or a custom view. Clicks are reported to a DialogCallback with the
 * dialog's type, which button was pressed, and the data string bound to that button. The
 * constructor stores the arguments with setParams before buildContent reads them, so that order
 * must stay. A null or empty button label hides that button and the divider. A dark mask added
 * after layout follows night mode on each show.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util2.DensityUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;

public class ConfirmDialog extends BaseDialog implements android.view.View.OnClickListener {
	
	private int type;
	private String okData;
	private String cancelData;
	private String messageText;
	private String titleText;
	private String okText;
	private String cancelText;
	private View customView;
	private Context context;
	private View maskView;
	private ViewGroup rootLayout;
	private int rootHeight;
	private int rootWidth;
	
	/**
	 * type is passed back to the callback unchanged so one callback can tell dialogs apart; okData
	 * and cancelData travel with the matching click.
	 */
	public ConfirmDialog(Context context,DialogCallback callback, int type, View customView, String message, String title, String ok, String cancel, String okData, String cancelData) {
		super(context, R.style.dialog_tran, callback);
		setParams(type, customView, message, title, ok, cancel,okData,cancelData);
		buildContent(context);
	}
	
	private void setParams(int type, View customView, String message, String title, String ok, String cancel, String okData, String cancelData) {
		this.type = type;
		this.customView = customView;
		this.messageText = message;
		this.titleText = title;
		this.okText = ok;
		this.cancelText = cancel;
		this.okData = okData;
		this.cancelData = cancelData;
	}
	
	@Override
	protected void buildContent(final Context context) {
		// With no callback, or with neither a custom view nor a message, nothing is inflated and
		// the dialog gets no content view.
		if (callback == null || (customView==null && messageText==null)) return;
		this.context = context;
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.mb_tip_dialog, null);
		LinearLayout bgLayout = (LinearLayout) view.findViewById(R.id.bglayout);
		View divider = view.findViewById(R.id.divider);
		rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
		if (context.getResources().getConfiguration().orientation == 2) {
			FrameLayout.LayoutParams fl = null;  
			int layoutWidth = (int) DensityUtil.dialogWidth;  
			fl = new FrameLayout.LayoutParams(layoutWidth, -2);
			fl.gravity = 17;
			bgLayout.setLayoutParams(fl);
		}
		bindTextView(titleText, view, R.id.title, false);
		if (okText!=null && okText.length()>0) {
			bindTextView(okText, view, R.id.button_ok, true);
			// When the skin supplies a button drawable, the ok button uses it with opaque white
			// text.
			Drawable drawable = SkinHelper.getButtonBackground(context);
			if (drawable != null) {
				view.findViewById(R.id.button_ok).setBackgroundDrawable(drawable);
				((TextView) view.findViewById(R.id.button_ok)).setTextColor(0xffffffff);
			}
		} else {
			((TextView) view.findViewById(R.id.button_ok)).setVisibility(View.GONE);
			// Losing either button hides the divider, so the remaining button stands alone.
			divider.setVisibility(View.GONE);
		}
		if (cancelText!=null && cancelText.length()>0) {
			bindTextView(cancelText, view, R.id.button_cancel, true);
		} else {
			((TextView) view.findViewById(R.id.button_cancel)).setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		// A custom view takes the message's place, and messageText is then not shown.
		if (customView!=null) {
			ViewGroup vg = (ViewGroup) view.findViewById(R.id.container);
			vg.addView(customView);
		} else {
			bindTextView(messageText, view, R.id.text, false);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(view);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.width = -1;
		wmlp.height = -2;
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				// Dark overlay laid over the measured dialog area
				if (maskView == null) {
					maskView = new View(context);
					maskView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
					if (StatusBarUtil.isNightMode(context)) {
						maskView.setVisibility(View.VISIBLE);
					}else{
						maskView.setVisibility(View.GONE);
					}
				}
				rootLayout.addView(maskView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,rootHeight));
			}
		});
	}
	
	private void bindTextView(Object val, View view, int id, boolean isBtn) {
		TextView tv = (TextView) view.findViewById(id);
		tv.setVisibility(View.VISIBLE);
		// Text is set only when non-empty, so an empty value leaves the layout's own text while
		// the view is still made visible.
		if (val!=null && val.toString().length()>0) tv.setText(val.toString());
		if (isBtn) tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (callback == null) return;
		int id = v.getId();
		// 0: other view, 1: ok button, 2: cancel button
		int method = 0;
		String data = null;
		if (id == R.id.button_ok) {
			method = 1;
			if (okData != null) data = okData.toString();
		} else if (id == R.id.button_cancel) {
			method = 2;
			if (cancelData != null) data = cancelData.toString();
		}
		// The dialog is not dismissed here; closing it is left to the callback.
		callback.onDialogClick(this, type, method, data);
	}

	@Override
	public void show() {
		super.show();
		// maskView stays null until the first posted layout pass, so the first show leaves
		// visibility to buildContent.
		if (maskView != null) {
			if (StatusBarUtil.isNightMode(context)) {
				maskView.setVisibility(View.VISIBLE);
			} else{
				maskView.setVisibility(View.GONE);
			}
		}
	}

	public int getType() {
		return type;
	}
	
}
