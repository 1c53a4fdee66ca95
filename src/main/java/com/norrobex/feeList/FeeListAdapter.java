/*
 * Backs the fee grid of the purchase dialog and turns a tapped fee into a purchase URL. The
 * constructor reads the DCFeeList stored under FeeListDialog.TAG, keeps its entries in
 * originalFees and puts a clone() of each into fees, which is what rows show and what coupon
 * changes overwrite. The dialog calls setCoupons, which stores the coupon state, reprices fees
 * through applyCoupons, then enables or disables rows through updateAvailability. onItemClick
 * rewrites the fee's coupon parameters, appends them to baseUrl and hands the URL to
 * payHandler.onDialogClick.
 */
package com.norrobex.feeList;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.stats.Analytics;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.LogUtil;
import com.norrobex.view.dialog.DialogCallback;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class FeeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	//默认购买是自动订阅
	private byte autoBuy = 1;
	/**
	 * Entries here are read back by index to restore money and discount, so restores only run
	 * while fees is at least as long as this list.
	 */
	private ArrayList<FeeInfo> originalFees = new ArrayList<FeeInfo>();
	private List<FeeInfo> fees = new ArrayList<FeeInfo>();
	private Dialog dialog;
	private DialogCallback payHandler;
	private Context context;
	private Resources resources;
	private String baseUrl;
	private DCFeeList feeList;
	/**
	 * Starts true and becomes false when the fee list carries no coupon list; setCoupons later
	 * replaces it with whether a coupon row is checked.
	 */
	private boolean couponsEnabled = true;
	private ArrayList<DCCouponsPurchase> coupons;
	private String couponType;
	private DCCouponsPurchase coupon;

	public FeeListAdapter(Context context, Dialog dialog, DialogCallback payHandler) {
		this.context = context;
		this.dialog = dialog;
		this.payHandler = payHandler;
		resources = context.getResources();
		// When the callback holds no fee list, both lists stay empty and baseUrl stays null.
		feeList = (DCFeeList) payHandler.getData(FeeListDialog.TAG);
		if(feeList != null){
			baseUrl = feeList.getHref();	
			originalFees = (ArrayList<FeeInfo>) feeList.getFeeList();
			for (FeeInfo fee : originalFees) {
				try {
					// A failed clone is only printed, so that entry is missing from fees and the
					// index-based restores are skipped.
					fees.add((FeeInfo) fee.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			
			coupons = feeList.getCouponsPurchases();
			if (coupons == null) {
				couponsEnabled = false;
			}
		}	
	}

	@Override
	public int getCount() {
		return fees.size();
	}

	@Override
	public Object getItem(int position) {
		return fees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both branches cast to int, so any fraction is dropped: 24.9 gives "24" and 30.0 gives "30".
	 */
	private String formatNumber(float money) {
		return money % 1 > 0 ? String.valueOf((int) money) : String
				.valueOf((int) money);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type is read from originalFees, not fees; a fee type of -1 selects the custom
		// counter row.
		return originalFees.get(position).getFeeType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		switch (getItemViewType(position)) {
		case -1:
			result = getCustomView(position, convertView, parent);
			break;
		default:
			result = getFeeView(position, convertView, parent);
			break;
		}
		return result;

	}

	public View getFeeView(int position, View convertView, ViewGroup parent) {
		FeeItemHolder holder = null;
		// A recycled view is reused only when its tag is a FeeItemHolder, so a custom row is never
		// rebound as a fee row.
		if (convertView != null && convertView.getTag() instanceof FeeItemHolder) {
			holder = (FeeItemHolder) convertView.getTag();
		} else {
			holder = new FeeItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mb_fee_list_item, null);
			holder.background = (LinearLayout) convertView
					.findViewById(R.id.fee_item_bg_lay);
			holder.message = (TextView) convertView
					.findViewById(R.id.fee_item_msg_tv);
			holder.price = (TextView) convertView
					.findViewById(R.id.fee_item_price_tv);
			holder.couponsText  = (TextView) convertView
					.findViewById(R.id.fee_item_coupons_tv);
			convertView.setTag(holder);
		}

		FeeInfo fee = fees.get(position);

		/**
		 * 显示或隐藏"XX折"
		 */
		if (1.0F == fee.getDiscount() || 1.0F == fee.getDiscount()) {
			holder.couponsText.setVisibility(View.INVISIBLE);
		} else {
			holder.couponsText.setVisibility(View.VISIBLE);
		}

		// Disabled fees get a flat grey; enabled fees get white and then the selector drawable,
		// which replaces that colour.
		if (!fee.isEnabled()) {
			holder.background
					.setBackgroundColor(resources.getColor(R.color._ffcccccc));
		} else {
			holder.background.setBackgroundColor(resources.getColor(R.color.white));
			holder.background
					.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_fee_dialog_item_selector));
		}
		
		holder.message.setText(fee.getMsg());
		// The price string must be rebuilt before display because buildPriceSpan reads it.
		setFeeText(fee);
		
		// With no markdown, the bare price shows with the coupons_par_text unit while coupons are
		// on, else with the guli string; otherwise the struck-through old/new span is shown.
		if(fee.getOllMoney() == fee.getMoney()){
			if(couponsEnabled){
				holder.price.setText(formatNumber(fee.getMoney())+ resources.getString(R.string.coupons_par_text));
			}else{
				holder.price.setText(formatNumber(fee.getMoney())+resources.getString(R.string.guli));
			}			
		}else{
			holder.price.setText(buildPriceSpan(fee));
		}		
		/**
		 * 显示"XX折"
		 */
		holder.couponsText.setText(String.valueOf(fee.getDiscount()*10)+resources.getString(R.string.feelistadapter_2));
		return convertView;
	}
	
	/**
	 * Only inflates and caches the count field and arrows; no fee data is bound to this row.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		CustomItemHolder holder = null;
		if (convertView != null && convertView.getTag() instanceof CustomItemHolder) {
			holder = (CustomItemHolder) convertView.getTag();
		} else {
			holder = new CustomItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mb_fee_list_custom, null);
			holder.countEdit = (EditText) convertView.findViewById(R.id.et_count);
			holder.leftArrow = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.rightArrow = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		}
		return convertView;
	}

	public SpannableString buildPriceSpan(FeeInfo fee) {
		SpannableString sp = new SpannableString(fee.getPriceStr());
		// setFeeText writes "old/new unit", so everything before "/" is coloured and struck: for
		// "30/24" that is "30".
		sp.setSpan(new ForegroundColorSpan(resources.getColor(R.color._FFFF5953)), 
				0, fee.getPriceStr().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StrikethroughSpan(), 0, fee.getPriceStr().indexOf("/"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With coupons on, every click sends auto as 0, overriding any value from setAutoBuy.
		if(couponsEnabled){
			autoBuy = 0;
		}
		
		FeeInfo fee = fees.get(position);
		// A fee whose isAble is 0 ignores the tap.
		if(0 == fee.getIsAble()) return;		
		
		String couponsParams = rewriteCouponParams(fee,fee.getValue());
		LogUtil.log("CouponsFee",couponsParams);
		
		String urlStr = new String(baseUrl);
		// The first parameter name in baseUrl is the key that carries the coupon parameters;
		// without one the click is dropped. The URL is cut after that key, then every purchase
		// parameter is set on it.
		List<String> params = IntentUtils.getParamNames(urlStr);
		if (params == null || params.size() == 0) {
			return;
		}
		String ptypeKey = params.get(0);
		if (ptypeKey == null || ptypeKey.length() == 0) {
			return;
		}
		urlStr = IntentUtils.truncateAfterKey(urlStr, ptypeKey);
		urlStr = IntentUtils.setParam(urlStr, "funid", 4010);
		urlStr = IntentUtils.setParam(urlStr, "auto", autoBuy);
		urlStr = IntentUtils.setParam(urlStr,ptypeKey, couponsParams);
		urlStr = IntentUtils.setParam(urlStr, "pver", "5");
		urlStr = IntentUtils.setParam(urlStr, "iprt", 0);
		urlStr = IntentUtils.setParam(urlStr, "isuser",1);
		urlStr = IntentUtils.setParam(urlStr, "orderid", fee.getOrderId());
		urlStr = IntentUtils.setParam(urlStr, "buycount", fee.getBuyCount());
		urlStr = IntentUtils.setParam(urlStr, "money", formatNumber(fee.getMoney()));
		// The coupon id is sent only while a checked coupon is set.
		if(couponsEnabled && coupon!= null){
			urlStr = IntentUtils.setParam(urlStr, "couponsId", coupon.getCouponsId());
		}
		// Only buy counts 1, 10 and 50 are reported to analytics.
		switch (fee.getBuyCount()) {
		case 1:
			Analytics.onEvent("buy_count_one");
			break;
		case 10:
			Analytics.onEvent("buy_count_ten");
			break;
		case 50:
			Analytics.onEvent("buy_count_fifty");
			break;
		}
		payHandler.onDialogClick(dialog, 0,	0, urlStr);
	}

	class FeeItemHolder {
		LinearLayout background;
		TextView message;
		TextView price;
		TextView couponsText;
	}
	
	class CustomItemHolder {
		EditText countEdit;
		ImageView leftArrow;
		ImageView rightArrow;
	}
	
	public void setAutoBuy(byte autoBuy) {
		this.autoBuy = autoBuy;
	}
	
	/**
	 * The coupon must be non-null because its type is read at once. Prices are applied before
	 * availability because updateAvailability compares balances with the repriced money.
	 */
	public void setCoupons(boolean hasCoupons,DCCouponsPurchase coupon){
		couponsEnabled = hasCoupons;
		couponType = coupon.getType();
		this.coupon = coupon;
		applyCoupons(coupon);
		updateAvailability(coupon);
	}
	
	public void applyCoupons(DCCouponsPurchase coupon){
	
		// Does nothing when the fee list had no coupon list. PAR restores original money, discount
		// and price text; DISCOUNT goes through applyDiscount and leaves the text to setFeeText at
		// draw time.
		if(coupons != null){
			String couponType = coupon.getType();
			if(couponType.equals("PAR")){
				if(fees.size() >= originalFees.size()){
					for (int i=0;i < fees.size();i++) {
						fees.get(i).setMoney(originalFees.get(i).getMoney());
						fees.get(i).setDiscount(originalFees.get(i).getDiscount());
						setFeeText(fees.get(i));
					}	
				}
			}else if(couponType.equals("DISCOUNT")){
				applyDiscount(coupon.getDiscount(), fees);
			}
			notifyDataSetChanged();
		}
	}
	
	public void setFeeText(FeeInfo fee){
		// The unit is coupons_par_text only when coupons are on and the type is PAR; every other
		// case uses the guli string, e.g. "30/24" plus that unit.
		if(!couponsEnabled || couponType == null){
			fee.setPriceStr(formatNumber(fee.getOllMoney())+"/"+formatNumber(fee.getMoney())+resources.getString(R.string.guli));
		}else if(couponsEnabled && couponType.equals("PAR")){
			fee.setPriceStr(formatNumber(fee.getOllMoney())+"/"+formatNumber(fee.getMoney())+resources.getString(R.string.coupons_par_text));
		}else{
			fee.setPriceStr(formatNumber(fee.getOllMoney())+"/"+formatNumber(fee.getMoney())+resources.getString(R.string.guli));
		}
	}
	
	public void applyDiscount(int discount,List<FeeInfo> fees){
		// The discount is a percent: 80 sets money to ollMoney*0.8 and discount to 0.8, while 100
		// changes nothing. With coupons off, originals are restored instead.
		if(100 == discount){
			return;
		}
		if(couponsEnabled){
			for(FeeInfo fee : fees){
				fee.setMoney(fee.getOllMoney()*(discount/100F));
				fee.setDiscount(discount/100F);
			}
		}else{
			if(fees.size() >= originalFees.size()){
				for (int i=0;i < fees.size();i++) {
					fees.get(i).setMoney(originalFees.get(i).getMoney());
					fees.get(i).setDiscount(originalFees.get(i).getDiscount());
				}
			}			
		}		
	}
	
	public void updateAvailability(DCCouponsPurchase coupon){
		if(coupon != null){
			// PAR rows need the coupon balance to cover the money, DISCOUNT rows the account
			// balance, which must parse as an integer or Integer.valueOf throws. Money is
			// truncated first: balance 24 still enables a 24.9 fee. With coupons off, every row is
			// enabled.
			String type = coupon.getType();
			if(type.equals("PAR")){
				for(FeeInfo fee : fees){
					if(!couponsEnabled){
						fee.setEnabled(true);
					}else{
						if(coupon.getBalance() < (int) fee.getMoney()){
							fee.setEnabled(false);
						}else{
							fee.setEnabled(true);
						}
					}
				}
			}else if(type.equals("DISCOUNT")){
				for(FeeInfo fee : fees){
					if(!couponsEnabled){
						fee.setEnabled(true);
					}else{
						if(Integer.valueOf(feeList.getBalance()).intValue() < (int) fee.getMoney()){
							fee.setEnabled(false);
						}else{
							fee.setEnabled(true);
						}
					}
				}
			}
			notifyDataSetChanged();
		}			
	}
	
	/**
	 * 重设优惠券参数中的价格和折扣
	 */
	public String rewriteCouponParams(FeeInfo fee,String couponsParams){
		// Returns the input unchanged when the fee is null, the parameters are empty or coupons
		// are off.
		if(fee == null || TextUtils.isEmpty(couponsParams)){
			return couponsParams;
		}
		if(couponsEnabled){
			StringBuffer sb = new StringBuffer();
			if(couponsEnabled){
				// Parameters are comma-separated groups of underscore-separated fields. Field 1 of
				// the first group becomes the integer money, and for DISCOUNT field 1 of the last
				// group becomes the discount: "a_30_x,b_1.0" with money 24 and discount 0.8
				// becomes "a_24_x,b_0.8". A first group without an underscore throws
				// ArrayIndexOutOfBoundsException.
				String[] paramSets =  couponsParams.split(",");
				String[] params = paramSets[0].split("_");
				params[1] = String.valueOf((int)fee.getMoney());
				sb.delete(0, sb.length());
				for(int i=0;i<params.length;i++){
					sb.append(params[i]);
					if(i < params.length -1){
						sb.append("_");
					}
				}
				paramSets[0] = sb.toString();
				
				// Reads the coupon type stored by setCoupons.
				if(couponType.equals("DISCOUNT")){
					params = paramSets[paramSets.length - 1].split("_");
					params[1] = String.valueOf(fee.getDiscount());
					sb.delete(0, sb.length());
					for(int i=0;i<params.length;i++){
						sb.append(params[i]);
						if(i < params.length -1){
							sb.append("_");
						}
					}
					paramSets[paramSets.length - 1] = sb.toString();
				}
				
				// Rejoins the edited groups with commas in their original order.
				sb.delete(0, sb.length());
				for(int i=0;i<paramSets.length;i++){
					sb.append(paramSets[i]);
					if(i < paramSets.length -1){
						sb.append(",");
					}
				}
			}
			LogUtil.log("Fee",sb.toString());
			couponsParams = sb.toString();
		}
		return couponsParams;				
	}
}
