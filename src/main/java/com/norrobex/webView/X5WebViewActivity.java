package com.norrobex.webView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import jb.activity.mbook.business.setting.skin.SkinHelper;

/**
 * The app's web page screen, on android.webkit.WebView. Extras: "url" the page; "type" 0 a web page
 * (pay code pages, links), 1 a comic chapter (with "comic_id" and "comic_name", the title), 3 an
 * outside link. The title bar shows the comic's name or else the page's own title; Back steps back
 * through the pages before it closes the screen. Links that are no web address (tel:, app
 * schemes...) go to the system.
 */
public class X5WebViewActivity extends BaseActivity {

	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_COMIC_NAME = "comic_name";

	private static final int TYPE_WEB = 0;
	private static final int TYPE_COMIC = 1;

	private TopView topView;
	private ProgressBar progressBar;
	private WebView webView;
	private String fixedTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int type = intent.getIntExtra(EXTRA_TYPE, TYPE_WEB);
		fixedTitle = type == TYPE_COMIC ? intent.getStringExtra(EXTRA_COMIC_NAME) : null;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		topView = new TopView(this);
		topView.setBaseActivity(this);
		topView.setBacktTitle(fixedTitle == null ? "" : fixedTitle);
		root.addView(topView, new LinearLayout.LayoutParams(-1, -2));
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
		webView = new WebView(this);
		root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					// No app takes this scheme: the link does nothing.
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (fixedTitle == null && title != null) {
					topView.setBacktTitle(title);
				}
			}
		});
		applySkin();

		String url = intent.getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		webView.loadUrl(url);
	}

	@Override
	protected void applySkin() {
		if (topView != null) {
			topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
