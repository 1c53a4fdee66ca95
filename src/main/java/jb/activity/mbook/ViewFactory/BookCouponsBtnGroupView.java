/*
 * Shows recommendation buttons from a DcRecList: a single full-width button for one entry, or up
 * to three buttons in a row otherwise. Tapping a button opens its RecInfo through
 * RecomViewFactory. When the list's style is 124, each button also shows a coupon state, and the
 * view registers with the CouponCollector singleton for that coupon id. onResult then updates the
 * matching button, shows the result message as a toast and drops that registration. Ids are kept
 * in registeredIds and handed to the collector only while the view is attached to a window, so
 * attach and detach re-register and unregister the same ids.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import jb.activity.mbook.business.bookcoupons.CouponManager;
import jb.activity.mbook.utils.AppUtils;

/**
 * 优惠券的按钮效果
 *
 */
public class BookCouponsBtnGroupView extends FrameLayout implements View.OnClickListener, CouponManager.CollectListener {

    private View rootView;
    private Button leftButton, middleButton, rightButton;
    private LinearLayout btnGroupLayout;
    private Button allButton;
    private RecomViewFactory clickHandler;
    /**
     * Holds the CouponCollector singleton, which builds keys for saved coupon states and delivers
     * a CollectResult per coupon id.
     */
    private CouponCollector couponManager;
    /**
     * The three row buttons in left, middle, right order; the button at index i shows RecInfo i.
     */
    private List<Button> buttons;
    /**
     * Style of the last accepted DcRecList; the value 124 turns on coupon handling.
     */
    private int itemType = 0;
    /**
     * Coupon ids this view wants results for. The list survives detach, so onAttachedToWindow can
     * register them again.
     */
    private final List<Integer> registeredIds = new ArrayList<>();
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; registerCoupon checks it.
     */
    private boolean attached;

    public BookCouponsBtnGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCouponsBtnGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        clickHandler = RecomViewFactory.getInstance();
        couponManager = CouponCollector.getInstance();
        buttons = new ArrayList<>();
        rootView = LayoutInflater.from(context).inflate(R.layout.item_book_btn_group_view, this);
        btnGroupLayout = (LinearLayout)rootView.findViewById(R.id.lay_btn_group);
        leftButton = (Button)rootView.findViewById(R.id.item_btn_group_left);
        middleButton = (Button)rootView.findViewById(R.id.item_btn_group_middle);
        rightButton = (Button)rootView.findViewById(R.id.item_btn_group_right);
        allButton = (Button)rootView.findViewById(R.id.item_btn_group_all);
        buttons.add(leftButton);
        buttons.add(middleButton);
        buttons.add(rightButton);
    }

    public void setData(DcRecList data) {
        // data must not be null. An empty or missing list returns before anything changes, so the
        // earlier buttons and registrations stay.
        List<RecInfo> recs = data.getRecInfos();
        if(recs == null || recs.size() == 0){
            return;
        }
        itemType = data.getStyle();
        // The reset order matters: hide every button, unregister the old ids while registeredIds
        // still holds them, then clear the list before new ids are added.
        hideAllButtons();
        unregisterAll();
        registeredIds.clear();
        // Example: one RecInfo uses allButton, two use the left and middle buttons, and five use
        // only the first three and ignore the rest.
        if (1 == recs.size()) {
            if (allButton != null) {
                allButton.setVisibility(VISIBLE);
            }
            // The RecInfo stored in the tag is what onClick opens and what onResult matches
            // against the coupon id.
            allButton.setText(recs.get(0).getName());
            allButton.setTag(recs.get(0));
            allButton.setOnClickListener(this);
            // registerCoupon runs before bindButton, and bindButton may then replace the name text
            // with a state text.
            if(itemType == 124){
                registerCoupon(recs.get(0).getId());
                bindButton(allButton,recs.get(0));
            }
        } else {
            if (btnGroupLayout != null) {
                btnGroupLayout.setVisibility(VISIBLE);
            }
            for (int i = 0; i < recs.size() && i < 3; i++) {
                buttons.get(i).setVisibility(VISIBLE);
                buttons.get(i).setText(recs.get(i).getName());
                buttons.get(i).setTag(recs.get(i));
                buttons.get(i).setOnClickListener(this);
                if(itemType == 124){
                    registerCoupon(recs.get(i).getId());
                    bindButton(buttons.get(i),recs.get(i));
                }
            }
        }
    }
    
    public void hideAllButtons(){
        if (btnGroupLayout != null) {
            btnGroupLayout.setVisibility(GONE);
        }
        if (leftButton != null) {
            leftButton.setVisibility(GONE);
        }
        if (middleButton != null) {
            middleButton.setVisibility(GONE);
        }
        if (rightButton != null) {
            rightButton.setVisibility(GONE);
        }
        if (allButton != null) {
            allButton.setVisibility(GONE);
        }
    }

    /**
     * 优惠券模块的显示
     * */
    public void bindButton(Button button, RecInfo recInfo){
        // status must not be null. A status that matches none of the branches leaves the button as
        // setData set it.
        String status = recInfo.getUserCouponsStatus();
        int couponsId = recInfo.getId();
        if (status.equals("AVAILABLE")) { /* 初始状态 */
            // For AVAILABLE, a state saved locally under the collector's key for this id takes
            // precedence: a saved COLLECTED disables the button even though the server reports it
            // as available.
            String key = couponManager.buildKey(""+couponsId);
            String s = AppUtils.getSavedString(getContext(), key);
            // A saved value that is neither AVAILABLE nor COLLECTED changes nothing, and the
            // button keeps the name from setData.
            if (s != null && !s.equals("AVAILABLE") && !key.equals("")) {
                if (s.equals("COLLECTED")) {
                    button.setText(getResources().getString(R.string.coupons_collected));
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
                    button.setEnabled(false);
                }
            } else {
                // With no saved override, the name is shown and the button is enabled.
                button.setText(recInfo.getName());
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_enable));
                button.setEnabled(true);
            }
        } else if (status.equals("COLLECTED")) { /* 用户领取过 */
            button.setText(getResources().getString(R.string.coupons_collected));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("NO_REMAINED")) { /*优惠券已领完*/
            button.setText(getResources().getString(R.string.coupons_no_remained));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("EXPIRED")) { /* 优惠券已过期　*/
            button.setText(getResources().getString(R.string.coupons_expired));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("NO_QUALIFICATION")) { /* 用户不满足在领取条件*/
            button.setText(getResources().getString(R.string.coupons_no_qualification));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("NO_EFFICIENT")){ /*暂未生效 */
            button.setText(getResources().getString(R.string.coupons_efficient));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("FAIL")) {
            button.setText(recInfo.getName());
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_enable));
            button.setEnabled(true);
        }
    }

    /**
     * 每次取优惠券的状态返回优惠券的状态
     * */
    public void bindButtonStatus(Button button,String status){
        // Maps a collect result code to a disabled state. Codes not listed here, including
        // AVAILABLE and FAIL, leave the button unchanged.
        if (status.equals("COLLECTED")) { /* 用户领取过 */
            button.setText(getResources().getString(R.string.coupons_collected));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        }else if (status.equals("NO_REMAINED")) { /*优惠券已领完*/
            button.setText(getResources().getString(R.string.coupons_no_remained));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("EXPIRED")) { /* 优惠券已过期　*/
            button.setText(getResources().getString(R.string.coupons_expired));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        }else if (status.equals("NO_QUALIFICATION")) { /* 用户不满足在领取条件*/
            button.setText(getResources().getString(R.string.coupons_no_qualification));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        } else if (status.equals("NO_EFFICIENT")){ /*暂未生效 */
            button.setText(getResources().getString(R.string.coupons_efficient));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
            button.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only buttons that carry a RecInfo tag respond; setData sets that tag on every button it
        // shows.
        if (v.getTag() instanceof RecInfo) {
            RecInfo recInfo = (RecInfo) v.getTag();
            clickHandler.openRecInfo(getContext(), recInfo);
        }
    }

    @Override
    public void onResult(CouponManager.CollectResult result) {
        // A visible allButton means the single-button layout is in use, so only allButton is
        // checked; otherwise each row button whose RecInfo id matches is updated.
        if(allButton.getVisibility() == VISIBLE){
            if(allButton.getTag() instanceof RecInfo){
                RecInfo info = (RecInfo)allButton.getTag();
                if(info.getId() == result.getCouponId()){
                    bindButtonStatus(allButton,result.getErrorCode());
                }
            }
        }else {
            for (Button button :buttons){
                if(button.getTag() instanceof RecInfo){
                    RecInfo info = (RecInfo)button.getTag();
                    if(info.getId() == result.getCouponId()){
                        bindButtonStatus(button,result.getErrorCode());
                    }
                }
            }
        }
        // The toast appears for every result delivered here, whether or not a button matched.
        ToastUtil.show(getContext(), result.getErrorMessage());
        // The loop walks backwards so that removing by index does not skip elements. It removes
        // every copy of the id, because the same id can be added more than once.
        for (int i = registeredIds.size() - 1; i >= 0; i--) {
            if (registeredIds.get(i).intValue() == result.getCouponId()) {
                registeredIds.remove(i);
            }
        }
        // One result ends interest in that coupon: the collector listener is removed as well, so
        // later results for the id no longer reach this view.
        CouponCollector.getInstance().unregisterListener(result.getCouponId(),BookCouponsBtnGroupView.this);
    }

    private void registerCoupon(int id) {
        registeredIds.add(id);
        // Before the view is attached, the id is only remembered; onAttachedToWindow registers it
        // later.
        if (attached) {
            couponManager.registerListener(id, this);
        }
    }

    /**
     * Leaves registeredIds intact. setData clears it separately, and detach keeps it for the next
     * attach.
     */
    private void unregisterAll() {
        for (Integer id : registeredIds) {
            couponManager.unregisterListener(id, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached is set before the loop, so ids added after this point register immediately.
        attached = true;
        for (Integer id : registeredIds) {
            couponManager.registerListener(id, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the collector from calling back into a view that is no
        // longer in a window.
        attached = false;
        unregisterAll();
        super.onDetachedFromWindow();
    }
}
