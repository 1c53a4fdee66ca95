/*
 * Bottom-anchored, full-width dialog that shows a sign message and, when a book is supplied, a
 * tappable card with the book's cover, name, author and summary. setData must run before the first
 * show, because onCreate reads the message, book and flags to choose which views appear and what
 * the button says. Tapping the card opens the book's introduction; the button leads to recharge or
 * phone binding depending on the flags and then closes the dialog. After layout, a dimming mask is
 * added to the root and is kept visible only in night mode.
 */
package com.norrobex.sign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.LogUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;

/**
 * 签到提示对话框，有书籍信息时展示书籍
 * 
 */
public class SignTipsDialog extends AlertDialog implements View.OnClickListener, ImageLoader.ImageLoadListener {
	
	private View contentView;
	private String message;
	private BookInfo book;
	private int signType;
	private int bindFlag;
	private LinearLayout container;
	private TextView tipsView;
	private ImageView coverView;
	private TextView bookNameView;
	private TextView authorView;
	private TextView summaryView;
	private Button okButton;
	
	private ImageLoader imageLoader;
	private BaseActivity activity;
	private TextView tipText;
	private ViewGroup rootLayout;
	private int measuredWidth;
	private int measuredHeight;
	private View maskView;

	/**
	 * Views are inflated here so they already exist when setData and onCreate run.
	 */
	protected SignTipsDialog(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		initViews(activity);
	}
	
	private void initViews(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.mb_sign_tips_dialog, null);
		
		container = (LinearLayout)contentView.findViewById(R.id.container);
		tipsView = (TextView) contentView.findViewById(R.id.sign_tv_tips);
		coverView = (ImageView) contentView.findViewById(R.id.sign_iv_book_cover);
		bookNameView = (TextView) contentView.findViewById(R.id.sign_tv_book_name);
		authorView = (TextView) contentView.findViewById(R.id.sign_tv_book_author);
		summaryView = (TextView) contentView.findViewById(R.id.sign_tv_book_summary);
		tipText = (TextView) contentView.findViewById(R.id.tip_text);
		okButton = (Button) contentView.findViewById(R.id.sign_bn_ok);
		okButton.setBackgroundDrawable(SkinHelper.getButtonBackground(context));
		okButton.setOnClickListener(this);
		container.setOnClickListener(this);
		rootLayout = (ViewGroup) contentView.findViewById(R.id.root_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// With no book set, only the message shows, in black. The button label follows the flags:
		// signType 1 gives the recharge label, otherwise bindFlag 1 gives the bind-phone label,
		// otherwise the normal one.
		if (book == null || String.valueOf(book.getBookId()).length() < 0 || book.getBookName().length() < 0) {
			tipText.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
			tipsView.setTextColor(activity.getResources().getColor(android.R.color.black));
			tipsView.setText(message);
			if (signType == 1) {
				okButton.setText(activity.getResources().getString(R.string.sign_dialog_chongzhi_btn));
			} else {
				 if (bindFlag == 1) {
					okButton.setText(activity.getResources().getString(R.string.sign_dialog_bingphone_btn));
				} else {
					okButton.setText(activity.getResources().getString(R.string.sign_dialog_normal_btn));
				}
			}
			
		} else {
			// The book branch always uses the normal label, while onClick still acts on signType
			// and bindFlag.
			imageLoader = ImageLoader.getInstance();
			tipsView.setTextColor(Color.parseColor("#DF6622"));
			tipsView.setText(message);
			tipText.setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
			bookNameView.setText(book.getBookName());
			authorView.setText(book.getAuthor());
			summaryView.setText(book.getDetail());
			this.loadCover(book.imageSrc);
			okButton.setText(activity.getResources().getString(R.string.sign_dialog_normal_btn));
		}
		
		setContentView(contentView);
		// Posted so it runs after the first layout pass, when the root's measured size is known;
		// the mask spans the full width and the measured height.
		rootLayout.post(new Runnable() {
			
			@Override
			public void run() {
				measuredWidth = rootLayout.getMeasuredWidth();
				measuredHeight = rootLayout.getMeasuredHeight();
				
				LogUtil.log("DialogSize1", "width : " + rootLayout.getMeasuredWidth() + " height : " + rootLayout.getMeasuredHeight());
				// The mask is built only once. Its night-mode visibility is set here for the first
				// show and refreshed by show() after that.
				if(maskView == null){
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
					if (StatusBarUtil.isNightMode(getContext())) {
						maskView.setVisibility(View.VISIBLE);
					} else {
						maskView.setVisibility(View.GONE);
					}
				}
				rootLayout.addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, measuredHeight));
			}
		});
		
		
	}
	
	/**
	 * ordertype is stored as signType, where 1 sends the button to recharge; bindFlag 1 sends it
	 * to phone binding when signType is not 1.
	 */
	public void setData(String message, BookInfo book, int ordertype, int bindFlag) {
		this.message = message;
		this.book = book;
		this.signType = ordertype;
		this.bindFlag = bindFlag;
	}
	
	/**
	 * A cached cover is shown at once. Otherwise the default cover shows while the image loads in
	 * the background, and the result arrives through onImageLoaded.
	 */
	private void loadCover(String coverURL) {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final Bitmap coverBitmap = imageLoader.getCachedBitmap(coverURL);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(coverBitmap != null){
					coverView.setImageBitmap(coverBitmap);
				}else{
					coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
					imageLoader.loadBitmap(AppConfig.imageCachePath, coverURL, SignTipsDialog.this);
				}
			}
		});
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
	
	@Override
	public void onImageLoaded(final Bitmap bm, String arg1) {
		// Posted to the activity's UI thread so the image view is only touched there.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				coverView.setImageBitmap(bm);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The card is visible only when a book was set, so book is present here; a book id of 0 or
		// less just closes the dialog.
		if (v == container) {
			this.dismiss();
			if (book.getBookId() > 0) {
				Intent intent = new Intent(activity, BookIntroductionActivity.class);
				intent.putExtra("bookid", book.getBookId());
				activity.startActivity(intent);
				
				Analytics.onEvent("sign_dialog_click_book");
			} 
		} else if (v == okButton) {
			// signType 1 opens recharge with pay type 100. Otherwise bindFlag 1 starts phone
			// binding, and every other combination just closes the dialog.
			if (signType == 1) {
				Intent intent = new Intent(activity, RechargeActivity.class);
				intent.putExtra("p_paytype", 100);
				activity.startActivity(intent);
				
				Analytics.onEvent("sign_re_sign_2_recharge");
			} else {
				 if (bindFlag == 1) {
					activity.startBindPhone();
				} 
			}
			this.dismiss();
		}
	}
	
	@Override
	public void show() {
		super.show();
		// maskView stays null until the posted layout task has run, so the first show leaves the
		// mask's visibility to that task.
		if (maskView != null) {
			if (StatusBarUtil.isNightMode(getContext())) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
	}
}
