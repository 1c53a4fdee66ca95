/*
 * Screen for consumption records, built from a top bar, a tab strip and a horizontally paged
 * layout that holds one list page. setupViews configures the top bar first, then the navigation,
 * the scroll layout and the pages, in that order. The order matters because the scroll layout
 * reports positions to the navigation view and the pages are added into the scroll layout. The
 * list on the page is filled by a RechargeRecordLoader feeding a ConsumeRecordAdapter, and tab
 * clicks and page changes lead back to scrolling and loading.
 */
package com.norrobex.consumerecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.loader.BaseLoader;
import com.norrobex.rechargerecord.RechargeRecordLoader;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * 消费记录界面
 */
public class BookConsumeRecordActivity extends BaseActivity implements
		HorizonScrollLayout.OnScrollPageListener, NavigationView.OnTabClickListener {

	private TopView topView;

	private NavigationView navigationView = null;

	private HorizonScrollLayout scrollLayout = null;

	/**
	 * Alias for this instance, used wherever an Activity or a Context is passed.
	 */
	private BookConsumeRecordActivity activity = BookConsumeRecordActivity.this;

	/**
	 * Holds the loader last created by setupPages; onPageChanged only tests it for null.
	 */
	private BaseLoader currTask = null;

	private LayoutInflater inflater = null;

	/**
	 * Loaders kept in page order, so a screen id can index them in onPageChanged.
	 */
	private List<BaseLoader> tasks = new ArrayList<BaseLoader>();

	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_consumerecord);
		setupViews();
	}

	/**
	 * 添加页面
	 */
	@SuppressWarnings("deprecation")
	private void setupViews() {
		// The inflater is created first because setupPages needs it to build the page layout.
		inflater = LayoutInflater.from(activity);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(activity, topView);
		topView.setBacktTitle(R.string.consume_record);
		topView.setBaseActivity(activity);

		setupNavigation();
		setupScrollLayout();
		setupPages();
	}

	/**
	 * 初始化切换栏
	 */
	private void setupNavigation() {
		// The lookups run only while the fields are null, so a repeat call reuses the same views.
		if (navigationView == null) {
			navigationView = (NavigationView) findViewById(R.id.nv);
		}
		ArrayList<String> items = new ArrayList<String>();
		// One tab, matching the one page setupPages adds.
		items.add(this.getResources().getString(R.string.consume_record_gg));
		navigationView.setOnTabClickListenser(this);
		navigationView.setTabs(items);
	}

	/**
	 * 初始化滚动布局
	 */
	private void setupScrollLayout() {
		if (scrollLayout == null) {
			scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
		}
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The navigation view receives scroll position callbacks from the layout, so
		// setupNavigation has to run before this method.
		scrollLayout.setOnScrollPositionListenser(navigationView);// 滑动位置监听
	}

	/**
	 * 初始化页面
	 */
	@SuppressWarnings("deprecation")
	private void setupPages() {

		// One page, matching the one tab: it gets the list, the adapter and the loader, so tasks
		// holds one loader.
		for (int i = 0; i < 1; i++) {
			View listPage = inflater.inflate(R.layout.mb_listpage_item, null);
			listPage.setBackgroundColor(getResources().getColor(
					R.color.listview_unsel_style1));
			scrollLayout.addView(listPage);
			final NetFailShowView netFailView = (NetFailShowView) listPage
					.findViewById(R.id.netFailView);
			final LoadingView loadingView = (LoadingView) listPage
					.findViewById(R.id.loading);
			NotRecordView notRecordView = (NotRecordView) listPage
					.findViewById(R.id.notRecordView);
			final ListViewBottom bottom = new ListViewBottom(activity);

			if (i == 0) {
				final ListViewExt listView = (ListViewExt) listPage
						.findViewById(R.id.listview);
				// Request type 2 goes to the parent adapter's constructor. The same adapter
				// instance is shared by the loader and the list view.
				ConsumeRecordAdapter adapter = new ConsumeRecordAdapter(this, 2);
				currTask = new RechargeRecordLoader(this, adapter);
				currTask.bindViews(loadingView, bottom, netFailView, notRecordView,
						listView);
				// Loading starts as soon as the views are bound, before the footer and the adapter
				// are attached to the list.
				currTask.load();
				listView.setCacheColorHint(0);
				listView.setDividerHeight(1);// 分隔线高度
				listView.setVerticalScrollBarEnabled(false);
				listView.addFooterView(bottom);
				// 设置listview适配器
				listView.setAdapter(adapter);
				// Reaching the edge reuses the footer's own click path instead of calling the
				// loader directly; edge positions other than 2 are ignored.
				listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

					@Override
					public void onEdge(int position) {
						// 到达底部时加载更多
						if (position == 2) {
							bottom.onClick(bottom);
						}
					}
				});
				tasks.add(currTask);
			}
		}

		// maskView is created here, and applyNightMode later passes the same instance back to
		// StatusBarUtil.
		initTheme();
		// Skin colors are applied only after setupNavigation and setupPages, because applySkin
		// styles the topView and navigationView built earlier.
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this,maskView,false);
	}

	/**
	 * 设置主题
	 */
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(activity),
				SkinHelper.getTopTextColor(activity));// 导航条

		navigationView.setSkin(
				SkinHelper.getTabBackground(activity),
				SkinHelper.getTabTextColor(activity),
				SkinHelper.getTabSelectedTextColor(activity),
				SkinHelper.getTabIndicatorColor(activity));
	}

	/**
	 * 取消设置主题
	 */
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}

	/**
	 * 切换标签页
	 */
	@Override
	public void onTabClick(int screenId, View view) {
		// The screen id from the tab is used directly as the page index in the scroll layout.
		scrollLayout.scrollToPage(screenId);
	}

	/**
	 * 子页面切换时加载数据
	 */
	@Override
	public void onPageChanged(int screenId, int whichScreen) {

		// With a single loader the else branch runs, so every page change reloads tasks.get(0).
		// screenId indexes tasks only when there is more than one loader.
		if (currTask != null && tasks.size() > 1) {
			tasks.get(screenId).load();
		} else {
			tasks.get(0).load();
		}
	}

}
