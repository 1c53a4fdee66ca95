/*
 * Shows the books that match a set of filters passed in an Intent. onCreate builds the list with a
 * spacer header and a load-more footer, makes the adapter both data source and click listener, and
 * binds the state views to the loader. handleIntent reads the filter extras, configures the loader
 * and starts loading. onNewIntent clears the old rows first, so the new filter's pages do not
 * follow the previous ones.
 */
package jb.activity.mbook.business.selecter.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.norrobex.BaseActivity;
import com.norrobex.util2.DensityUtil;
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
 * 分类选书
 */
public class SelectionerResultActivity extends BaseActivity{
	
	/**
	 * 滑动到底自动请求加载更多
	 */
	private ListViewBottom footerView;
	
	/**
	 * 标题的自定义view
	 */
	private TopView topView;		
	/**
	 * 数据listview
	 */
	private ListViewExt listView = null;
	/**
	 * 数据适配器
	 */
	public SelectionResultAdapter adapter;
	/**
	 * 状态栏更改出现的遮罩
	 */
	private View maskView;

	/**
	 * 协议请求类
	 */
	private SelectionResultLoader loader=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_selectioner_result);
		// 标题栏
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this,topView);
		// 左上角返回标题
		topView.setBacktTitle(R.string.selection_tip);
		topView.setBaseActivity(this);

		// 加载listview
		listView = (ListViewExt) findViewById(R.id.listview);
		// 协议请求异常 
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		// 协议请求时加载等待
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		// 没有记录
		NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
		
		listView.setBackgroundResource(R.color.white);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		// 添加header view
		View headView = new View(this);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				DensityUtil.dip2px(this, 7f)));
		// This spacer is the one header the adapter subtracts when it maps a click to a book.
		listView.addHeaderView(headView);
		listView.setFadingEdgeLength(0);

		// 设置适配器
		adapter = new SelectionResultAdapter(this, listView);
		listView.setAdapter(adapter);
		// 适配器设置item点击监听
		listView.setOnItemClickListener(adapter);
		// 初始化协议请求类
		loader = new SelectionResultLoader(topView, adapter);
		
		// 加载更多的视图
		footerView = new ListViewBottom(this);
		listView.addFooterView(footerView);
		// 加载更多的监听，滑到底部时触发
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
			@Override
			public void onEdge(int edge) {
				if (edge == 2) {
					// Reaching the edge reported as 2 runs the footer's own click handler, the
					// same path as tapping the footer.
					footerView.onClick(footerView);
				}
			}
		});
		// 协议请求类初始化视图
		loader.bindViews(loadingView, footerView, netFailView, notRecordView, listView);
		initTheme();
		// 设置主题皮肤
		applySkin();
		// 创建状态栏遮罩
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The mask is applied with false at creation, and applyNightMode applies it again with
		// true.
		StatusBarUtil.applyMask(this, maskView, false);
		// 处理intent
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clearing first matters because configure resets paging without touching the adapter, and
		// addBooks only appends.
		adapter.clearItems();
		handleIntent(intent);
	}
	
	protected void handleIntent(Intent intent){
		if(intent!=null){
			// A missing int extra defaults to 0, and a missing string becomes null, which
			// configure turns into "".
			int attribution = intent.getIntExtra("l", 0);
			String type = intent.getStringExtra("m");
			int wordCount = intent.getIntExtra("w", 0);
			int updateTime = intent.getIntExtra("t", 0);
			String other = intent.getStringExtra("o");
			loader.configure(attribution,type,wordCount,updateTime, other);
			loader.load();
			sendStatistics(69912);
		}
	}
	
	/**
	 * 换肤
	 */
	@Override
	protected void applySkin() {
		super.applySkin();
	    findViewById(R.id.topview).setBackgroundDrawable(SkinHelper
				.getTopBackground(SelectionerResultActivity.this));
	}

	/**
	 * 状态栏更改处理
	 */
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	@Override
	protected void onDestroy() {
		// Adds nothing to the base class's onDestroy.
		super.onDestroy();
	}

	@Override
	public int getPageId() {
		// The page id is the same number used for the list request in SelectionResultLoader.
		return 4627;
	}
}
