/*
 * Shows the purchase options at the bottom of the screen. buildContent calls createContentView,
 * which reads the DCFeeList under TAG, builds one row per coupon, attaches a FeeListAdapter as
 * both grid adapter and click listener, preselects the first coupon, and fills in balance, user
 * name, description and the free-get or recharge button. Coupon taps go through onClick and
 * toggleCouponSelection into adapter.setCoupons. For a single-fee list, updateFullBookText also
 * refreshes the full-book button that replaces the grid. A dark mask is added over the root once
 * layout is measured, and show() updates its visibility for night mode each time the dialog opens.
 */
package com.norrobex.feeList;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.goaccount.AccountInfo;
import com.norrobex.goaccount.GoAccountManager;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.view.dialog.BaseDialog;
import com.norrobex.view.dialog.DialogCallback;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.utils.StatusBarUtil;

public final class FeeListDialog extends BaseDialog implements View.OnClickListener{
	/**
	 * Key under which the callback holds the DCFeeList; the adapter reads the same key.
	 */
	public static final String TAG = FeeListDialog.class.getSimpleName();
	private ImageView autoCheckBox;
	private TextView autoMsgView;
	private TextView fullBookView;
	private DCCouponsPurchase selectedCoupon;
	private ArrayList<DCCouponsPurchase> couponList;
	/**
	 * Parallel to couponList: each row's tag is its index in both lists.
	 */
	private ArrayList<View> couponViews;
	private ViewGroup contentView;
	private DCFeeList feeList;
	private FeeInfo selectedFee = null;
	private boolean hasCoupons;
	private ViewGroup rootLayout;
	private int maskWidth;
	private int maskHeight;
	private LayoutInflater inflater;
	private Context context;
	private FeeListAdapter adapter;
	private View maskView;
	//默认自动订阅
	private byte autoFlag = 1;
	
	public FeeListDialog(Context context, int theme,
			DialogCallback callback) {
		super(context, theme, callback);
	}
	
	@Override
	protected void buildContent(final Context context) {
		// Without a callback, no content is built.
		if(callback == null) return;
		this.context = context;
		inflater = LayoutInflater.from(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView(context, this, callback));
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Anchors the window to the bottom of the screen.
		this.getWindow().setGravity(Gravity.BOTTOM);
		// Posted so it runs after layout, when the root has a measured size; the mask takes the
		// root's measured height and is created only once.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {				
				maskWidth = rootLayout.getMeasuredWidth();
				maskHeight = rootLayout.getMeasuredHeight();
				if(maskView == null){
					maskView = new View(context);
					maskView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
					if(StatusBarUtil.isNightMode(context)){
						maskView.setVisibility(View.VISIBLE);
					}else{
						maskView.setVisibility(View.GONE);
					}	
				}
				rootLayout.addView(maskView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maskHeight));
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// maskView stays null until the posted task runs. Night mode is checked again because it
		// may have changed since the content was built.
		if(maskView != null){
			if(StatusBarUtil.isNightMode(context)){
				maskView.setVisibility(View.VISIBLE);
			}else{
				maskView.setVisibility(View.GONE);
			}	
		}
	}

	public View createContentView(final Context context, final Dialog dialog,
			final DialogCallback dialogCallback) {
		// Dereferenced at once, so the callback must hold a fee list under TAG.
		feeList = (DCFeeList) dialogCallback.getData(TAG);
		couponList = feeList.getCouponsPurchases();
		final Resources resources = context.getResources();
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.mb_fee_list_dialog2, null);
		final NoScrollGridView feeGridView = (NoScrollGridView)contentView.findViewById(R.id.feeGridView);
		TextView preferentialInfo = (TextView) contentView.findViewById(R.id.preferential_info);
		final Button feeFreeButton = (Button) contentView.findViewById(R.id.free_get_butoon);
		TextView balanceTextView = (TextView) contentView.findViewById(R.id.feellist_balance);
		TextView userNameTextView = (TextView) contentView.findViewById(R.id.feellist_userName);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.charTitle);
		ViewGroup couponsLayout = (ViewGroup)contentView.findViewById(R.id.fee_coupons_lay);
		autoMsgView = (TextView)contentView.findViewById(R.id.autoMsg); 
		rootLayout = (ViewGroup)contentView.findViewById(R.id.root_layout);
		
		if(couponList != null){
			couponViews = new ArrayList<View>();
			// Each coupon row gets a bottom margin of 50. PAR shows the balance with the guli
			// string, and DISCOUNT shows the percent integer-divided by 10, so 80 or 85 both show
			// 8, followed by the zhe string.
			for(int i=0;i<couponList.size();i++){
				DCCouponsPurchase coupon = couponList.get(i);
				View couponView = inflater.inflate(R.layout.item_coupons_lay, null);
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 50);
				couponView.setLayoutParams(params);
				TextView couponsText = (TextView)couponView.findViewById(R.id.couponsMsg);
				if(coupon.getType().equals("PAR")){
					couponsText.setText(resources.getString(R.string.coupons_par_msg)+coupon.getBalance()+resources.getString(R.string.guli));
				}else if(coupon.getType().equals("DISCOUNT")){
					couponsText.setText(resources.getString(R.string.coupons_discount_msg)+coupon.getDiscount()/10+resources.getString(R.string.zhe));
				}
				couponView.setTag(i);
				couponView.setOnClickListener(this);
				couponViews.add(couponView);
				couponsLayout.addView(couponView,i);
			}
			// A non-null but empty list keeps the layout visible while marking that no coupons
			// exist.
			hasCoupons = !couponList.isEmpty();
		}else{
			hasCoupons = false;
			couponsLayout.setVisibility(View.GONE);
		}
		adapter = new FeeListAdapter(context, dialog, dialogCallback);
		feeGridView.setAdapter(adapter);
		feeGridView.setCacheColorHint(Color.TRANSPARENT);
		// The adapter both fills the grid and handles its taps.
		feeGridView.setOnItemClickListener(adapter);
		autoCheckBox = (ImageView) contentView.findViewById(R.id.autoChecked);
		// Reset to 1 on every build, matching the adapter's default, so the checkbox starts
		// checked.
		autoFlag =  1;
		if(1 == autoFlag){
			autoCheckBox.setSelected(true);
			autoCheckBox.setImageDrawable(autoCheckBox.getResources().getDrawable(R.drawable.mb_ischeck2));
		}
		contentView.findViewById(R.id.fee_auto_lay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the checkbox and passes 1 or 0 to the adapter; while a coupon is checked,
				// the adapter still sends 0.
				toggleAutoCheck(autoCheckBox);	
				if(autoCheckBox.isSelected()){
					autoFlag = 1;
				}else{
					autoFlag = 0;
				}
				if (adapter != null) {
					adapter.setAutoBuy(autoFlag);
				}				
			}
		});
		
		//默认选中第一张优惠券
		if(hasCoupons){
			// Checks the first coupon row, greys the auto-subscribe text, hides and disables that
			// option, and hands the coupon to the adapter so prices reflect it before the first
			// draw.
			View couponView = couponViews.get(0);
			TextView couponsText = (TextView)couponView.findViewById(R.id.couponsMsg);
			ImageView selectImageView = (ImageView) couponView.findViewById(R.id.couponsChecked);
			selectImageView.setSelected(true);
			selectImageView.setImageDrawable(autoCheckBox.getResources().getDrawable(R.drawable.mb_ischeck2));
			autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._ff999999));
			autoCheckBox.setVisibility(View.GONE);
			contentView.findViewById(R.id.fee_auto_lay).setEnabled(false);	
			selectedCoupon = couponList.get(0);
			adapter.setCoupons(hasCoupons,selectedCoupon);
		}
		
		fullBookView = (TextView)contentView.findViewById(R.id.full_book_btn);
		// With one fee, the grid is hidden and the full-book button stands in for it, forwarding
		// taps to the adapter as position 0.
		if(feeList.getFeeList().size() == 1){
			fullBookView.setVisibility(View.VISIBLE);	
			updateFullBookText((FeeInfo) feeList.getFeeList().get(0), selectedCoupon, hasCoupons);
			feeGridView.setVisibility(View.GONE);
			fullBookView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 这里的position默认为0
					adapter.onItemClick(feeGridView, v, 0, 0L);
				}
			});
		}

		if (AppConfig.getProductType().equals("go")) {
			// For the "go" product type, the balance comes from the account's gold. The name check
			// reads AppConfig.goUserName, but the shown text is the account's displayName.
			AccountInfo  accountInfo = GoAccountManager.getInstance(context).getAccountInfo();
			String balance = "" + accountInfo.gold;
			if (!(balance == null) && !"".equals(balance)) {
				balanceTextView
						.setText(resources.getString(R.string.feelistdialog_1)
								+ balance + resources.getString(R.string.guli));
				balanceTextView.setVisibility(View.VISIBLE);
			} else {
				balanceTextView.setVisibility(View.GONE);
			}
			String user = "" + AppConfig.goUserName;
			if (!(user == null) && !"".equals(user)) {
				userNameTextView
						.setText(resources.getString(R.string.feelistdialog_2)
								+ accountInfo.displayName);
			} else {
				userNameTextView
						.setText(R.string.feelistdialog_3);
			}

		} else {
			String balance = feeList.getBalance();
			if (!(balance == null) && !"".equals(balance)) {
				balanceTextView
						.setText(resources.getString(R.string.feelistdialog_1)
								+ balance + resources.getString(R.string.guli));
				balanceTextView.setVisibility(View.VISIBLE);
			} else {
				balanceTextView.setVisibility(View.GONE);
			}

			// The shown name prefers nickName, then loginUserName, then the user id, and falls
			// back to the feelistdialog_4 string.
			String user = AppConfig.getUserId().trim();
			String user1 = AppConfig.loginUserName.trim();
			String user2 = AppConfig.nickName.trim();
			if (!(user2 == null) && !"".equals(user2)) {
				userNameTextView
						.setText(resources.getString(R.string.feelistdialog_2)
								+ user2);
			} else if (!(user1 == null) && !"".equals(user1)) {
				userNameTextView
						.setText(resources.getString(R.string.feelistdialog_2)
								+ user1);
			} else if (!(user == null) && !"".equals(user)) {
				userNameTextView
						.setText(resources.getString(R.string.feelistdialog_2)
								+ user);
			} else {
				userNameTextView
						.setText(R.string.feelistdialog_4);
			}
		}
		String info = feeList.getDesc();
		// The description is rendered as HTML and hidden when empty.
		if(TextUtils.isEmpty(info)){
			preferentialInfo.setVisibility(View.GONE);
		}else{
			preferentialInfo.setText(Html.fromHtml(info));
			preferentialInfo.setVisibility(View.VISIBLE);
		}		

		// Low balance turns the button into a recharge entry. Otherwise it shows only with a
		// free-get URL, free-get enabled and a ptype other than "go". The later checks can only
		// hide it.
		if (AppConfig.lowBalance) {
			contentView.findViewById(R.id.fee_warning).setVisibility(
					View.VISIBLE);
			feeFreeButton.setText(R.string.feelistdialog_5);
			feeFreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RechargeActivity.class);
					context.startActivity(intent);
					Analytics.onEvent("account_charge");
				}
			});
		} else {
			final String url = feeList.getUrl();
			if (null != url && !"".equals(url)
					&& AppConfig.isFreeGetEnabled()) {
				feeFreeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is removed on the first tap so a second tap cannot send the
						// URL again.
						feeFreeButton.setOnClickListener(null);
						dialogCallback.onDialogClick(dialog, 0, 0, url);
						Analytics.onEvent("buy_get_mon");
					}
				});
			} else {
				feeFreeButton.setVisibility(View.INVISIBLE);
			}
			if (!AppConfig.isFreeGetEnabled()) {
				feeFreeButton.setVisibility(View.INVISIBLE);
			}
			if ("go".equals(AppConfig.getProductType())) {
				feeFreeButton.setVisibility(View.INVISIBLE);
			}
		}
		titleTextView.setText(feeList.getPname());
		return contentView;
	}
	
	/**
	 * Flips the selected state and matching check image; views that are not ImageViews are
	 * ignored.
	 */
	public void toggleAutoCheck(View v){
		if(v != null && v instanceof ImageView){
			if(v.isSelected()){
				v.setSelected(false);
				((ImageView)v).setImageDrawable(v.getResources().getDrawable(R.drawable.mb_uncheck2));
			}else{
				v.setSelected(true);
				((ImageView)v).setImageDrawable(v.getResources().getDrawable(R.drawable.mb_ischeck2));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With volumeSetting on, volume key presses are consumed; onKeyUp also consumes the search
		// key.
		if( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP )&&  AppConfig.volumeSetting  ){
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyevent) {
		if( ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& AppConfig.volumeSetting ) || keyCode == KeyEvent.KEYCODE_SEARCH ){
			return true;
		} 
		return super.onKeyUp(keyCode, keyevent);
	}
	
	/**
	 * Truncates like the adapter's copy: 24.9 gives "24".
	 */
	private String formatNumber(float money) {
		return money % 1 > 0 ? String.valueOf((int) money) : String
				.valueOf((int) money);
	}

	@Override
	public void onClick(View v) {
		// Only coupon rows use this listener. The coupon at the row's tag index becomes
		// selectedCoupon even when unchecked; setCoupons with false then restores original prices
		// and enables every fee.
		boolean isChecked = toggleCouponSelection(v);
		int index = (Integer)v.getTag();
		selectedCoupon = couponList.get(index);
		adapter.setCoupons(isChecked,selectedCoupon);	
		// The first fee only matters when the list has exactly one entry, for the full-book
		// button.
		selectedFee = (FeeInfo)feeList.getFeeList().get(0);
		if(feeList.getFeeList().size() == 1 && selectedFee != null){
			updateFullBookText(selectedFee, selectedCoupon, isChecked);
		}		
	}
	
	/**
	 * The tapped row toggles while every other row is cleared, so at most one coupon is checked.
	 * Checking greys and disables auto-subscribe; unchecking turns it back on.
	 */
	private boolean toggleCouponSelection(View v){
		boolean isChecked = false;
		if(v != null){
			for(View couponView : couponViews){
				if(couponView == v){
					ImageView selectImageView = (ImageView) v.findViewById(R.id.couponsChecked);
					if(selectImageView.isSelected()){
						selectImageView.setImageDrawable(selectImageView.getResources().getDrawable(R.drawable.mb_uncheck2));
						selectImageView.setSelected(false);
						autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._FF119FF1));
						autoCheckBox.setVisibility(View.VISIBLE);
						contentView.findViewById(R.id.fee_auto_lay).setEnabled(true);	
						isChecked = false;
					}else{
						selectImageView.setImageDrawable(selectImageView.getResources().getDrawable(R.drawable.mb_ischeck2));
						selectImageView.setSelected(true);
						autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._ff999999));
						autoCheckBox.setVisibility(View.GONE);
						contentView.findViewById(R.id.fee_auto_lay).setEnabled(false);	
						isChecked = true;
					}
				}else{
					ImageView selectImageView = (ImageView) couponView.findViewById(R.id.couponsChecked);
					selectImageView.setImageDrawable(selectImageView.getResources().getDrawable(R.drawable.mb_uncheck2));
					selectImageView.setSelected(false);
				}
			}
		}
		return isChecked;
	}
	
	/**
	 * 更新全本购买按钮显示信息
	 */
	public void updateFullBookText(FeeInfo fee, DCCouponsPurchase coupon,boolean isChecked){
		// Edits the result of clone() rather than the entry passed in, so the adapter's data keeps
		// its values.
		if(fee != null){
			try {
				fee = (FeeInfo) fee.clone();
				// Checked PAR keeps the money: "msg 30 /30" plus coupons_par_text. Checked
				// DISCOUNT with 80 turns ollMoney 30 into 24: "msg 30/24" plus the guli string; a
				// discount of 0 leaves the button as it was. Unchecked shows msg, money, a space
				// and the guli string.
				if(isChecked){
					if(coupon != null){
						String type = coupon.getType();
						if(type.equals("PAR")){
							fee.setMoney(fee.getMoney());
							fee.setDiscount(fee.getDiscount());
							fee.setPriceStr(fee.getMsg()+" "+formatNumber(fee.getOllMoney())+" /"+formatNumber(fee.getMoney())+getContext().getString(R.string.coupons_par_text));		
							fullBookView.setText(buildPriceSpan(fee));
						}else if(type.equals("DISCOUNT")){	
							int discount = coupon.getDiscount();
							if(discount!=0){
								fee.setMoney(fee.getOllMoney()*(discount/100F));
								fee.setDiscount(discount);
								fee.setPriceStr(fee.getMsg()+" "+formatNumber(fee.getOllMoney())+"/"+formatNumber(fee.getMoney())+getContext().getString(R.string.guli));	
								fullBookView.setText(buildPriceSpan(fee));	
							}
						}
					}
				}else{
					fullBookView.setText(fee.getMsg()+formatNumber(fee.getMoney())+" "+context.getResources().getString(R.string.guli));					
				}					
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public SpannableString buildPriceSpan(FeeInfo fee) {
		SpannableString sp = new SpannableString(fee.getPriceStr());
		// The span runs from the first space to "/", so in "msg 30/24" it covers " 30"; a space
		// inside msg moves the start there.
		sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color._FFFF5953)), 
				fee.getPriceStr().indexOf(" "), fee.getPriceStr().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StrikethroughSpan(), fee.getPriceStr().indexOf(" "), fee.getPriceStr().indexOf("/"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
}
