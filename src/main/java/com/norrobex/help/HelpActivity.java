/*
 * Settings screen that links to help, about, feedback, skin and language pages, toggles push
 * notifications and starts a version check. It also shows app-update download progress in the
 * version text. A Downloader passed to the static setDownloadListener is kept in a static field,
 * and the open screen, reached through the static instance field, registers itself as its
 * listener. instance points at the screen from onCreate until onDestroy. The language label is set
 * in onCreate and again in onRestart.
 */
package com.norrobex.help;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.Downloader;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.stats.Analytics;
import com.norrobex.slidemenu.BookShelfSlideMenuView;
import com.norrobex.update.VersionUpdateChecker;
import com.norrobex.view.TopView;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.language.LanguageSettingActivity;
import jb.activity.mbook.business.setting.skin.SkinSettingActivity;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener, Downloader.DownloadListener {
	/**
	 * Lets setDownloadListener reach the open screen; set in onCreate, cleared in onDestroy.
	 */
	private static HelpActivity instance = null;
	private HelpActivity activity = this;
	private TopView topView = null;

	private View feedbackButton, aboutButton , helpInfoButton, versionUpdateButton;
	private ImageView pushSwitch;		
	private View updateLayout,updateDot;
	/**
	 * Static so a downloader supplied before this screen opens is still registered when onCreate
	 * calls registerDownloadListener.
	 */
	private static Downloader downloadListener = null;
	private TextView nowVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_setting_software_activity);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(activity, topView);
		topView.setBacktTitle(R.string.setting);
		topView.setBaseActivity(activity);		
		feedbackButton = findViewById(R.id.helpfeedback);
		aboutButton = findViewById(R.id.helpabout);
		helpInfoButton = findViewById(R.id.helpinfo);
		versionUpdateButton = findViewById(R.id.help_version_updata);
		pushSwitch = (ImageView)findViewById(R.id.setting_push_switch); 
		updateLayout = findViewById(R.id.help_version_updata_ly);
		updateDot = findViewById(R.id.iv_point_update);
		nowVersionText = (TextView)findViewById(R.id.help_now_version);
		
		// The update row shows only while AppConfig.showVersionUpdate is true.
		if(AppConfig.showVersionUpdate){
			updateLayout.setVisibility(View.VISIBLE);
		}else{
			updateLayout.setVisibility(View.GONE);
		}
		feedbackButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		helpInfoButton.setOnClickListener(this);
		versionUpdateButton.setOnClickListener(this);
		pushSwitch.setOnClickListener(this);
		
		// From here on a setDownloadListener call registers this screen at once; a downloader set
		// earlier is picked up by registerDownloadListener below.
		instance = this;
		

		try {
			// If the package lookup throws NameNotFoundException it is only logged and the version
			// text keeps its layout value.
			String version = getString(R.string.helpactivity_1) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			nowVersionText.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reflects the menu's flag only at creation; tapping the update row hides the dot.
		if (BookShelfSlideMenuView.showUpdatePoint) {
			updateDot.setVisibility(View.VISIBLE);
		} else {
			updateDot.setVisibility(View.GONE);
		}
		
		registerDownloadListener();
		
		findViewById(R.id.setting_llyt_language).setOnClickListener(this);
		// onRestart repeats this branch so the label is right when the screen returns from the
		// stopped state.
		if(!NorroBexApplicationLike.isFollowingSystem()){
			((TextView) findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_name);
		}else {
			((TextView) findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_type);
		}
		findViewById(R.id.setting_llyt_skin).setOnClickListener(this);
		// The image is drawn only from the stored push flag.
		setPushSwitchState(false);
		this.initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void onRestart() {
		if(!NorroBexApplicationLike.isFollowingSystem()){
			((TextView) findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_name);
		}else {
			((TextView) findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_type);
		}
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPageId() {
		return -1024;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.helpinfo:
			intent = new Intent(activity, HelpInfoActivity.class);			
			Analytics.onEvent("about_help");
			break;
		case R.id.helpabout:
			intent = new Intent(activity, HelpAboutActivity.class);			
			Analytics.onEvent("about_about");
			break;
		case R.id.helpfeedback:
			intent = new Intent(activity, FeedBackActivity.class);
			Analytics.onEvent("about_feedback");
			break;
		case R.id.setting_llyt_skin:
			intent = new Intent(getBaseContext(),SkinSettingActivity.class);
			break;
		case R.id.setting_llyt_language:
			intent = new Intent(getBaseContext(),LanguageSettingActivity.class);
			break;
		case R.id.setting_push_switch:
			// Flips the stored flag, then redraws from the stored value, so the switch shows what
			// was saved.
			boolean isOPen = FirstLaunchGuide.getInstance().isPushEnabled();
			FirstLaunchGuide.getInstance().setPushEnabled(!isOPen);
			setPushSwitchState(true);
			Analytics.onEvent("setting_push_switch");
			break;
		case R.id.help_version_updata:
			Analytics.onEvent("about_update");
			// Hides the dot, clears the menu's new-version flag and broadcasts
			// action_version_update with isNew false before the check; it returns here because no
			// page is opened.
			updateDot.setVisibility(View.GONE);
			BookShelfSlideMenuView.hasNewVersion = false;
			Intent intent2 = new Intent();
			intent2.setAction("action_version_update");
			intent2.putExtra("isNew", false);
			sendBroadcast(intent2);
			VersionUpdateChecker checker=new VersionUpdateChecker(this,true);
			checker.checkVersion();
			return;
		}
		if (intent != null) {
			startActivity(intent);
		}
		return;
	}

	/**
	 * Synchronized on this activity. An enabled flag selects ico_switcher_unchecked, a disabled
	 * one ico_switcher_uncheck.
	 */
	public synchronized void setPushSwitchState(boolean afterClicked) {
		pushSwitch.setImageResource(FirstLaunchGuide.getInstance().isPushEnabled() ? R.drawable.ico_switcher_unchecked : R.drawable.ico_switcher_uncheck);
	}

	/**
	 * 注册app升级下载监听
	 */
	public void registerDownloadListener() {
		// Does nothing until setDownloadListener has supplied a Downloader.
		if (downloadListener != null) {
			downloadListener.addListener(this);
		}
	}
	
	@Override
	public void onProgress(DownloadTask task, int percent) {
		// The percent is appended after the resource text with a "%" sign: 42 ends in 42%.
		String s = getString(R.string.helpactivity_2) + percent + "%";
		nowVersionText.setText(s);
	}

	@Override
	public void onComplete(DownloadTask task) {
		nowVersionText.setText(getString(R.string.helpactivity_3));
	}

	@Override
	public void onError(DownloadTask task, int errorCode, Exception err) {
		nowVersionText.setText(getString(R.string.helpactivity_4));
	}
	
	@Override
	protected void onDestroy() {
		// Only the screen still held in instance detaches by passing null to addListener; an older
		// screen destroyed after a newer one opened skips it.
		if (instance == this && downloadListener != null) {
			downloadListener.addListener(null);
		}
		instance = null;
		super.onDestroy();
	}
	
	/**
	 * 用于在HelpActivity没show是外部可以注册下载侦听。
	 * @param listener
	 */
	public static void setDownloadListener(Downloader listener) {
		// Stored for screens opened later; an open screen is registered at once.
		HelpActivity.downloadListener = listener;
		if(instance != null)
			instance.registerDownloadListener();
	}
	
	@Override
	protected void applySkin() {
		((TextView)findViewById(R.id.setting_tv_skintype)).setText(SkinHelper.getSkinName(activity));
		// Sets the skin name label, the title bar colors and the update dot drawable from the
		// current skin.
		topView.setSkin(SkinHelper.getTopBackground(activity),SkinHelper.getTopTextColor(activity));
		((ImageView) findViewById(R.id.iv_point_update)).setImageDrawable(SkinHelper.getDotDrawable(activity));
	}

	private View maskView;
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		// Reuses the mask built in onCreate, passing true where onCreate passed false.
		StatusBarUtil.applyMask(this, maskView, true);
	}

}
