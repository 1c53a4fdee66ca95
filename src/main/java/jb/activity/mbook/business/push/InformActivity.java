/*
 * Shows one popup notification from a PopupWindowInfo and an image byte array passed in the
 * launching intent's extras, then marks that popup as shown in the database. Up to two buttons
 * appear, each only when its label is non-empty. Tapping a button or the image fetches that
 * target's link and records an analytics event. Coupon links containing "rtype=20" start a coupon
 * collection and keep the screen open behind a loading view until onResult; any other link is
 * routed and the screen closes. The close icon, or an empty link, just finishes.
 */
package jb.activity.mbook.business.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.db.BookDao;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.LoadingView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import jb.activity.mbook.business.bookcoupons.CouponManager;

public class InformActivity extends BaseActivity implements View.OnClickListener, CouponManager.CollectListener {

    private ImageView imageView, closeView;
    private Button leftButton, rightButton;
    /**
     * Read once in onCreate; onClick reads the left, right and image actions from it on every tap.
     */
    private PopupWindowInfo popupInfo;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inform);
        loadingView = (LoadingView) findViewById(R.id.mLoadView);
        imageView = (ImageView) findViewById(R.id.mImageView);
        closeView = (ImageView) findViewById(R.id.mImageViewClose);
        closeView.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.mButtonLeft);
        rightButton = (Button) findViewById(R.id.mButtonRight);

        // Precondition: both extras must be present, as InformService.startInformActivity puts
        // them under these same keys.
        popupInfo = getIntent().getExtras().getParcelable("WINDOW_INFO");
        byte[] bytes = getIntent().getExtras().getByteArray("bitmapByte");
        // BitmapFactory returns null for bytes it cannot decode, which leaves the image view empty
        // rather than failing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(this);
        //按钮文字处理
        String buttonText = popupInfo.getLeftButtonText();
        // A null or empty label hides the button with GONE, so it takes no layout space;
        // PopupWindowInfo leaves the right label null when the server text has no '#', giving a
        // one-button popup.
        if (TextUtils.isEmpty(buttonText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(buttonText);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(this);
        }
        String buttonText2 = popupInfo.getRightButtonText();
        if (TextUtils.isEmpty(buttonText2)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(buttonText2);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
        //更新数据库
        if (popupInfo != null) {
            // State 1 marks the popup as displayed, and the update writes that state back to the
            // stored row.
            popupInfo.setState(1);
            BookDao.getInstance().updatePopup(popupInfo);
        }
        defaultSetupEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Starts empty so an unrecognised view falls through the switch to the final finish().
        String action = "";
        switch (v.getId()) {
            case R.id.mButtonLeft:
                action = popupInfo.getLeftButtonAction();
                Analytics.onEvent("informactivity_click1_count");
                break;
            case R.id.mButtonRight:
                action = popupInfo.getRightButtonAction();
                Analytics.onEvent("informactivity_click2_count");
                break;
            case R.id.mImageView:
                action = popupInfo.getImageAction();
                Analytics.onEvent("informactivity_click3_count");
                break;
            case R.id.mImageViewClose:
                finish();
                return;
            default:
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            RecInfo recInfo = new RecInfo();
            recInfo.setHref(action);
            // Coupon links are the one case where the screen stays open, since the outcome arrives
            // later through onResult.
            if (action.contains("rtype=20")) {
                try {
                    // The coupon id is taken as everything after the last '=' in the link, e.g.
                    // "...?rtype=20&id=345" gives 345; a non-numeric tail throws
                    // NumberFormatException, which is caught below and closes the screen with an
                    // error toast.
                    int id = Integer.parseInt(action.substring(action.lastIndexOf('=') + 1));
                    // The listener is registered before collection starts so the result for this
                    // id is delivered to onResult.
                    CouponCollector.getInstance().registerListener(id, this);
                    CouponCollector.getInstance().collectCoupon(this, id);
                    ProtocolRouter.handleLink(this, null, action, 0);
                    loadingView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, "出错了", Toast.LENGTH_SHORT);
                    finish();
                }
            } else {
                // Ordinary links are handed to the router and the popup closes at once.
                ProtocolRouter.handleLink(InformActivity.this, null, action, 0);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResult(CouponManager.CollectResult collectResult) {
        // SUCCESS and COLLECTED both count as success, so the popup closes with the collected
        // message. Any other non-empty code hides the loader and keeps the screen open so another
        // action can be tapped. An empty code changes nothing and the loader stays visible.
        String result = collectResult.getErrorCode();
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("SUCCESS") || result.equals("COLLECTED")) {
                ToastUtil.show(this, getResources().getString(R.string.coupons_collected), Toast.LENGTH_SHORT);
                finish();
            } else {
                loadingView.setVisibility(View.GONE);
                ToastUtil.show(this, getResources().getString(R.string.coupons_no_qualification), Toast.LENGTH_SHORT);
            }
        }
    }


}
