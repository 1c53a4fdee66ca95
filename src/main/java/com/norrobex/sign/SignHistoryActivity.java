/*
 * Shows the sign-in history list. onCreate sets up a ListViewExt with a ListViewBottom footer and
 * a SignHistoryAdapter. It binds the loading, failure, empty-record and list views to a
 * SignHistoryLoader and starts loading, then applies the skin and the status-bar mask.
 */
package com.norrobex.sign;

import android.os.Bundle;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.loader.BaseLoader;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * 签到历史
 */
public class SignHistoryActivity extends BaseActivity implements HorizonScrollLayout.OnScrollPageListener{
	private SignHistoryActivity self = this;
	private TopView topView = null;
	private View maskView;
	/*签到历史加载*/
	BaseLoader historyController = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_signhistory);
        topView = (TopView)findViewById(R.id.topView);
        ThemeUtil.applyTopView(self,topView);
		topView.setBacktTitle(R.string.signhistory);
		topView.setBaseActivity(this);
        
		ListViewBottom lvb = new ListViewBottom(this);
		NetFailShowView netFailView = (NetFailShowView)findViewById(R.id.netFailView);
		LoadingView loadingView = (LoadingView)findViewById(R.id.loading);
		NotRecordView notRecordView = (NotRecordView)findViewById(R.id.notRecordView);
		ListViewExt lv = (ListViewExt)findViewById(R.id.listview);
		SignHistoryAdapter shistoryAdapter = new SignHistoryAdapter(this);
        // A cache colour hint of 0 is transparent, so the list keeps the window background while
        // scrolling. Dividers and the scroll bar are turned off.
        lv.setCacheColorHint(0);
        lv.setDividerHeight(0);
        lv.setVerticalScrollBarEnabled(false);	
        // The footer is added before setAdapter, as older ListView versions require.
        lv.addFooterView(lvb);
        lv.setAdapter(shistoryAdapter);
        lv.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				// When the list reports edge 2, lvb.onClick(lvb) runs the footer's own click
				// handler as if it were tapped.
				if(edge == 2){
					lvb.onClick(lvb);
				}
			}
		});
        // The loader receives the adapter and the top bar, and the views are bound before load()
        // starts.
        historyController = new SignHistoryLoader(this,shistoryAdapter,topView);
        historyController.bindViews(loadingView,lvb,netFailView,notRecordView,lv);
		historyController.load();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this,maskView,false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public int getPageId() {
		// Page id for this screen.
		return 4567;
	}


	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
	}
	@Override
	protected void applyNightMode() {
		// Night mode reapplies the mask with true after the false passed in onCreate.
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}

	@Override
	public void onPageChanged(int pageIndex, int totalPage) {

	}
}
