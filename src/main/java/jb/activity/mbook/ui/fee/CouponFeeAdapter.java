/*
 * A list adapter for a chapter-purchase fee screen. The constructor copies the DCFeeList rows into
 * two parallel lists: fees keeps the source values, and displayFees holds clones that coupons
 * rewrite. When more than one chapter may be bought, an extra row of fee type -1 is appended for a
 * count the user types in. Taps, edits and the plus and minus buttons update selectedIndex and
 * report the chosen FeeInfo to the FeeSelectListener. setCoupons reprices displayFees and
 * re-enables or disables its rows, and submitPurchase builds the order URL for the selected row
 * and hands it to the listener.
 */
package jb.activity.mbook.ui.fee;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.log.AppLogger;

/**优惠券界面
 *  
 */
public class CouponFeeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Receives the selection, repricing, buy and message callbacks; every call site checks it for
     * null first.
     */
    private FeeSelectListener listener;
    private Context context;
    private Resources resources;
    /**
     * Sent as the auto parameter of the order URL; with coupons enabled it is forced to 0 on
     * selection and on submit.
     */
    private byte autoFlag = 1; //0 或 1

    /**
     * Only setCoupons switches this on. It chooses the price unit text, turns on the rewriting of
     * the coupon value string, and forces autoFlag to 0.
     */
    private boolean couponsEnabled = false;
    /**
     * -1 means nothing is chosen; otherwise it is an index into displayFees, and getCount()-1
     * means the custom count row.
     */
    private int selectedIndex = -1;
    /**
     * The order URL template. submitPurchase and onItemClick read its parameter names and stop
     * when there are none.
     */
    private String feeUrl;
    private DCFeeList feeData; 
    private DCCouponsPurchase coupons;
    private String couponType;
    /**
     * The source rows, indexed by the same position as displayFees.
     */
    private ArrayList<FeeInfo> fees = new ArrayList<>();
    /**
     * Cloned rows that the adapter shows and edits, so coupon repricing leaves the source values
     * in fees untouched.
     */
    private List<FeeInfo> displayFees = new ArrayList<>();
    private ArrayList<DCCouponsPurchase> couponList;
    /**
     * The upper bound for a typed count; it is 0 when no fee list was given.
     */
    private int maxCount = 0;
    /**
     * True once the user has engaged the custom row; a tap on a different row clears it.
     */
    private boolean customMode = false;

    /**
     * With a null feeList both lists stay empty and couponList stays null, so applyCoupon later
     * does nothing.
     */
    public CouponFeeAdapter(Context context, FeeSelectListener listener, DCFeeList feeList) {
        super();
        this.context = context;
        this.listener = listener;
        this.resources = context.getResources();
        this.feeData = feeList;
        maxCount = feeData != null ? feeData.getMaxChapters() : 0;
        if (feeData != null) {
            feeUrl = feeData.getHref();
            // The cast requires getFeeList to return an ArrayList. fees refers to the list it
            // returns, so the -1 row added next goes into that list.
            fees = (ArrayList<FeeInfo>) feeData.getFeeList();
            // The custom row is added only when more than one chapter may be bought and at least
            // one preset exists. For example, maxCount 200 with three presets gives four rows, the
            // last of type -1.
            if (maxCount >1 && fees.size()>=1){
                fees.add(new FeeInfo(-1));
            }
            for (FeeInfo info:fees){
                try {

                    // Cloning keeps displayFees separate from fees. A row whose clone fails is
                    // left out of displayFees.
                    displayFees.add((FeeInfo)info.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            couponList = feeData.getCouponsPurchases();
            // A null couponList also makes applyCoupon do nothing later.
            if (couponList == null) {
                couponsEnabled = false;
            }
        }
    }

    /**
     * Copies a FeeInfo into the trailing row of both lists while keeping the count already
     * entered, and returns the display row. If either list is empty, the argument is returned as
     * it is.
     */
    public FeeInfo mergeFee(FeeInfo info){
        FeeInfo item = info;
        if (fees != null && displayFees != null && displayFees.size()>=1 && fees.size()>=1){
            // Setting the incoming info to -1 first means both copies below also carry type -1, so
            // the last row still renders as the custom editor after the merge.
            info.setFeeType(-1);
            FeeInfo info1= fees.get(fees.size()-1);
            FeeInfo info2= displayFees.get(displayFees.size()-1);
            // The count already entered is read before the copy, so the rebuilt rows keep it
            // through setBuyCount(curCount).
            int curCount = info2.getBuyCount();

            // The source row is replaced by a new object, while the display row below is updated
            // in place.
            if (info1.getFeeType() == -1) {
                FeeInfo feeInfo = new FeeInfo();
                feeInfo.setFeeType(info.getFeeType());
                feeInfo.setMsg(info.getMsg()); //消息 (购买1章，2谷粒)
                feeInfo.setEnabled(info.isEnabled());
                feeInfo.setDiscount(info.getDiscount());
                feeInfo.setIsAble(info.getIsAble());
                feeInfo.setIsSelected(info.getIsSelected());
                feeInfo.setMoney(info.getMoney());
                feeInfo.setOllMoney(info.getOllMoney());
                feeInfo.setPriceStr(info.getPriceStr());
                feeInfo.setValue(info.getValue());
                feeInfo.setBuyStat(info.getBuyStat());
                feeInfo.setOrderId(info.getOrderId());
                feeInfo.setBuyCount(curCount);
                fees.set(fees.size()-1, feeInfo);
            }
            if (info2.getFeeType() == -1) {
                info2.setFeeType(info.getFeeType());
                info2.setMsg(info.getMsg()); //消息 (购买1章，2谷粒)
                info2.setEnabled(info.isEnabled());
                info2.setDiscount(info.getDiscount());
                info2.setIsAble(info.getIsAble());
                info2.setIsSelected(info.getIsSelected());
                info2.setMoney(info.getMoney());
                info2.setOllMoney(info.getOllMoney());
                info2.setPriceStr(info.getPriceStr());
                info2.setValue(info.getValue());
                info2.setBuyStat(info.getBuyStat());
                info2.setOrderId(info.getOrderId());
                info2.setBuyCount(curCount);
                displayFees.set(fees.size()-1, info2);
            }

            // The display row is returned even when its type check failed and nothing was copied
            // into it.
            item = info2;
        }


        return item;
    }
    @Override
    public int getCount() {
        // The count includes the custom row when it was appended.
        return displayFees.size();
    }

    @Override
    public Object getItem(int position) {
        return displayFees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Truncates toward zero and drops any fraction; for example, 12.9 gives "12".
     */
    private String formatNumber(float number){
        if(number%1 >0 ){
            return String.valueOf( (int)number);            
        }
        return String.valueOf( (int)number);
    }

    @Override
    public int getItemViewType(int position) {
        // Dispatches on the fee type of the source row: -1 selects the custom editor, and any
        // other type uses the ordinary row layout.
        return fees.get(position).getFeeType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View returnView = null;
        int type = getItemViewType(position);
        switch (type){
            case -1:
                returnView = getCustomView(position,convertView,arg2);
                break;
            default:
                returnView = getFeeView(position,convertView,arg2);
        }
        return returnView;
    }

    public View getFeeView(int position, View convertView, ViewGroup arg2) {
        FeeItemHolder wrapper = null;
        // A recycled view is reused only when its tag is a FeeItemHolder, because the custom row
        // tags its views with a different holder class.
        if(convertView != null && convertView.getTag() instanceof FeeItemHolder){
            wrapper = (FeeItemHolder) convertView.getTag();
        }
        else {
            wrapper = new FeeItemHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_fee,null);
            wrapper.background = (LinearLayout) convertView.findViewById(R.id.fee_item_bg_lay);
            wrapper.messageText = (TextView) convertView.findViewById(R.id.fee_item_msg_tv);
            wrapper.priceText = (TextView) convertView.findViewById(R.id.fee_item_price_tv);
            wrapper.couponText = (TextView) convertView.findViewById(R.id.fee_item_coupons_tv);
            convertView.setTag(wrapper);
        }
        FeeInfo info = displayFees.get(position) ;
        // The discount badge is shown whenever the discount differs from 1.0.
        if(1.0f != info.getDiscount() && 1.0f != info.getDiscount()){
            wrapper.couponText.setVisibility(View.VISIBLE);
        } else {
            wrapper.couponText.setVisibility(View.GONE);
        }
        // A red border marks the selected row; every other row gets the gray selector.
        if (selectedIndex >=0 && selectedIndex == position) {
            wrapper.background.setBackgroundResource(R.drawable.bg_white_border_red_conner2);
        }else{
            wrapper.background.setBackgroundResource(R.drawable.selector_bg_white_border_gray_conner2);
        }
        // A row whose isAble is 0 has its background disabled, and onItemClick also ignores taps
        // on it.
        if(info.getIsAble()==0){
            wrapper.background.setEnabled(false);
        }else{
            wrapper.background.setEnabled(true);
        }
        wrapper.messageText.setText(info.getMsg());
        // Refreshes priceStr first, because buildPriceText reads it a few lines below.
        formatFeeTitle(info);
        // Equal original and current money means there is no markdown, so a single number is shown
        // with the coupon unit or the regular unit. Otherwise the struck-through original/current
        // pair is shown.
        if(info.getOllMoney() ==  info.getMoney()){
            if (couponsEnabled) {
                wrapper.priceText.setText(formatNumber(info.getMoney())+ resources.getString(R.string.coupons_par_text));

            } else {
                wrapper.priceText.setText(formatNumber(info.getMoney())+ resources.getString(R.string.guli));
            }

        } else {
            wrapper.priceText.setText(buildPriceText(info));
        }
        // The discount is a fraction, so 0.8 displays as "8.0" followed by the suffix string.
        wrapper.couponText.setText(String.valueOf((info.getDiscount()*10))+resources.getString(R.string.feelistadapter_2));
        return convertView;
    }

    /*自定义的view*/
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // The holder also keeps the row's TextWatcher, so a recycled row can detach the old one
        // before binding a new one.
        final CustomFeeHolder cell;
        if(convertView != null && convertView.getTag() instanceof CustomFeeHolder){
            cell = (CustomFeeHolder) convertView.getTag();
        } else {
            cell = new CustomFeeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mb_fee_list_custom,null);
            cell.countEdit = (EditText) convertView.findViewById(R.id.et_count);
            cell.minusButton = (ImageView) convertView.findViewById(R.id.iv_left);
            cell.plusButton = (ImageView) convertView.findViewById(R.id.iv_right);
            cell.background = convertView.findViewById(R.id.fee_item_bg_lay);
            cell.cursor = convertView.findViewById(R.id.view_cursor);
            convertView.setTag(cell);
        }
        final FeeInfo info = displayFees.get(position);
        // The matching source row is kept as well, so an accepted count is written into both
        // lists.
        final FeeInfo sourceInfo = fees.get(position);//源FeeInfo
        // The highlight checks for the last row rather than this position, because the custom row
        // is always appended last.
        if (selectedIndex == getCount()-1){
            cell.background.setBackgroundResource(R.drawable.bg_white_border_red_conner2);
        }else{
            cell.background.setBackgroundResource(R.drawable.selector_bg_transparent_border__conner2);
        }
        // Detaching the previous watcher before setText stops the refill below from firing
        // onTextChanged and reporting to the listener again.
        if (cell.countWatcher != null){
            cell.countEdit.removeTextChangedListener(cell.countWatcher);
        }
        // A count of 0 leaves whatever text the recycled EditText already holds.
        if (info.getBuyCount()>0){
            cell.countEdit.setText(String.valueOf(info.getBuyCount()));
        }
        final CustomFeeHolder cell2 = cell;
        cell.countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The separate cursor view is hidden while the EditText has focus and shown again
                // when it loses focus.
                if (hasFocus){
                    cell2.cursor.setVisibility(View.INVISIBLE);
                }else{
                    cell2.cursor.setVisibility(View.VISIBLE);
                }

            }
        });
        //点击
        cell.countEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event acts. The first tap enters custom mode, selects the
                // last row, redraws and reports the row, and returns true so the EditText does not
                // handle it. Later taps return false, so the EditText takes focus and editing
                // works normally.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    AppLogger.debug("OnTouchEvent ===>");
                    if(customMode){//用户已处于自定义购买模式
                        Analytics.onEvent("custom_buy_click");
                        cell2.countEdit.requestFocusFromTouch();
                        return false;
                    }else{
                        cell2.countEdit.setCursorVisible(true);
                        Analytics.onEvent("custom_buy_click_increase");
                        customMode = true;
                        CouponFeeAdapter.this.selectedIndex = CouponFeeAdapter.this.getCount()-1;
                        notifyDataSetChanged();
                        if (listener != null){
                            listener.onFeeSelected(info);
                        }
                    }
                }
                return true;
            }
        });

        //输入框变化：改变价格
        cell.countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String numberStr = s.toString();
                if (!TextUtils.isEmpty(numberStr)){
                    // Integer.valueOf throws for text that is not numeric or lies outside int
                    // range.
                    int number = Integer.valueOf(numberStr);
                    // Leading zeros are removed by rewriting the text, so "007" becomes "7". That
                    // setText fires this watcher again, and the second pass does the real
                    // handling, which is why this pass returns early.
                    if(numberStr.startsWith("0")&&!numberStr.equals("0")){
                        numberStr = String.valueOf(number);
                        cell2.countEdit.setText(numberStr);
                        cell2.countEdit.setSelection(numberStr.length());
                        return;
                    }
                    // Counts above maxCount are clamped. With maxCount 200, typing 250 rewrites
                    // the text to "200", the pass that rewrite triggers stores 200, and this pass
                    // shows the limit message.
                    if (number <=maxCount){
                        info.setBuyCount(number);
                        sourceInfo.setBuyCount(number);
                    }else{
                        numberStr = String.valueOf(maxCount);
                        cell2.countEdit.setText(String.valueOf(maxCount));
                        cell2.countEdit.setSelection(numberStr.length());
                        if (listener != null){
                            listener.showMessage("已到达最大购买章数");
                        }
                        return;
                    }
                }
                // Reached for accepted counts and for empty text. With empty text the row keeps
                // its previous count, but the listener is still notified.
                if (listener != null){
                    listener.onFeeSelected(info);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        cell.countEdit.addTextChangedListener(cell.countWatcher);
       //减少按钮
        cell.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing minus or plus always selects the custom row and enters custom mode.
                if (CouponFeeAdapter.this.selectedIndex != CouponFeeAdapter.this.getCount()-1){
                    CouponFeeAdapter.this.selectedIndex = CouponFeeAdapter.this.getCount()-1;
                }
                customMode = true;
                String countString = cell2.countEdit.getText().toString();
                int count =0;
                // Empty text leaves count at 0, which is written back as "0" and stored by the
                // watcher.
                if (TextUtils.isEmpty(countString)){

                }else{
                    count =Integer.parseInt(countString);
                    // Steps down by 5 but never below 1: 12 becomes 7, while 5 or less becomes 1
                    // and the minimum message is shown.
                    if (count>5){
                        count=count -5;
                    }else{
                        count =1;
                        if (listener != null){
                            listener.showMessage("最少购买一章");
                        }
                    }
                }
                // setText runs the watcher, which stores the count and notifies the listener;
                // notifyDataSetChanged then redraws with the new selection.
                cell2.countEdit.setText(String.valueOf(count));//此处可以引起购买按钮上的变化
                notifyDataSetChanged();
                Analytics.onEvent("custom_buy_click_decrease");
            }
        });
        //增加按钮
        cell.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CouponFeeAdapter.this.selectedIndex != CouponFeeAdapter.this.getCount()-1){
                    CouponFeeAdapter.this.selectedIndex = CouponFeeAdapter.this.getCount()-1;
                }
                customMode = true;
                String countString = cell2.countEdit.getText().toString();
                // Empty text starts at 5; otherwise the count rises by 5 (7 becomes 12), and the
                // watcher clamps anything above maxCount.
                int count =5;
                if (TextUtils.isEmpty(countString)){

                }else{

                    count =Integer.parseInt(countString)+5;
                }
                cell2.countEdit.setText(String.valueOf(count));//此处可以引起购买按钮上的变化
                notifyDataSetChanged();
                Analytics.onEvent("custom_buy_click_increase");
            }
        });

        return convertView;
    }


    /**
     * Colours and strikes through the part of priceStr before the first "/", which formatFeeTitle
     * fills with the original price. A priceStr with no slash makes indexOf return -1, and setSpan
     * then throws.
     */
    public SpannableString buildPriceText(FeeInfo feeInfo) {
        SpannableString string = new SpannableString(feeInfo.getPriceStr());
        string.setSpan(new ForegroundColorSpan(resources.getColor(R.color._FFFF5953)),
                0, feeInfo.getPriceStr().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StrikethroughSpan(), 0, feeInfo.getPriceStr().indexOf("/"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }


    /***
     * 提交订单
     */
    public void submitPurchase() {

        // With coupons enabled, autoFlag is forced to 0 before the URL is built.
        if (couponsEnabled) {
            autoFlag = 0;
        }

        // With no selection, the user is asked to choose chapters and nothing is sent.
        if (selectedIndex < 0) {
            if (listener != null) {
                listener.showMessage("请选择购买章节");
            }
        } else {
            FeeInfo feeInfo = displayFees.get(selectedIndex);
            // 组装订单
            String orgi = new String(feeUrl);
            // The first parameter name in feeUrl is the anchor: everything after it is cut off and
            // the order parameters are appended. Without such a name the method returns without
            // telling the user.
            List<String> suburls = IntentUtils.getParamNames(orgi);
            if (null == suburls || 0 == suburls.size()) {
                return;
            }
            String suburl = suburls.get(0);
            if(null == suburl || 0 == suburl.length()) {
                return;
            }
            String[] payClickStat = new String[2];
            String[] buyStat = new String[2];
            // The fee's value string, rewritten for the coupon when coupons are on, goes into
            // buyStat. An empty result stops the purchase and shows the choose-chapters message.
            String couponsDes = rewriteCouponValues(feeInfo, feeInfo.getValue());
            LogUtil.log("CouponsFee", couponsDes);
            if (TextUtils.isEmpty(couponsDes)) {
                if (listener != null) {
                    listener.showMessage("请选择购买章节");
                }
                return;
            }
            orgi = IntentUtils.truncateAfterKey(orgi, suburl);
            orgi = IntentUtils.setParam(orgi, "funid", Integer.valueOf(4010));
            orgi = IntentUtils.setParam(orgi, "auto", Byte.valueOf(autoFlag));
            orgi = IntentUtils.setParam(orgi, "pver", "5");
            orgi = IntentUtils.setParam(orgi, "iprt", Integer.valueOf(0));
            orgi = IntentUtils.setParam(orgi, "isuser", Integer.valueOf(1));
            orgi = IntentUtils.setParam(orgi, "orderid", feeInfo.getOrderId());
            orgi = IntentUtils.setParam(orgi, "buycount", Integer.valueOf(feeInfo.getBuyCount()));
            // Money is sent as a whole number, truncated by formatNumber.
            orgi = IntentUtils.setParam(orgi, "money", formatNumber(feeInfo.getMoney()));

            // The coupon id is added only when coupons are enabled and setCoupons supplied a
            // coupon.
            if (couponsEnabled) {
                if (coupons != null) {
                    orgi = IntentUtils.setParam(orgi, "couponsId", Integer.valueOf(coupons.getCouponsId()));
                }
            }
            // Analytics events are sent only for counts of 1, 10 and 50.
            switch (feeInfo.getBuyCount()){
                case 1:
                    Analytics.onEvent("buy_count_one");break;
                case 10:
                    Analytics.onEvent("buy_count_ten");break;
                case 50:
                    Analytics.onEvent("buy_count_fifty");break;
                default:
                    break;
            }
            // Both stat arrays are two-element pairs passed to onBuy together with the finished
            // URL.
            payClickStat[0] = suburl;
            payClickStat[1] = "buyStat";
            buyStat[0] = couponsDes;
            buyStat[1] = feeInfo.getBuyStat();
            if (listener != null) {
                listener.onBuy(orgi, payClickStat, buyStat);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the row that is already selected does nothing. Any other tap leaves custom mode
        // first, even if the checks below then reject it.
        if (selectedIndex != position) {
            customMode = false;
            AppLogger.debug("onItemClick===>"+position);
            if (couponsEnabled) {
                autoFlag = 0;
            }
            if (displayFees.get(position).getIsAble()==0)
                return;

            // Selection also needs feeUrl to carry at least one parameter name, the same check
            // submitPurchase makes.
            String url = new String(feeUrl);
            List<String> suburls = IntentUtils.getParamNames(url);
            if (null == suburls || 0 == suburls.size())
                return;

            String suburl = suburls.get(0);
            if(null == suburl || 0 == suburl.length())
                return;
            selectedIndex = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onFeeSelected(displayFees.get(position));
            }
        }
    }

    public void setAutoFlag(byte autoFlag){
        this.autoFlag = autoFlag;
    }
    /**
     * Stores the coupon state; applyCoupon then reprices displayFees and updateAvailability
     * recomputes each row's enabled flag. The second flag only decides whether the list redraws.
     * coupon must not be null, since its type is read at once.
     */
    public void setCoupons(boolean enabl,boolean tyoeEnable, DCCouponsPurchase coupon){
        couponsEnabled = enabl;
        couponType = coupon.getType();
        coupons = coupon;
        applyCoupon(coupon);
        updateAvailability(tyoeEnable, coupon);
    }
    /**
     * Does nothing unless the fee list came with coupon purchases. A PAR coupon restores money and
     * discount from the source rows and rebuilds each price string, and a DISCOUNT coupon goes
     * through applyDiscount. Any other type changes no prices but the selected row is still
     * reported.
     */
    public void applyCoupon(DCCouponsPurchase coupon){

        if(couponList !=null){
            String type = coupon.getType();//PAR, DISCOUNT
            if(type.equals("PAR")){
                if(displayFees.size()>=fees.size()){
                    for (int i = 0; i < displayFees.size(); i++) {
                        displayFees.get(i).setMoney(fees.get(i).getMoney());
                        displayFees.get(i).setDiscount(fees.get(i).getDiscount());
                        formatFeeTitle(displayFees.get(i));
                    }
                }
            }else if(type.equals("DISCOUNT")){
                applyDiscount(coupon.getDiscount(), displayFees);
            }
            //onFeeChanged
            if (listener!=null && selectedIndex>=0){
                listener.onFeeChanged(displayFees.get(selectedIndex));
            }
        }
    }

    /**
     * Writes priceStr as original/current followed by a unit: the coupon unit when coupons are on
     * with a PAR coupon, otherwise the regular unit. For example, 88 and 20 give "88/20" plus the
     * unit string.
     */
    public void formatFeeTitle(FeeInfo feeInfo){
        if (couponsEnabled && couponType != null && couponType.equals("PAR")){
            feeInfo.setPriceStr(formatNumber(feeInfo.getOllMoney())
                    +"/"+formatNumber(feeInfo.getMoney())
                    + resources.getString(R.string.coupons_par_text));
        } else {
            feeInfo.setPriceStr(formatNumber(feeInfo.getOllMoney())
                    +"/"+formatNumber(feeInfo.getMoney())
                    + resources.getString(R.string.guli));
        }
    }

    /**
     * discount is a percentage, and 100 means nothing changes. With coupons on, each row's money
     * becomes its original money times discount/100 (88 at 80 gives about 70.4), and the fraction
     * 0.8 is stored. With coupons off, the source values are copied back.
     */
    public void applyDiscount(int discount, List<FeeInfo> fees){
        if(100 != discount){
            if(couponsEnabled){
                for (FeeInfo fee : fees) {
                    fee.setMoney(fee.getOllMoney() * (discount / 100.0f));
                    fee.setDiscount((float) (discount / 100.0f));
                }
            }else if(fees.size() >= this.fees.size()){
                for (int i = 0; i < fees.size(); i++) {
                    fees.get(i).setMoney(this.fees.get(i).getMoney());
                    fees.get(i).setDiscount(this.fees.get(i).getDiscount());
                }

            }
        }
    }


    /**
     * Every row is enabled when coupons are off. With coupons on, a PAR coupon disables rows whose
     * whole-number money exceeds the coupon's balance, and a DISCOUNT coupon checks against the
     * fee list's balance instead. For example, a balance of 50 disables a row costing 60.5, since
     * 60 > 50.
     */
    public void updateAvailability(boolean refresh ,DCCouponsPurchase coupon){
        if(coupon != null){
            String type = coupon.getType();//PAR, DISCOUNT
            if(type.equals("PAR")){
                for (FeeInfo info: displayFees) {
                    if(!couponsEnabled){
                        info.setEnabled(true);
                    }else if(coupon.getBalance()<(int)info.getMoney()){
                        info.setEnabled(false);
                    }else{
                        info.setEnabled(true);
                    }
                }
            }else if(type.equals("DISCOUNT")){
                for (FeeInfo info: displayFees) {
                    if(!couponsEnabled){
                        info.setEnabled(true);
                    }else if(Integer.valueOf(feeData.getBalance())<(int)info.getMoney()){
                        info.setEnabled(false);
                    }else {
                        info.setEnabled(true);
                    }
                }
            }
            if(refresh){
                notifyDataSetChanged();
            }
        }

    }


    /**
     * Returns values unchanged when coupons are off, feeInfo is null or values is empty. Otherwise
     * values is read as comma-separated items of underscore-separated fields. The second field of
     * the first item becomes the whole-number money, and for a DISCOUNT coupon the second field of
     * the last item becomes the discount. For example, "a_10_x,b_1.0" with money 8 and discount
     * 0.8 becomes "a_8_x,b_0.8", and each item rewritten this way needs at least two fields.
     */
    public String rewriteCouponValues(FeeInfo feeInfo, String values){
        if(feeInfo == null || TextUtils.isEmpty(values) || !couponsEnabled){
            return values;
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (couponsEnabled) {
            String[] items = values.split(",");
            String[] couponStr = items[0].split("_");
            couponStr[1] = String.valueOf((int)feeInfo.getMoney());
            stringBuffer.delete(0, stringBuffer.length());
            for (int i = 0; i < couponStr.length; i++) {
                stringBuffer.append(couponStr[i]);
                if (i < couponStr.length-1){
                    stringBuffer.append("_");
                }
            }
            items[0] = stringBuffer.toString();

            if(couponType.equals("DISCOUNT")){
                couponStr = items[items.length-1].split("_");
                couponStr[1] = String.valueOf((feeInfo.getDiscount()));
                stringBuffer.delete(0, stringBuffer.length());
                for (int i = 0; i < couponStr.length; i++) {
                    stringBuffer.append(couponStr[i]);
                    if (i < couponStr.length-1){
                        stringBuffer.append("_");
                    }
                }
                items[items.length-1] = stringBuffer.toString();
            }
            stringBuffer.delete(0, stringBuffer.length());
            for (int i = 0; i < items.length; i++) {
                stringBuffer.append(items[i]);
                if (i < items.length-1){
                    stringBuffer.append(",");
                }
            }
        }
        LogUtil.log("Fee", stringBuffer.toString());
        return stringBuffer.toString();
    }
    /**
     * Callbacks to the host screen: onFeeSelected on selection and count changes, onFeeChanged
     * after coupon repricing, onBuy with the finished order URL, and showMessage for notices shown
     * to the user.
     */
    public interface FeeSelectListener {
        public void onFeeSelected(FeeInfo feeInfo);
        public void onBuy(String feeUrl, String[] payClickStat, String[] buyStat);
        public void onFeeChanged(FeeInfo feeInfo);
        public void showMessage(String msg);
    }

    /**
     * Caches the views of an ordinary fee row so recycled rows skip findViewById.
     */
    class FeeItemHolder{
        TextView priceText;
        TextView messageText;
        LinearLayout background;
        TextView couponText;
    }


    class CustomFeeHolder{
        EditText countEdit;
        ImageView minusButton;
        ImageView plusButton;
        View background;
        View cursor;
        TextWatcher countWatcher;
    }

}
