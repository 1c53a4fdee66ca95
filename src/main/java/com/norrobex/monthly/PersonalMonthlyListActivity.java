/*
 * Lists the user's own monthly bundles, using PersonalMonthlyAdapter filled by
 * PersonalMonthlyLoader. onCreate builds the views, binds them to the loader and starts a single
 * load. Unlike the other monthly screens, this one does not reload on resume. A button opens
 * MonthlyListActivity to browse all bundles.
 */
package com.norrobex.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class PersonalMonthlyListActivity extends BaseActivity implements View.OnClickListener
{
	private View maskView;
	private PersonalMonthlyListActivity activity = this;
	private ListView listView = null;
	private TopView topView = null;

	private PersonalMonthlyAdapter adapter = null;
	private PersonalMonthlyLoader bookLoader = null;

	private View toMonthlyButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_monthly_personal);

		// topbar
		topView = (TopView) findViewById(R.id.topview);
		
		ThemeUtil.applyTopView(activity, topView);
		topView.setBacktTitle(R.string.personitem10);
		topView.setBaseActivity(activity);

		toMonthlyButton = findViewById(R.id.btnToMonthly);
		toMonthlyButton.setOnClickListener(this);
		adapter = new PersonalMonthlyAdapter(this);
		bookLoader = new PersonalMonthlyLoader(this, adapter);

		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);

		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		View nm = findViewById(R.id.lynoMonthly);
		ListViewBottom bottom = new ListViewBottom(this);

		// The views are bound before load so the loader can switch between loading, net-fail
		// and "no monthly" (nm) views and drive the footer.
		bookLoader.bindViews(loadingView, bottom, netFailView, nm, listView);
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		listView.addFooterView(bottom);
		listView.setAdapter(adapter);
		// The only load call, so the list is not refreshed when the user comes back to this
		// screen.
		bookLoader.load();
		initTheme();
		// applySkin runs after setContentView because it looks up btnToMonthly and no_record_icon
		// in the layout.
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}


	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
		findViewById(R.id.btnToMonthly).setBackgroundDrawable(SkinHelper.getButtonBackground(activity));
		((ImageView)findViewById(R.id.no_record_icon)).setImageDrawable(SkinHelper.getNoRecordIcon(activity));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	@Override
	public int getPageId()
	{
		return 4482;
	}

	@Override
	public void onClick(View v)
	{
		// Only the to-monthly button is registered with this listener, and it opens the full
		// monthly list.
		if (v == toMonthlyButton)
		{
			startActivity(new Intent(this, MonthlyListActivity.class));
		}
	}

}
