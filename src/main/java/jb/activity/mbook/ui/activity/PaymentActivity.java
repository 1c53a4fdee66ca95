/*
 * Shows a purchase screen built from the DCFeeList passed in the launching intent: a fee grid
 * driven by CouponFeeAdapter, coupon rows, an auto-sign contract checkbox, account and balance
 * text, and the amount to pay. Picking a fee comes back through onFeeSelected. A fee of type -1
 * with a positive buy count is priced again with request 60001, and its reply or failure arrives
 * in onResponse, onError or onNetworkError, which redraw through updatePayState. The fields
 * canPay, needRefresh and currentFee are shared by these callbacks and by the confirm button,
 * which retries the fetch, does nothing while loading, or asks the adapter to submit. Replies to
 * request 4010 close dialog 69911 opened in onBuy, then show the server's page, popup or toast, or
 * report success and finish.
 */
package jb.activity.mbook.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.goaccount.AccountInfo;
import com.norrobex.goaccount.GoAccountManager;
import com.norrobex.activity.BookServerPageActivity;
import com.norrobex.feeList.FeeListDialog;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCCouponsPurchase;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.message.CommonPage;
import com.norrobex.protocol.control.message.PopupPage;
import com.norrobex.protocol.control.message.ToastMessage;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.TopView;
import com.norrobex.view.ProtocolView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.ui.fee.CouponFeeAdapter;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * 购买activity
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, RequestListener, CouponFeeAdapter.FeeSelectListener {
    public static final String TAG = FeeListDialog.class.getSimpleName();
    /**
     * Static weak reference to the live instance, set in onCreate and cleared in onDestroy.
     * startPayment reads it so a second copy of this screen is not launched while one exists.
     * Being weak, it does not by itself keep a destroyed activity in memory.
     */
    private static WeakReference<Context> instanceRef;
    private ViewGroup rootLayout;      //内容展示主layout
    private Context context;
    private View maskView;
    private CheckBox contractCheckBox;   //签订合约的checkbox
    private TextView payAmountView;    //需支付的金额文本view
    private TextView confirmButton;    //确定按钮对应的TextView
    private LinearLayout loadingLayout;   //加载进度部分的layout
    private FrameLayout loadingFrame;     //费用加载部分的layout
    private TextView netFailView;    //显示网络失败的文本view
    private TextView discountView;   //优惠的文本view
    private ViewGroup rootView;     //根layout,所有的内容layout都放在该layout下
    private TextView vipDiscountMsg;
    private LinearLayout accountInfoLayout;
    private boolean hasCoupons;  //是否有coupon卷
    /**
     * Coupons from the fee list, kept in the same order as couponViews; each row's tag is its
     * index into this list.
     */
    private ArrayList<DCCouponsPurchase> coupons;
    /**
     * Built only when coupons is non-null, so refreshCouponViews and toggleCoupon can rely on it
     * whenever coupons is present.
     */
    private ArrayList<View> couponViews;    //保存couponview的view 集合

    /**
     * Holds 1 while the contract checkbox is checked and 0 otherwise; every change is pushed to
     * the adapter through setAutoFlag.
     */
    private byte contractFlag;   //自动签约标记

    /**
     * Created on the first chapter-billed selection and reused afterwards; only its chapters
     * parameter is set again before each send.
     */
    private ProtocolRequest payRequest;
    private CouponFeeAdapter adapter;

    private DCFeeList feeList;    //购买费用的model，控制业务的数据都存储在该对象中
    private String title = "";    //book title
    private FeeInfo defaultFee = null;
    /**
     * Cleared while a chapter-billed price is being fetched and set again once the fee is known.
     * While false, the confirm button does not submit and coupon taps do not reach the adapter.
     */
    private boolean canPay = true; //可购买标记 该标记到账号部分的显示
    /**
     * The fee last passed to onFeeSelected; the confirm button and the error callbacks use it to
     * retry or redraw.
     */
    private FeeInfo currentFee = null;
    /**
     * Set by onError and onNetworkError for the price request, and cleared when a new fetch starts
     * or a reply arrives. While true, the confirm button re-sends the fetch instead of buying.
     */
    private boolean needRefresh = false; //是否需要显示刷新数据

    private LayoutInflater inflater;
    private TopView topView;   //顶部layout
    /**
     * The coupon last tapped, stored even when it is not currently eligible.
     */
    private DCCouponsPurchase selectedCoupon;

    /**
     * Finishes this screen on a "broadcast_buy" broadcast; registered in initViews and
     * unregistered in onDestroy.
     */
    BroadcastReceiver buyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so startPayment sees this instance even when the extra below is missing and
        // the method returns early.
        instanceRef = new WeakReference<Context>(this);
        //获取到传递过来的费用信息对象
        if (getIntent() != null) {
            // The extra key is the DCFeeList simple class name, the same key startPayment uses.
            feeList = getIntent().getParcelableExtra(DCFeeList.class.getSimpleName());
            if (feeList != null) {
                title = TextUtils.isEmpty(feeList.getBookName()) ? "" : feeList.getBookName();
            } else {
                // Without a fee list, no view, receiver or mask is created; onResume and onDestroy
                // null-check those for this case.
                return;
            }
        }

        initViews(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregistered when initViews ran and registered it.
        if (buyReceiver != null)
            PaymentActivity.this.unregisterReceiver(buyReceiver);
        // Clearing the static reference lets startPayment open this screen again.
        if (instanceRef != null) {
            instanceRef.clear();
            instanceRef = null;
        }
    }

    /***
     * 當前頁面開啟方法
     *
     * @param activity
     * @param feeList
     */
    public static void startPayment( Activity activity, DCFeeList feeList) {
        // Skips the launch when an instance is already alive; the result comes back to the caller
        // under request code 1011.
        if (instanceRef == null || instanceRef.get() == null) {
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra(DCFeeList.class.getSimpleName(), feeList);
            activity.startActivityForResult(intent,1011);
        }
    }

    protected void initViews(Context mcontext) {

        // The context and inflater fields must be set before createContentView, which inflates
        // coupon rows with inflater and reads context in bindVipDiscount.
        this.context = mcontext;
        inflater = LayoutInflater.from(this.context);

        setContentView(createContentView(mcontext));

        // Runs after the content is built, because applySkin uses topView, which createContentView
        // assigns.
        applySkin();

        // A translucent overlay over the status bar; onResume shows it only in night mode, and
        // applyNightMode applies it again.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(PaymentActivity.this,maskView,false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_buy");
        buyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any receipt of this action closes the payment screen.
                if("broadcast_buy".equals(intent.getAction())){
                    finish();
                }
            }
        };
        // The broadcast comes from this app only; Android 13+ wants that said when registering.
        PaymentActivity.this.registerReceiver(buyReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // maskView is null when onCreate returned before initViews.
        if (maskView != null){
            if (StatusBarUtil.isNightMode(context)) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 通过传递过来的DCFeeList对象，填充界面布局
     * @param mcontext
     * @return
     */
    public View createContentView(final Context mcontext) {

        // May be null; in that case the coupon area is hidden and hasCoupons is false.
        coupons = feeList.getCouponsPurchases();

        final Resources res = mcontext.getResources();

        rootView = (ViewGroup) LayoutInflater.from(mcontext).inflate(R.layout.layout_recharge, null);

        //价格网格view
        NoScrollGridView feeGridView = (NoScrollGridView)rootView.findViewById(R.id.feeGridView);

        //顶部导航条
        topView = (TopView) rootView.findViewById(R.id.topview);
        ThemeUtil.applyTopView(this, topView);

        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBacktTitle(title);
        topView.setBaseActivity(this);

        //底部购买说明文本
        TextView discountInfoTextView = (TextView) rootView.findViewById(R.id.discount_info);
        //账号余额文本
        TextView balanceTextView = (TextView) rootView.findViewById(R.id.tv_balance);
        //账号文本
        TextView accountTextView = (TextView) rootView.findViewById(R.id.tv_account);
        //费用标题文本
        TextView feeTitleTextView = (TextView) rootView.findViewById(R.id.tv_title_name);

        //立即购买按钮
        confirmButton = (TextView) rootView.findViewById(R.id.tvConfirm);

        //账号方式布局
        accountInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_info);

        payAmountView = (TextView) rootView.findViewById(R.id.tv_to_pay);
        discountView = (TextView) rootView.findViewById(R.id.tv_discount);
        loadingFrame = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        netFailView = (TextView) rootView.findViewById(R.id.tv_net_fail);

        vipDiscountMsg = (TextView) rootView.findViewById(R.id.tv_vip_discount_msg);


        confirmButton.setOnClickListener(this);

        ViewGroup couponsLayout = (ViewGroup) rootView.findViewById(R.id.layout_fee_coupons);
        contractCheckBox = (CheckBox) rootView.findViewById(R.id.cb_contract_extension);

        //内容布局
        rootLayout = (ViewGroup) rootView.findViewById(R.id.root_layout);

        //设置coupon数据
        if (coupons != null) {
            couponViews = new ArrayList<View>();
            View view = null;

            for (int i = 0; i < coupons.size(); i++) {
                DCCouponsPurchase couponsPurchase = coupons.get(i);
                // Each row gets a 50-pixel bottom margin and starts in the light gray also used
                // for ineligible coupons; refreshCouponViews recolors it once a fee is known.
                view = inflater.inflate(R.layout.item_coupons_layout, null);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 50);

                view.setLayoutParams(lp);

                TextView couponTv = (TextView) view
                        .findViewById(R.id.couponsMsg);

                couponTv.setTextColor(getResources().getColor(R.color.txt_gray_light));

                // PAR coupons show their balance followed by the guli string. DISCOUNT coupons
                // show getDiscount divided by ten before the zhe string. Other types keep the
                // layout's own text.
                if (couponsPurchase.getType().equals("PAR")) {
                    couponTv.setText(res.getString(R.string.coupons_par_msg)
                            + couponsPurchase.getBalance() + res.getString(R.string.guli));
                } else if (couponsPurchase.getType().equals("DISCOUNT")) {
                    couponTv.setText(res.getString(R.string.coupons_discount_msg) + couponsPurchase.getDiscount()/10 + res.getString(R.string.zhe));
                }

                // The index tag is how onClick maps a tapped row back to its entry in coupons, so
                // rows must be added in list order.
                view.setTag(Integer.valueOf(i));
                view.setOnClickListener(this);
                couponViews.add(view);
                couponsLayout.addView(view, i);
            }

            hasCoupons = true;

        } else {
            hasCoupons = false;
            couponsLayout.setVisibility(View.GONE);
        }

        //设置费用列表数据
        adapter = new CouponFeeAdapter(mcontext, this, feeList);

        //价格加载view的adapter
        feeGridView.setAdapter(adapter);
        feeGridView.setOnItemClickListener(adapter);
        // The checkbox is checked before its listener is attached, so this starting value is set
        // here directly rather than through the listener.
        contractFlag = (byte) 1;
        contractCheckBox.setChecked(true);

        //签约checkbox的监听
        contractCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            contractFlag = (byte) 1;

                        } else {
                            contractFlag = (byte) 0;
                        }
                        if (adapter != null)
                            adapter.setAutoFlag(contractFlag);
                    }
                });

        //判断是否是GO应用
        if (AppConfig.getProductType().equals("go")) {
            // For product type "go", the balance and display name come from GoAccountManager.
            // Otherwise, the balance comes from the fee list and the label from the stored login
            // values.
            AccountInfo accountInfo = GoAccountManager.getInstance(mcontext).getAccountInfo();

            // Concatenating with "" turns the gold value into text for the balance format.
            String balance = accountInfo.gold + "";

            if (TextUtils.isEmpty(balance)) {
                balanceTextView.setVisibility(View.GONE);
            } else {
                balanceTextView.setText(getString(R.string.balance_format, balance));
                balanceTextView.setVisibility(View.VISIBLE);
            }

            String userName = AppConfig.goUserName + "";

            if (!TextUtils.isEmpty(userName)) {
                accountTextView.setText(res.getString(R.string.account_format,
                        accountInfo.displayName));

            } else {

                accountTextView.setText(R.string.feelistdialog_3);
            }

        } else {

            String balance = feeList.getBalance();

            //金额
            if (TextUtils.isEmpty(balance)) {
                balanceTextView.setVisibility(View.GONE);
            } else {
                balanceTextView.setText(res.getString(R.string.balance_format, balance));
                balanceTextView.setVisibility(View.VISIBLE);
            }

            // Values are trimmed, so whitespace-only entries count as empty. The label prefers
            // email, then user id, then login name, and falls back to feelistdialog_4.
            String username = AppConfig.loginUserName.trim();
            String uid = AppConfig.userId.trim();
            String userEmail = AppConfig.userEmail.trim();

            if (!TextUtils.isEmpty(userEmail)) {
                accountTextView.setText(getString(R.string.account_format, userEmail));
            } else if (!TextUtils.isEmpty(uid)) {
                accountTextView.setText(getString(R.string.account_format, uid));
            } else if (!TextUtils.isEmpty(username)) {
                accountTextView.setText(getString(R.string.account_format, username));
            } else {
                accountTextView.setText(R.string.feelistdialog_4);
            }
        }

        String desc = feeList.getDesc();
        if (TextUtils.isEmpty(desc)) {
            discountInfoTextView.setVisibility(View.GONE);
        } else {
            // The description is rendered as HTML markup.
            discountInfoTextView.setText(Html.fromHtml(desc));
            discountInfoTextView.setVisibility(View.VISIBLE);
        }

        //费用标题
        feeTitleTextView.setText(feeList.getPname());
        // Invokes the adapter's grid click handler for position 0, the same handler a tap on the
        // first fee reaches. It runs after every view field above is assigned and the adapter is
        // attached.
        adapter.onItemClick(null, null, 0, 0L);

        //vip折扣文本view提示的显示
        bindVipDiscount();

        return rootView;
    }

    /**
     * 非VIP用户时显示VIP折扣提示，根据是否VIP书籍显示不同文案。
     * 点击提示文案进入充值VIP页面，未登录时提示先登录。
     */
    private void bindVipDiscount() {
        // getVipUser of 1 hides the hint; any other value shows it with a click handler.
        if (feeList.getVipUser() != 1) {
            vipDiscountMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged in here means a user object with a non-empty getGg value, which is
                    // also passed to RechargeActivity as the user id.
                    if (UserInfoManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserInfoManager.getInstance().getUser().getGg())) {
                        Intent intent = new Intent(context, RechargeActivity.class);
                        intent.putExtra(RechargeActivity.EXTRA_USER_ID, UserInfoManager.getInstance().getUser().getGg());
                        context.startActivity(intent);
                    } else {
                        ToastUtil.show(context, "请先登录");
                    }
                }
            });
            vipDiscountMsg.setVisibility(View.VISIBLE);
            if (feeList.getVipBook() == 1) {
                vipDiscountMsg.setText(context.getString(R.string.vip_book_discount_msg));
            } else {
                // For a non-VIP book, the hint is formatted with the all-book discount value from
                // the fee list.
                vipDiscountMsg.setText(context.getString(R.string.vip_user_discount_msg, String.valueOf(feeList.getVipAllBookDiscount())));
            }
        } else {
            vipDiscountMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开启拦截时消费音量键
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && AppConfig.volumeSetting) {
            // Returning true consumes the key, so the system volume does not change.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 开启拦截时消费音量键，搜索键总是消费
        if (((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && AppConfig.volumeSetting) || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean isCanceled() {
        // Always reports false, whatever state the activity is in.
        return false;
    }

    /**
     * The int cast truncates toward zero, so 12.7 becomes "12" and 30.0 becomes "30".
     */
    private String formatAmount(float money) {
        if (money % 1 > 0) {
            return String.valueOf((int) money);
        }
        return String.valueOf((int) money);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button has this id; every other click source here is a coupon row
        // carrying an Integer tag. For a fee of type -1, the button retries after a failed fetch
        // and does nothing while a fetch is pending; other fee types always submit.
        if (v.getId() == R.id.tvConfirm) {
            //当前费用信息显示为刷新模式
            if (currentFee != null && currentFee.getFeeType() == -1) {
                //如果需要刷新则刷新
                if (needRefresh) {
                    onFeeSelected(currentFee);
                    return;
                }
                if (!canPay) { //如果是不可购买无任何操作
                    //如果是无法购买说明还在加载数据，则不能直接提交
                    return;
                }
            }
            //提交购买
            if (adapter != null)
                adapter.submitPurchase();
        } else {
            //coupons系列的优惠券或优惠卷的进行选择处理
            int index = (Integer) v.getTag();
            selectedCoupon = coupons.get(index);
            // Rows whose coupon is not eligible for the current fee ignore taps; eligibility is
            // set in updateCouponStates.
            if (selectedCoupon.getSelected()) {
                // The adapter only hears about the change while the price is known (canPay);
                // during a fetch the icon still toggles.
                boolean selectedFlag = toggleCoupon(v);
                //重新获取显示价格
                if (canPay)
                    adapter.setCoupons(selectedFlag, true, selectedCoupon);
            }
        }
    }


    /***
     * 转换优惠图标的方法
     *
     * @param v
     * @return 点击的优惠券是否处于选中状态
     */
    private boolean toggleCoupon(View v) {
        // Works like a radio group that can also be emptied: the tapped row flips its check, and
        // every other row is unchecked. Checking a coupon hides the contract checkbox, and
        // unchecking shows it again. Returns true only when the tapped row ends checked.
        boolean flag = false;
        if (v != null) {
            for (View view : couponViews) {
                if (view == v) {
                    ImageView chkImg = (ImageView) v.findViewById(R.id.couponsChecked);
                    if (chkImg.isSelected()) {
                        //未选中图标
                        chkImg.setImageDrawable(chkImg.getResources().getDrawable(R.drawable.bg_check_border_gray));
                        chkImg.setSelected(false);
                        //显示自动签约checkbox
                        contractCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        //选中图标
                        chkImg.setImageDrawable(chkImg.getResources().getDrawable(R.drawable.mb_ischeck2));
                        chkImg.setSelected(true);
                        flag = true;
                        //隐藏自动签约checkbox
                        contractCheckBox.setVisibility(View.GONE);

                    }
                } else {
                    ImageView chkImg = (ImageView) view.findViewById(R.id.couponsChecked);
                    chkImg.setImageDrawable(chkImg.getResources().getDrawable(R.drawable.bg_check_border_gray));
                    chkImg.setSelected(false);
                }
            }
        }
        return flag;
    }

    /***
     *  优惠券 优惠劵中的优惠卷满减系列刷新方法
     * */
    private void refreshCouponViews(boolean numOfDiscount) {

        // Index i addresses both coupons and couponViews, which createContentView filled in the
        // same order.
        if (coupons != null && coupons.size() != 0) {

            boolean allNotChecked = true;

            for (int i = 0; i < coupons.size(); i++) {
                View view = couponViews.get(i);

                DCCouponsPurchase couponsPurchase = coupons.get(i);
                ImageView chkImg = (ImageView) view
                        .findViewById(R.id.couponsChecked);

                // Only rows already checked are sent to the adapter again. Rows still eligible are
                // applied with the new fee; rows that lost eligibility are unchecked and removed
                // from the price.
                if (chkImg.isSelected()) {

                    if (couponsPurchase.getSelected()) {

                        allNotChecked = false;

                        adapter.setCoupons(true, numOfDiscount, couponsPurchase);
                    } else {
                        //未选中图标
                        chkImg.setImageDrawable(chkImg.getResources().getDrawable(R.drawable.bg_check_border_gray));
                        chkImg.setSelected(false);
                        //不使用为该 优惠券或优惠卷中的选中 设置false  不使用该卷,重新计算费用
                        adapter.setCoupons(false, numOfDiscount, couponsPurchase);
                    }
                }

                TextView couponTv = (TextView) view
                        .findViewById(R.id.couponsMsg);
                // Text color tracks eligibility: light gray when not eligible, default gray when
                // eligible.
                if (!couponsPurchase.getSelected()) {
                    couponTv.setTextColor(getResources().getColor(R.color.txt_gray_light));
                } else {
                    couponTv.setTextColor(getResources().getColor(R.color.txt_gray_default));
                }
            }

            // allNotChecked stays true unless a checked row is still eligible, so the contract
            // checkbox reappears once no coupon applies; it is never hidden here.
            if (allNotChecked) {

                contractCheckBox.setVisibility(View.VISIBLE);

            }
        }

    }

    /***
     * 更改优惠券的状态，如果优惠券中额度不足则不享受数据
     *
     * @param fee
     */
    private void updateCouponStates(FeeInfo fee) {
        // A PAR coupon is eligible only if its balance covers the whole-number part of the fee. A
        // balance of 100 against money 120.5 compares 100 with 120 and becomes ineligible, while a
        // balance of 120 passes. DISCOUNT coupons are always eligible; other types keep their
        // previous flag.
        if (coupons != null && coupons.size() != 0) {
            for (DCCouponsPurchase cp : coupons) {
                if (cp.getType().equals("PAR")) {
                    if (cp.getBalance() < (int) fee.getMoney()) {
                        cp.setSelected(false);
                    } else {
                        cp.setSelected(true);
                    }
                } else if (cp.getType().equals("DISCOUNT")) {
                    cp.setSelected(true);
                }
            }
        }
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // Needs topView, so this override only works after createContentView.
        topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        // Applies the status bar mask again when the night mode is applied.
        StatusBarUtil.applyMask(PaymentActivity.this,maskView,true);
    }


    /**
     * 选中费用的回调，章节计费时重新向服务器请求费用信息，
     * 否则直接刷新优惠券状态和价格显示
     *
     * @param fee
     */
    @Override
    public void onFeeSelected(FeeInfo fee) {
        currentFee = fee;
        //章节计费
        if (fee.getFeeType() == -1 && fee.getBuyCount() > 0) {
            // A fee of type -1 with a positive buy count needs a server price, so the screen stays
            // in its loading state until onResponse, onError or onNetworkError arrives. A type -1
            // fee with a buy count of 0 or less takes the local branch.
            canPay = false;
            needRefresh = false;

            updatePayState(canPay, fee);

            // The request carries bookid and p from the fee list and has caching disabled.
            if (payRequest == null) {
                payRequest = new ProtocolRequest(60001);
                payRequest.addParam("bookid", feeList.getBookId());
                payRequest.addParam("p", feeList.getPageTitle());
                payRequest.setCacheEnabled(false);
                payRequest.setListener(this);
            }
            // Set on every send so the request carries the buy count of the latest selection.
            payRequest.addParam("chapters", fee.getBuyCount());
            payRequest.send();
        } else {
            //非章节计费,需要重新计算优惠券金额，刷新优惠券显示状态
            canPay = true;

            // Eligibility is recomputed before the rows are redrawn, since refreshCouponViews
            // reads getSelected.
            updateCouponStates(fee);
            refreshCouponViews(true);
            updatePayState(canPay, fee);
        }
    }

    /**
     * 更新价格
     * <p>如果canPay 为true 则价格正常显示，否则账号部分显示为GONE，加载进度部分显示为VISIBLE状态 </p>
     * <p>如果needRefresh 为true则可以进行刷新操作，否则显示加载中 </p>
     *
     * @param canPay
     * @param fee
     */
    protected void updatePayState(boolean canPay, FeeInfo fee) {
        // A null fee leaves the screen untouched, as when an error arrives before any fee was
        // selected.
        if (fee != null) {
            if (canPay) {

                confirmButton.setText("购买");

                accountInfoLayout.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);


                StringBuilder feeStr;
                StringBuilder discountStr;

                // The saving is the full price minus the price to pay. With getOllMoney 150 and
                // getMoney 120, the text reads "需支付: 120谷粒" and a discount of 30 is shown.
                float discount = fee.getOllMoney() - fee.getMoney();

                float money = fee.getMoney();
                String discountStr2 = formatAmount(discount);
                String payStr = formatAmount(money);
                feeStr = new StringBuilder();
                feeStr.append("需支付: ").append(payStr).append("谷粒");

                SpannableStringBuilder style = new SpannableStringBuilder(feeStr);

                // "需支付: " is five characters, so the red span starts at 5 and ends two past the
                // amount to include the unit. For "120" it spans 5 to 10, the whole 10-character
                // string.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_red_default)), 5,
                        payStr.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (discount > 0) {



                    discountStr = new StringBuilder();

                    discountStr.append("（优惠").append(discountStr2).append("谷粒）");

                    SpannableStringBuilder styleTagFee = new SpannableStringBuilder(discountStr);

                    // "（优惠" fills indices 0 to 3 in gray, the amount is blue from 3, and the last
                    // three characters "谷粒）" are gray again. For "30" the spans are 0-3, 3-5 and
                    // 5-8.
                    styleTagFee.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_light)), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    styleTagFee.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_brand_new)), 3,
                            discountStr2.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    styleTagFee.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_gray_light)),
                            discountStr2.length() + 3, discountStr2.length() + 6,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    discountView.setText(styleTagFee);
                    discountView.setVisibility(View.VISIBLE);
                } else {
                    discountView.setVisibility(View.GONE);
                }
                payAmountView.setText(style);

            } else {
                // While the price is unknown, the loading frame replaces the account block, and
                // needRefresh picks between the failure text with a 刷新 button and the progress
                // layout.
                accountInfoLayout.setVisibility(View.GONE);
                loadingFrame.setVisibility(View.VISIBLE);

                if (needRefresh) {
                    confirmButton.setText("刷新");
                    netFailView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // The button text is not changed on this path, so it keeps what it showed
                    // before.
                    netFailView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBuy(String bookId, String[] chapterIds, String[] prices) {
        // The progress dialog is shown only while the activity is not finishing; the handlers for
        // request 4010 dismiss it.
        if (!isFinishing())
            showDialog(69911);
        BookReadActivity.startForPurchase(this, bookId, chapterIds, prices);
    }

    @Override
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(this, msg);

        }
    }

    @Override
    public void onFeeChanged(FeeInfo fee) {
        // Redraws with the current canPay, so a fee change during a pending fetch keeps the
        // loading state.
        updatePayState(canPay, fee);
    }

    @Override
    public void onResponse(final ProtocolRequest request, final Control ctl) {
        // Listener callbacks move to the UI thread before touching views or the shared flags.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (request.getProtocolId() == 4010) {

                    // dismissDialog throws IllegalArgumentException when no dialog with that id
                    // was ever shown, for example when onBuy skipped showDialog, so the exception
                    // is swallowed.
                    try {
                        dismissDialog(69911);
                    } catch (Exception e) {

                    }
                    // Control types 30003, 30002 and 30001 are cast to CommonPage, PopupPage and
                    // ToastMessage; any other type is taken as a completed purchase.
                    int type = ctl.getType();
                    if (30003 == type) {
                        BookServerPageActivity.start(PaymentActivity.this, (CommonPage)ctl,request.getProtocolId());
                    } else if (30002 == type) { //提示窗口页面
                        PopupPage popup = (PopupPage)ctl;
                        ProtocolView view = ProtocolRouter.createView(PaymentActivity.this, popup);
                        if (null != view) {
                            // Dialog id 0 with an empty message; the popup's title, button texts
                            // and actions come from the control.
                            showDialog(0, view, "", popup.getTitle(), popup.getLeftText(), popup.getRightText(), popup.getLeftAction(), popup.getRightAction());
                        }
                    } else if (30001 == type) { //提示信息
                        ToastMessage toast = (ToastMessage)ctl;
                        Toast.makeText(PaymentActivity.this, toast.getText(),toast.getDuration()).show();
                    }else {
                        Toast.makeText(PaymentActivity.this, "购买成功", Toast.LENGTH_SHORT).show();

                        finish();
                    }

                } else {
                    // Every reply not for 4010 is treated as the price reply and cast to
                    // DCFeeList. Only its first FeeInfo is used, merged with the adapter's fee
                    // before coupons and price are redrawn.
                    canPay = true;
                    needRefresh = false;

                    DCFeeList fee = (DCFeeList) ctl;
                    FeeInfo feeInfo;
                    if (fee != null) {
                        List<FeeInfo> list = fee.getFeeList();
                        if (list != null && list.size() >= 1) {
                            feeInfo = list.get(0);

                            if (adapter != null)
                                feeInfo = adapter.mergeFee(feeInfo);
                            updateCouponStates(feeInfo);
                            // Passes false, where selections from the grid pass true.
                            refreshCouponViews(false);
                            updatePayState(canPay, feeInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onError(ProtocolRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the price request, the screen moves to its retry state: updatePayState gets
                // false directly, the canPay field is still false from onFeeSelected, and the next
                // confirm tap calls onFeeSelected again with currentFee.
                if (request.getProtocolId() == 4010) {
                    try {
                        // The toast sits inside the same try, so it is skipped if dismissDialog
                        // throws.
                        dismissDialog(69911);
                        Toast.makeText(PaymentActivity.this,
                                R.string.net_error_tip, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                } else {
                    needRefresh = true;
                    updatePayState(false, currentFee);
                }

            }
        });
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (request.getProtocolId() == 4010) {
                    try {
                        dismissDialog(69911);
                        Toast.makeText(PaymentActivity.this,
                                R.string.net_error_tip, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                } else {
                    // Same retry handling as onError for the price request.
                    needRefresh = true;
                    updatePayState(false, currentFee);
                }

            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog for request 4010 however that request ended.
                if (request.getProtocolId() == 4010) {
                    try {
                        dismissDialog(69911);
                    } catch (Exception e) {

                    }
                }

            }
        });
    }

}
