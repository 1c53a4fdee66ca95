/*
 * Shows a book's reward statistics and lets the user reward the book with one of five preset
 * amounts or a typed amount. The constructor binds the views and sends protocol 4644 to load the
 * statistics. Protocol 4642 with an amount submits a reward. All replies come back through
 * onResponse and are posted to resultHandler. A RecInfo object fills the labels, and a bare
 * integer code in msg.what picks a toast, a dismiss or a balance refresh. updateSubmitButton
 * compares the selected amount with the user's balance and sets the submit button's tag, which
 * onClick reads to choose between submitting and opening RechargeActivity. The pending flag blocks
 * a second submission until a result code from 0 to 3 arrives.
 */
package jb.activity.mbook.business.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.stats.Analytics;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍打赏对话框
 */
 //RequestListener： 一个处理请求结果回调的接口
 //RequestCallback 一个处理账户请求结果回调的接口
public class RewardDialog extends BaseDialog implements TextWatcher,
        View.OnClickListener
        , RequestCallback, RequestListener, ImageLoader.ImageLoadListener {

    private Context context;
    private UserInfoManager account;
    private LayoutInflater inflater;
    private int bookId;
    private String title;
    private String subtitle;

    private TextView bookNameView, rankView, countView, balanceView,
            rechargeView,
            amount100View, amount200View, amount500View,
            amount1000View, amount2000View;
    private EditText customAmountInput;

    private ImageView closeView,
            coverView;

    private Button submitButton;

    /**
     * Dark overlay added over rootLayout once it has been measured; it is visible only in night
     * mode.
     */
    private View maskView;

    private ViewGroup rootLayout;

    /**
     * Filled in the post() runnable in bindViews after layout; rootHeight sizes the overlay.
     */
    private int rootWidth, rootHeight;

    /**
     * The five preset TextViews followed by the custom EditText, which is also a TextView.
     * selectAmount, onClick and submitReward all walk or search this list.
     */
    private List<TextView> amountViews;

    /**
     * Set to true just before submitReward and cleared by result codes 0 to 3. While it is true, a
     * submit tap posts code 5 instead of sending again.
     */
    private boolean pending = false;

    private ImageLoader imageLoader;

    public RewardDialog(Context context, int bookId, String title,
                        String subtitle, int bookChapterId) {
        super(context, R.style.dialog_tran);

        this.context = context;

        this.bookId = bookId;
        this.title = title;
        this.subtitle = subtitle;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // requestWindowFeature has to be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                R.layout.mb_dialog_book_reward_layout, null);
        setContentView(view);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // bindViews adds to amountViews, which is only created in buildContent, so buildContent has to
        // have run before this point.
        bindViews(view);
        // No amount is passed, so this is only a statistics query for protocol 4644.
        requestReward(4644,
                bookId + "", null);
    }

    @Override
    protected void buildContent(Context mContext) {
        // The list must be non-null before bindViews adds the six amount views to it.
        amountViews = new ArrayList<TextView>();
        imageLoader = ImageLoader.getInstance();
        if (UserInfoManager.getInstance() != null) {
            account = UserInfoManager.getInstance();
        }
    }

    /**
     * 加载书籍打赏信息，amout 不为空时提交打赏
     */
//amout 打赏币数
    private void requestReward(int protocolIndex, String bookId, String amout) {
        // A null or empty id sends nothing, so no reply and no message follow.
        if (bookId == null || bookId.equals(""))
            return;
        ProtocolRequest request = new ProtocolRequest(protocolIndex);
        request.addParam("bookid", bookId);
        // The reply arrives in onResponse, onError or onNetworkError of this dialog.
        request.setListener(this);
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        // The amount parameter is added only when it is non-empty. For example, 4642 with "200"
        // submits 200, while 4644 with null only loads the statistics.
        if (amout != null && !amout.equals("")) {
            request.addParam("amount", amout);
        }
        LogUtil.log("Reward", "打赏url:" + request.getUrl());
        request.send();
    }

    /**
     * Parses the 4644 reply into a RecInfo and hands it to resultHandler, so the views are updated
     * on the handler's thread. Malformed JSON is only logged, and the labels keep their old text.
     */
    private void handleRewardResponse(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            RecInfo recInfo = new RecInfo(jsonObj);
            Message msg = new Message();
            msg.obj = recInfo;
            resultHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the dialog. Codes in msg.what: 0 and 1 come from the 4642 reply; 1 also
     * dismisses; 2 is a network or request error; 3 is an invalid custom amount; 4 refreshes the
     * balance; 5 means a submission is still pending.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof RecInfo) {
                RecInfo info = (RecInfo) msg.obj;
                // A text-size id of -1 adds only the colour span, with no size change.
                setRewardLabel(bookNameView, R.string.dialog_book_reward_tips3,
                        info.getBookName(), R.color._FF2891D0, -1);
                // Any positive size id only turns on the 1.3x span in setRewardLabel; the dimen
                // value itself is not read.
                setRewardLabel(rankView, R.string.dialog_book_reward_tips4,
                        String.valueOf(info.getRanking()), R.color._FFEA5D5C,
                        R.dimen.font_size_16dp);
                loadBookCover(info.getImgSrc());
                setRewardSummary(countView, info.getTCount(), info.getWCount(),
                        info.getMCount());
                // The balance shows 0 when no user is loaded.
                setRewardLabel(
                        balanceView,
                        R.string.dialog_book_reward_tips9,
                        (account.getUser() == null ? 0 : account.getUser().getBalance())
                                + context.getResources().getString(
                                R.string.guli),
                        R.color._ff666666, -1);
            } else if (msg.obj == null && msg.what >= 0) {
                if (msg.what == 0) {
                    pending = false;
                    ToastUtil.show(
                            context,
                            context.getResources().getString(
                                    R.string.dialog_book_reward_tips11));
                } else if (msg.what == 1) {
                    pending = false;
                    dismiss();
                    ToastUtil.show(
                            context,
                            context.getResources().getString(
                                    R.string.dialog_book_reward_tips10));
                } else if (msg.what == 2) {
                    pending = false;
                    ToastUtil.show(context, context.getResources().getString(
                            R.string.net_error_tip));
                } else if (msg.what == 3) {
                    pending = false;
                    ToastUtil.show(
                            context,
                            context.getResources().getString(
                                    R.string.dialog_book_reward_tips13));
                } else if (msg.what == 4) {
                    // Code 4 leaves pending unchanged; it only rewrites the balance after a
                    // user-info change.
                    setRewardLabel(
                            balanceView,
                            R.string.dialog_book_reward_tips9,
                            (account.getUser() == null ? 0 : account.getUser().getBalance())
                                    + context.getResources().getString(
                                    R.string.guli),
                            R.color._ff666666, -1);
                } else if (msg.what == 5) {
                    // Code 5 does not touch pending, so the running submission still decides when
                    // taps are accepted again.
                    ToastUtil
                            .show(context,
                                    "正在处理你的上一次打赏动作,请稍后...");
                }
            }
        }
    };

    private void bindViews(View view) {
        bookNameView = (TextView) view
                .findViewById(R.id.dialog_book_reward_bookname);
        closeView = (ImageView) view.findViewById(R.id.dialog_book_reward_close);
        coverView = (ImageView) view
                .findViewById(R.id.dialog_book_reward_bookcover);
        rankView = (TextView) view
                .findViewById(R.id.dialog_book_reward_rewardrank);
        countView = (TextView) view
                .findViewById(R.id.dialog_book_reward_rewardcount);
        amount100View = (TextView) view
                .findViewById(R.id.dialog_book_reward_item1);
        amount200View = (TextView) view
                .findViewById(R.id.dialog_book_reward_item2);
        amount500View = (TextView) view
                .findViewById(R.id.dialog_book_reward_item3);
        amount1000View = (TextView) view
                .findViewById(R.id.dialog_book_reward_item4);
        amount2000View = (TextView) view
                .findViewById(R.id.dialog_book_reward_item5);
        customAmountInput = (EditText) view
                .findViewById(R.id.dialog_book_reward_item6);
        balanceView = (TextView) view
                .findViewById(R.id.dialog_book_reward_userbalance);
        rechargeView = (TextView) view
                .findViewById(R.id.dialog_book_reward_gorecharge);
        submitButton = (Button) view.findViewById(R.id.dialog_book_reward_btn);

        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);

        // Each item string must contain a newline, because setItemText places its span from that
        // index.
        setItemText(amount100View,
                context.getResources().getString(
                        R.string.dialog_book_reward_item1));
        setItemText(amount200View,
                context.getResources().getString(
                        R.string.dialog_book_reward_item2));
        setItemText(amount500View,
                context.getResources().getString(
                        R.string.dialog_book_reward_item3));
        setItemText(amount1000View,
                context.getResources().getString(
                        R.string.dialog_book_reward_item4));
        setItemText(amount2000View,
                context.getResources().getString(
                        R.string.dialog_book_reward_item5));

        // These integer tags are the amounts that selectAmount passes to updateSubmitButton and
        // that submitReward sends.
        amount100View.setTag(100);
        amount200View.setTag(200);
        amount500View.setTag(500);
        amount1000View.setTag(1000);
        amount2000View.setTag(2000);

        amountViews.add(amount100View);
        amountViews.add(amount200View);
        amountViews.add(amount500View);
        amountViews.add(amount1000View);
        amountViews.add(amount2000View);
        amountViews.add(customAmountInput);

        closeView.setOnClickListener(this);
        amount100View.setOnClickListener(this);
        amount200View.setOnClickListener(this);
        amount500View.setOnClickListener(this);
        amount1000View.setOnClickListener(this);
        amount2000View.setOnClickListener(this);
        customAmountInput.setOnClickListener(this);
        customAmountInput.addTextChangedListener(this);
        rechargeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Selecting 100 here also runs updateSubmitButton, so the submit button has an Integer tag
        // before any click can read it.
        amount100View.setSelected(true);
        selectAmount(amount100View);
        // The cursor stays hidden until the custom input is tapped.
        customAmountInput.setCursorVisible(false);

        // Runs after layout, so the measured sizes are real rather than 0.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootWidth = rootLayout.getMeasuredWidth();
                rootHeight = rootLayout.getMeasuredHeight();

                if (maskView == null) {
                    maskView = new View(getContext());
                    maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
                    if (StatusBarUtil.isNightMode(getContext())) {
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                }

                // The overlay is 3 pixels taller than the measured root layout.
                rootLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight + 3));
            }
        });
    }

    /**
     * Shrinks the text from the newline to the end to 60% size. If the text has no newline,
     * indexOf returns -1 and setSpan throws IndexOutOfBoundsException.
     */
    private void setItemText(TextView view, String text) {
        SpannableString spanStr = new SpannableString(text);
        int start = text.indexOf("\n");
        spanStr.setSpan(new RelativeSizeSpan((float) 0.6),
                start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanStr);
    }

    @Override
    public void show() {
        super.show();

        // Registering here pairs with removeListener in dismiss; while shown, every user-info
        // change posts code 4.
        UserInfoManager.getInstance().addListener(this);
        UserInfoManager.getInstance().requestRefresh(false,
                AppUtils.getAccountId(context));

        // Night mode is checked again on each show because it may have changed since the overlay
        // was created.
        if (maskView != null) {
            if (StatusBarUtil.isNightMode(context)) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        UserInfoManager.getInstance().removeListener(this);
    }

    /**
     * Selects only the view passed in and clears every other entry. For a preset, its tag amount
     * drives the button. For the custom input, the tag is an Integer after numeric text, which
     * drives the button (for example "80" gives 80). An empty input gives -1, and
     * updateSubmitButton turns -1 into the recharge state. Non-numeric text leaves a tag of "",
     * which matches no branch, so the button keeps its previous state.
     */
    private void selectAmount(View view) {
        for (TextView tv : amountViews) {
            if (view == tv) {
                view.setSelected(true);
                if (view.getTag() != null && !view.getTag().equals("")) {
                    updateSubmitButton((Integer) view.getTag());
                } else if (((EditText) view).getText().toString().trim() == null
                        || ((EditText) view).getText().toString().trim()
                        .equals("")) {
                    updateSubmitButton(-1);
                }
            } else {
                tv.setSelected(false);
            }
        }
    }

    /**
     * Scratch buffer shared by setRewardLabel and setRewardSummary; each of them empties it before
     * writing.
     */
    StringBuilder textBuilder = new StringBuilder();

    /**
     * 设置打赏标签
     */
    private void setRewardLabel(TextView view, int rsId, String content,
                                int colorId, int textSizeId) {
        if (view != null && content != null && !content.equals("")) {
            if (textBuilder == null) {
                textBuilder = new StringBuilder();
            }

            textBuilder.delete(0, textBuilder.length());

            String head = context.getResources().getString(rsId);

            textBuilder.append(head).append("  ").append(content);

            SpannableString spanStr = new SpannableString(
                    textBuilder.toString());
            spanStr.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(colorId)),
                    head.length(), spanStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textSizeId > 0) {
                spanStr.setSpan(new RelativeSizeSpan((float) 1.3),
                        head.length(), spanStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(spanStr);
        }
    }

    /**
     * Writes the three counts, each followed by the tips8 suffix, with two spaces between the
     * three parts.
     */
    private void setRewardSummary(TextView view, int topCount,
                                  int weeklyCount, int monthlyCount) {
        if (textBuilder == null) {
            textBuilder = new StringBuilder();
        }

        textBuilder.delete(0, textBuilder.length());

        textBuilder
                .append(context.getResources().getString(
                        R.string.dialog_book_reward_tips5))
                .append(topCount)
                .append(context.getResources().getString(
                        R.string.dialog_book_reward_tips8)).append("  ")
                .append(context.getResources().getString(
                        R.string.dialog_book_reward_tips6))
                .append(weeklyCount)
                .append(context.getResources().getString(
                        R.string.dialog_book_reward_tips8)).append("  ")
                .append(context.getResources().getString(
                        R.string.dialog_book_reward_tips7))
                .append(monthlyCount)
                .append(context.getResources().getString(
                        R.string.dialog_book_reward_tips8));

        view.setText(textBuilder);
    }

    /**
     * Tagging the view with the URL lets onImageLoaded drop late results for an earlier URL. A
     * cached bitmap fades in at once; otherwise the load reports back to this dialog.
     */
    private void loadBookCover(String url) {
        if (url == null || url.equals(""))
            return;
        coverView.setTag(url);
        Bitmap bitmap = imageLoader.getCachedBitmap(url);
        if (bitmap != null) {
            AnimationUtil.fadeIn(coverView, bitmap);
        } else {
            imageLoader.loadBitmap(AppConfig.imageCachePath, url, this);
        }
    }

    /**
     * Reuses the dialog for another book. It clears the custom input and its tag, then simulates a
     * tap on 100 so that onClick reselects it, hides the cursor and keyboard and resets the
     * button. Finally it reloads the statistics.
     */
    public void setBook(int bookId, String title, String subtitle,
                        int bookChapterId) {
        this.bookId = bookId;
        this.title = title;
        this.subtitle = subtitle;
        customAmountInput.setCursorVisible(false);
        customAmountInput.setText("");
        customAmountInput.setTag("");
        amount100View.performClick();
        requestReward(4644,
                bookId + "", null);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            if (isShowing()) {
                dismiss();
            }
        } else if (v instanceof TextView && amountViews.contains(v)) {
            selectAmount(v);
            if (v == customAmountInput) {
                if (customAmountInput.getText().toString().trim() != null
                        && !customAmountInput.getText().toString().trim()
                        .equals("")) {
                    selectAmount(v);
                } else {
                    // An empty custom input shows the tips12 text, the inactive shape and an
                    // unclickable button until text is typed.
                    submitButton.setText(context.getResources().getString(
                            R.string.dialog_book_reward_tips12));
                    submitButton
                            .setBackgroundDrawable(context
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.mb_default_btn_no_work_shape));
                    submitButton.setClickable(false);
                }
                customAmountInput.setCursorVisible(true);
                InputUtil.showKeyboard(context, v);
            } else {
                customAmountInput.setCursorVisible(false);
                InputUtil.hideSoftInput(context, v);
            }
        } else if (v instanceof TextView && v == rechargeView) {
            Intent intent = new Intent(context, RechargeActivity.class);
            context.startActivity(intent);
            Analytics
                    .onEvent("reward_dialog_want_charge_click_count");
            if (isShowing()) {
                dismiss();
            }
        } else if (v == submitButton) {
            // The tag is always 0 or 1 here, set by updateSubmitButton: 0 submits and 1 opens
            // recharge.
            if ((Integer) v.getTag() == 0) {
                if (pending) {
                    resultHandler.sendEmptyMessage(5);
                } else {
                    pending = true;
                    submitReward();
                }
            } else if ((Integer) v.getTag() == 1) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
                Analytics
                        .onEvent("account_charge");
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Acts on the selected entry, and selectAmount keeps at most one selected. The EditText check
     * comes first because an EditText is also a TextView.
     */
    private void submitReward() {
        for (TextView item : amountViews) {
            if (!item.isSelected()) {
                continue;
            }
            if (item instanceof EditText) {
                Analytics
                        .onEvent("reward_dialog_diy_click_count");
                String amount = ((EditText) item).getText().toString().trim();
                if (amount != null && !amount.equals("")) {
                    // isNumeric is checked first, so Integer.valueOf only parses numeric text. For
                    // example, "30" posts code 3, while "80" is sent with protocol 4642.
                    if (!StringUtil.isNumeric(amount) || Integer.valueOf(amount) < 50) {
                        resultHandler.sendEmptyMessage(3);
                        break;
                    } else {
                        requestReward(4642,
                                bookId + "", amount);
                    }
                }
            } else if (!(item instanceof EditText) && item instanceof TextView) {
                // Preset tags are the Integers set in bindViews; the switch only records an
                // analytics event per amount before the same request is sent.
                int tag = (Integer) ((TextView) item).getTag();
                switch (tag) {
                    case 100:
                        Analytics
                                .onEvent("reward_dialog_100_click_count");
                        break;
                    case 200:
                        Analytics
                                .onEvent("reward_dialog_200_click_count");
                        break;
                    case 500:
                        Analytics
                                .onEvent("reward_dialog_500_click_count");
                        break;
                    case 1000:
                        Analytics
                                .onEvent("reward_dialog_1000_click_count");
                        break;
                    case 2000:
                        Analytics
                                .onEvent("reward_dialog_2000_click_count");
                        break;

                    default:
                        break;
                }
                requestReward(4642,
                        bookId + "", tag + "");
            }
        }
    }

    @Override
    public void onResponse(ProtocolRequest agent, Control control) {
        // Replies that are not ControlKey are dropped, and no code is posted for them.
        if (control == null || !(control instanceof ControlKey))
            return;
        String msg = ((ControlKey) control).getKey();
        // Every protocol other than 4644 is read as a result code: a numeric key such as "1"
        // becomes msg.what 1, and non-numeric or empty keys post nothing.
        if (agent.getProtocolId() == 4644) {// 打赏信息
            handleRewardResponse(msg);
        } else {
            if (msg != null && !msg.equals("") && StringUtil.isNumeric(msg)) {
                resultHandler.sendEmptyMessage(Integer.valueOf(msg));
            }
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest agent) {
        // Both failure callbacks post code 2, which clears pending so the user can submit again.
        resultHandler.sendEmptyMessage(2);
    }

    @Override
    public void onError(ProtocolRequest agent) {
        resultHandler.sendEmptyMessage(2);
    }

    @Override
    public void onFinish(ProtocolRequest agent) {

    }

    @Override
    public boolean isCanceled() {
        // Cover loads started by this dialog are never cancelled by it.
        return false;
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap, final String url) {
        // Only the bitmap for the URL currently tagged on the cover view is shown.
        if (coverView != null && bitmap != null && url != null
                && url.equals(coverView.getTag())) {
            AnimationUtil.fadeIn(coverView, bitmap);
        }
    }

    @Override
    public void onUserInfoChanged(Object obj) {
        // Posts through the handler instead of updating the balance label directly.
        resultHandler.sendEmptyMessage(4);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-numeric text clears the tag to "". Non-empty text then selects the custom input
        // without changing the button, and empty text disables the button. Numeric text stores its
        // Integer as the tag and sizes the button for it.
        if (s.toString() == null || !StringUtil.isNumeric(String.valueOf(s))) {
            customAmountInput.setTag("");
            if (customAmountInput.getText().toString().trim() != null
                    && !customAmountInput.getText().toString().trim().equals("")) {
                selectAmount(customAmountInput);
            } else {
                submitButton.setText(context.getResources().getString(
                        R.string.dialog_book_reward_tips12));
                submitButton
                        .setBackgroundDrawable(context
                                .getResources()
                                .getDrawable(
                                        R.drawable.mb_default_btn_no_work_shape));
                submitButton.setClickable(false);
            }
        } else {
            customAmountInput.setTag(Integer.valueOf(s.toString()));
            updateSubmitButton(Integer.valueOf(s.toString()));
        }
    }

    /**
     * Amounts from 0 up to the balance (0 when logged out) give tag 0, which submits. Anything else gives tag 1, which
     * recharges. Example: a balance of 300 with 500 selected gives tag 1. Both states stay
     * clickable.
     */
    private void updateSubmitButton(int amount) {
        if ((account.getUser() == null ? 0 : account.getUser().getBalance()) >= amount && amount >= 0) {
            submitButton.setText(context.getResources().getString(
                    R.string.dialog_book_reward_btn_do));
            submitButton.setBackgroundDrawable(context.getResources()
                    .getDrawable(
                            R.drawable.mb_dialog_book_reward_btn_do_selector));
            submitButton.setClickable(true);
            submitButton.setTag(0);
        } else {
            submitButton.setText(context.getResources().getString(
                    R.string.dialog_book_reward_btn_notdo));
            submitButton
                    .setBackgroundDrawable(context
                            .getResources()
                            .getDrawable(
                                    R.drawable.mb_dialog_book_reward_btn_notdo_selector));
            submitButton.setClickable(true);
            submitButton.setTag(1);
        }
    }

}
