package com.norrobex.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * 充值页面: the server's top-up web page (or another page of it named by {@link #EXTRA_URL}) in a
 * WebView. The recharge page gets the query {@link RechargeUrlBuilder} builds; other pages load as
 * given. Nothing here pays or changes a balance: the page itself does the paying, on the server.
 */
public class RechargeActivity extends BaseActivity {

    /** A page to open instead of the recharge page (String). */
    public static final String EXTRA_URL = "extra_url";

    /** The gg id of the user the top-up is for (String). */
    public static final String EXTRA_USER_ID = "extra_user_id";

    /** A pay code (通码) to fill in on the recharge page (String). */
    public static final String EXTRA_PAY_CODE = "extra_pay_code";

    private RechargeActivity activity = this;
    private TopView topView;
    private WebView webView;
    private LoadingView loadingView;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_recharge);
        topView = (TopView) findViewById(R.id.topview);
        ThemeUtil.applyTopView(activity, topView);
        topView.setBacktTitle(R.string.recharge_title);
        topView.setBaseActivity(activity);
        loadingView = (LoadingView) findViewById(R.id.loading);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages of the site open in place.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(view.getTitle()) && !url.equals(view.getTitle())) {
                    topView.setBacktTitle(view.getTitle());
                }
            }
        });

        initTheme();
        applySkin();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this, maskView, false);

        webView.loadUrl(buildUrl(getIntent()));
    }

    /**
     * The page the intent names: EXTRA_URL when given, else the recharge page. The recharge page
     * carries the order query plus the user, pay code and pay type the intent names.
     */
    protected String buildUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.serverConfig.getPayIndexUrl();
        }
        if (!RechargeUrlBuilder.isRechargeUrl(url)) {
            return url;
        }
        String orderId = AppConfig.getUserId() + System.currentTimeMillis();
        StringBuffer r = new StringBuffer(RechargeUrlBuilder.buildRechargeUrl(url, orderId, orderId, this));
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        if (!TextUtils.isEmpty(userId)) {
            r.append("&gg=").append(userId);
        }
        String payCode = intent.getStringExtra(EXTRA_PAY_CODE);
        if (!TextUtils.isEmpty(payCode)) {
            r.append("&outx=").append(payCode);
        }
        // The pay type the page opens with (int extra "p_paytype").
        if (intent.hasExtra("p_paytype")) {
            r.append("&p_paytype=").append(intent.getIntExtra("p_paytype", 0));
        }
        return r.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back through the pages first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this, maskView, true);
    }

    @Override
    public int getPageId() {
        return 4022;
    }
}
