/*
 * Activity that shows a pop-up picture with a close button and up to two action buttons, built
 * from a MultiPurposeDialogInfo and image bytes passed in the launching Intent. On creation it
 * slides its views in and stores an incremented show count. Any click stores the no-longer-display
 * flag; a click with a non-empty action is reported to the server with per-view click flags and
 * then routed as a link. Links containing "rtype=20" also start coupon collection and keep the
 * dialog open until onResult or an exception closes it.
 */
package jb.activity.mbook.pop_dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.net.HttpRequest;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util2.ToastUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import jb.activity.mbook.business.bookcoupons.CouponManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用内可以弹出的各种广告的弹窗
 *
 */
public class MultiPurposeDialog extends BaseActivity implements View.OnClickListener,
        CouponManager.CollectListener {
    private RelativeLayout contentLayout;
    private ImageView picView;
    private Button closeButton;
    private Button leftButton;
    private Button rightButton;

    private MultiPurposeDialogInfo info;
    private Bitmap bitmap;

    /**
     * Click flags, 0 or 1, sent by reportStatistics and reset to 0 after each report.
     */
    private int picClicked = 0;
    private int leftClicked = 0;
    private int rightClicked = 0;
    private int closeClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pop_dialog);
        // Width wraps the content, height fills the window.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Expects the bundle and its byte array under the keys MultiPurposeDialogTask.launchDialog
        // uses.
        Bundle bundle = getIntent().getBundleExtra("MultiPurposeDialog");
        byte[] imageBytes = bundle.getByteArray("imageBytes");
        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // If the bytes cannot be decoded, the default drawable is shown instead.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.adview_default);
        }
        info = bundle.getParcelable("MultiPurposeDialogInfo");

        initViews();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.llyt_pop_dialog_content);
        picView = (ImageView) findViewById(R.id.iv_pop_dialog_pic);
        closeButton = (Button) findViewById(R.id.btn_pop_dialog_close);
        leftButton = (Button) findViewById(R.id.btn_pop_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_pop_dialog_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        picView.setOnClickListener(this);

        // Each action button is shown only when its action is non-empty, so a label without an
        // action is not displayed.
        if (!TextUtils.isEmpty(info.getLeftButtonAction())) {
            leftButton.setText(info.getLeftButtonText());
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getRightButtonAction())) {
            rightButton.setText(info.getRightButtonText());
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        picView.setImageBitmap(bitmap);

        startAnimations();

        // The new show count is stored right away, so it is kept however the dialog is dismissed.
        info.setShowCount(info.getShowCount() + 1);
        BookDao.getInstance().updatePopDialog(info);
    }

    private void startAnimations() {
        // The close button slides up from one parent height below over 900 ms while the content
        // slides down from one parent height above over 800 ms; fill-after keeps both at their end
        // positions.
        TranslateAnimation buttonAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        buttonAnimation.setDuration(900);
        buttonAnimation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
        buttonAnimation.setFillAfter(true);
        closeButton.startAnimation(buttonAnimation);

        TranslateAnimation layoutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        layoutAnimation.setDuration(800);
        layoutAnimation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
        layoutAnimation.setFillAfter(true);
        contentLayout.startAnimation(layoutAnimation);


    }

    @Override
    public void onClick(View v) {
        String action = "";
        // Stored before any branch, so even a click whose action is empty marks the pop-up as no
        // longer to display.
        info.setNoLongerDisplay(1);
        BookDao.getInstance().updatePopDialog(info);
        // The close branch does not return, so a close click also goes on to the report and the
        // routing below with an empty action.
        if (v == closeButton) {
            closeClicked = 1;
            finish();
        } else if (v == leftButton) {
            leftClicked = 1;
            action = info.getLeftButtonAction();
            // Returning here skips the report, so the flag just set stays 1 and is counted in the
            // next report.
            if (TextUtils.isEmpty(action)) {
                return;
            }
        } else if (v == rightButton) {
            rightClicked = 1;
            action = info.getRightButtonAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
        } else if (v == picView) {
            picClicked = 1;
            action = info.getImageAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
        }

        BookDao.getInstance().updatePopDialog(info);
        reportStatistics();

        RecInfo recInfo = new RecInfo();
        recInfo.setHref(action);
        if (action.contains("rtype=20")) {
            try {
                // The id is the text after the last '=': an action ending in "=57" gives 57; a
                // non-numeric tail throws, which shows an error toast and closes the dialog.
                String rid = action.substring(action.lastIndexOf('=') + 1);
                int id = Integer.parseInt(rid);
                CouponCollector.getInstance().registerListener(id, this);
                CouponCollector.getInstance().collectCoupon(this, id);
                // The dialog is not finished here; onResult closes it once collection succeeds.
                ProtocolRouter.handleLink(this, null, action, 0);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, "出错了", 0);
                finish();
            }
        } else {
            ProtocolRouter.handleLink(this, null, action, 0);
            finish();
        }
    }

    @Override
    public void onResult(CouponManager.CollectResult result) {
        // "SUCCESS" and "COLLECTED" both count as collected and close the dialog; any other
        // non-empty code shows the no-qualification toast and leaves it open; an empty code does
        // nothing.
        String errorCode = result.getErrorCode();
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals("SUCCESS") || errorCode.equals("COLLECTED")) {
                ToastUtil.show(this, getResources().getString(R.string.coupons_collected), 0);
                finish();
            } else {
                ToastUtil.show(this, getResources().getString(R.string.coupons_no_qualification), 0);
            }
        }
    }

    public void reportStatistics() {
        // Builds a one-element array with the pop-up id, type and the four click flags.
        JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("pop_id", info.getPopUpWinId());
            json.put("pop_type", info.getType());
            json.put("pop_click_pic", picClicked);
            json.put("pop_click_btn1", leftClicked);
            json.put("pop_click_btn2", rightClicked);
            json.put("pop_click_close", closeClicked);
            array.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset before sending, so each report counts only clicks since the previous one.
        picClicked = 0;
        leftClicked = 0;
        rightClicked = 0;
        closeClicked = 0;

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(AppConfig.serverUrl + "/book60/rest/func/popupWinStatistics");
        httpRequest.setMethod(HttpRequest.HttpMethod.POST);
        httpRequest.setContentType("application/json;charset=utf-8");
        httpRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        httpRequest.addParam("data", array);
        // Sent with no listener, so the outcome is not handled here.
        httpRequest.send();
    }
}
