/*
 * Shows the list of monthly bundles in a MonthlyListView that is built in code and used as the
 * whole content view. The top bar is found by id inside that view for theming and skinning.
 * onResume asks the view to reload each time the screen comes back to the front.
 */
package com.norrobex.monthly;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class MonthlyListActivity extends BaseActivity
{
	private View maskView;

	MonthlyListView oteherBookView = null;

	private MonthlyListActivity activity = this;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		oteherBookView = new MonthlyListView(this);
		setContentView(oteherBookView);
		// R.id.topview must exist inside MonthlyListView's layout, because both this call and
		// applySkin look it up after setContentView.
		ThemeUtil.applyTopView(activity, findViewById(R.id.topview));
		initTheme();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		findViewById(R.id.topview).setBackgroundDrawable(SkinHelper.getTopBackground(activity));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	@Override
	public int getPageId()
	{
		return 4481;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The reload runs on every resume, including the first one after onCreate.
		oteherBookView.reload();
	}
}
