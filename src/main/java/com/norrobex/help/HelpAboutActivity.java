/*
 * Shows the about screen: a title bar, the installed version, and contact rows that either open
 * another app or copy text to the clipboard. onCreate wires every row to onClick, which builds an
 * email, web or dial intent, or copies a string resource and shows a toast. The web row is shown
 * only on the abroad channel. Skin and night-mode hooks restyle the title bar and the status bar
 * mask.
 */
package com.norrobex.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class HelpAboutActivity extends BaseActivity implements View.OnClickListener {

	private HelpAboutActivity activity = this;
	private ClipboardManager clipboardManager;
	private TopView topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_help_about_view_layout);
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this.activity, topView);
		topView.setCenterTitle(R.string.setting_about_us);
		topView.setCenterTitleVisibility(View.VISIBLE);
		topView.setRightButtomsVisibility(View.GONE);
		topView.setSelcetorVisibility(View.GONE);
		topView.setSearchVisibility(View.GONE);
		topView.setBaseActivity(this.activity);
		try {
			TextView ver = (TextView) findViewById(R.id.help_ver);
			// If the package lookup throws NameNotFoundException it is only logged, and the label
			// keeps its layout text.
			ver.setText(getString(R.string.setting_current_version_format,getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.tb_about_email).setOnClickListener(this.activity);
		findViewById(R.id.tb_about_service).setOnClickListener(this.activity);
		findViewById(R.id.tb_about_wechat).setOnClickListener(this.activity);
		findViewById(R.id.tb_about_qq).setOnClickListener(this.activity);
		View tbAboutFacebookView = findViewById(R.id.tb_about_facebook);
		tbAboutFacebookView.setOnClickListener(activity);
		// The listener is attached either way; on other channels the row is GONE, so it cannot be
		// tapped.
		if (AppConfig.getChannel().equals("abroad")) {
			tbAboutFacebookView.setVisibility(View.VISIBLE);
		} else {
			tbAboutFacebookView.setVisibility(View.GONE);
		}
		this.initTheme();
		applySkin();
		// The same view is reused by applyNightMode, which passes true instead of false as the
		// last argument.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Uri url;
		ClipData clipData;
		switch (v.getId()) {
		case R.id.tb_about_email:
			String to = getResources().getString(R.string.norrobex_email);
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + to));
			// Subject is a string resource, the user id, "V" plus version name and "C" plus
			// version code; id 123, name 5.1.0 and code 510 end in 123V5.1.0C510.
			intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.helpaboutactivity_2) + AppConfig.getUserId() + "V" + AppConfig.versionName + "C"+ AppConfig.versionCode);
			break;
		case R.id.tb_about_facebook:
			url = Uri.parse("https://www.facebook.com/examplebookpage");
			intent = new Intent(Intent.ACTION_VIEW, url);
			break;
		case R.id.tb_about_wechat:
			// Copy rows set no intent, so nothing is started for them below.
			clipData = ClipData.newPlainText("norrobex wechat",getString(R.string.norrobex_weixin));
			clipboardManager.setPrimaryClip(clipData);
			ToastUtil.show(this, "复制成功");
			break;
		case R.id.tb_about_qq:
			clipData = ClipData.newPlainText("norrobex qq", getString(R.string.norrobex_service_qq_content));
			clipboardManager.setPrimaryClip(clipData);
			ToastUtil.show(this, "复制成功");
			break;
		case R.id.tb_about_service:
			// to is declared in the email case and reused here, since all cases of a switch share
			// one scope.
			to = getResources().getString(R.string.norrobex_phone);
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + to));
			break;
		}
		// A failure to start, such as no app handling the action, is swallowed so the tap just
		// does nothing.
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
	}

	private View maskView;
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}
}
