/*
 * Static help page: it sets its layout, shows the title bar with a back title and no right
 * buttons, and applies the current skin. It then lays a status bar mask, which applyNightMode
 * applies again with true as the last argument.
 */
package com.norrobex.help;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class HelpInfoActivity extends BaseActivity{
	private HelpInfoActivity activity =  this;
	private TopView topView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_help_info_layout);
		topView = (TopView)findViewById(R.id.topview);
		ThemeUtil.applyTopView(activity, topView);
		topView.setBacktTitle(R.string.helpinfoactivity_1);
		topView.setBaseActivity(activity);		
		topView.setRightButtomsVisibility(View.GONE);
		this.initTheme();
		applySkin();
		// The mask is built after applySkin; applyNightMode reuses this view instead of creating
		// another.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}	
	
	@Override
	public int getPageId() {
		return 0;
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity),SkinHelper.getTopTextColor(activity));
	}

	private View maskView;
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}
}
