/*
 * Shows the system settings page under a title bar, applies the current skin to that bar, and lays
 * a dark mask view over the screen that night mode switches on.
 */
package com.norrobex.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class ReadSettingActivity extends BaseActivity {
	private ReadSettingActivity activity = this;
	private SystemSettingView settingView = null;
	private TopView topView = null;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_read_setting_activity);
		topView = (TopView) findViewById(R.id.topview);
		topView.setBaseActivity(activity);
		topView.setBacktTitle(R.string.settingactivity_1);
		topView.setRightButtomsVisibility(View.GONE);
		ThemeUtil.applyTopView(activity, topView);
		settingView = (SystemSettingView) findViewById(R.id.sysSetting);

		// applySkin styles topView, so it must run after topView is looked up.
		applySkin();

		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The mask is installed once here; applyNightMode reuses the same view with the flag set to
		// true.
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity),
				SkinHelper.getTopTextColor(activity));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key first tries to close the open chooser in the setting view; if one was open, the
		// key is consumed and goes no further.
		if (settingView.dismissChooser()) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPageId() {
		return -1023;
	}
}
