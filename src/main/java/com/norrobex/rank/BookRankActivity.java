/*
 * Shows a horizontally paged set of book ranking lists, one page per rank tab read from the app
 * configuration. onCreate builds one list page for each tab, each with its own adapter and loader,
 * and gives that loader the page's status views. Tabs and pages stay in sync both ways: a tab
 * click scrolls the layout, and the layout reports its scroll position back to the navigation
 * view. A loader is asked to load only when its page is on screen, first at creation and then on
 * every page change.
 */
package com.norrobex.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.control.message.AppConfig;
import com.norrobex.protocol.data.RankTab;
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

public class BookRankActivity extends BaseActivity implements HorizonScrollLayout.OnScrollPageListener,NavigationView.OnTabClickListener
{

	private NavigationView navigationView = null;
	private HorizonScrollLayout scrollLayout = null;
	private List<RankTab> rankTypes = null;
	/**
	 * Index i holds the loader for tab i and page i. loadCurrentPage and onPageChanged look
	 * loaders up by screen number, so this list must be filled in the same order as the pages are
	 * added to scrollLayout.
	 */
	private List<BookRankLoader> rankPresenters = new ArrayList<BookRankLoader>();
	private TopView topView;
	private View backgroundView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_rank);
		topView = (TopView)findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(R.string.mb_tab_bottom_view_4);
		topView.setBaseActivity(this);
		navigationView = (NavigationView)findViewById(R.id.nv);
		scrollLayout = (HorizonScrollLayout)findViewById(R.id.viewGroup);
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The navigation view gets scroll positions from here so its tab state follows swipes;
		// onTabClick covers the other direction.
		scrollLayout.setOnScrollPositionListenser(navigationView);

		// The order of this list sets the order of both tabs and pages. It must not be empty,
		// because loadCurrentPage calls get on rankPresenters and an empty list throws.
		rankTypes =  AppConfig.loadRankTabs();
		
		List<String> tabText = new ArrayList<String>();
		for(int i=0; i<rankTypes.size(); i++)
			tabText.add(rankTypes.get(i).getTitle());
		navigationView.setOnTabClickListenser(this);
		navigationView.setTabs(tabText);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0; i<tabText.size(); i++)
		{
			View view = inflater.inflate(R.layout.mb_listpage_item, null);
			scrollLayout.addView(view);

			BookRankAdapter adapter = new BookRankAdapter(this);
			ListViewExt listView = (ListViewExt)view.findViewById(R.id.listview);
			listView.setCacheColorHint(0);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setOnScrollListener(null);
			listView.setFadingEdgeLength(0);

			// The tab's pty value is the rank type that BookRankLoader sends as the "pty" request
			// parameter.
			BookRankLoader loader = new BookRankLoader(rankTypes.get(i).getPty(), adapter, listView);
			rankPresenters.add(loader);
			
			// footer layout	
			NetFailShowView netFailView = (NetFailShowView)view.findViewById(R.id.netFailView);
			final LoadingView loadingView = (LoadingView)view.findViewById(R.id.loading);
			NotRecordView notRecordView = (NotRecordView)view.findViewById(R.id.notRecordView);
			final ListViewBottom footer = new ListViewBottom(this);
			
			listView.addFooterView(footer);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() 
			{

				@Override
				public void onEdge(int type) 
				{
					// 2: reached the bottom of the list
					if(type == 2)
					{
						// Reaching the bottom reuses the footer's own click handling, so scrolling
						// to the end acts the same as tapping the footer.
						footer.onClick(footer);
					}
				}
				
			});
				
			// The list view already has its footer and adapter at this point, so the loader is
			// given fully wired views.
			loader.bindViews(loadingView,footer,netFailView,notRecordView,listView);

		}
		
		initTheme();
		applySkin();
		
		backgroundView = new View(this);
		backgroundView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, backgroundView, false);
		
		// Only the page on screen is loaded here; every other page waits until onPageChanged shows
		// it.
		loadCurrentPage();
	}
	
	private void loadCurrentPage()
	{
		rankPresenters.get(scrollLayout.getCurScreen()).load();
	}

	@Override
	protected void applySkin() 
	{
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
		navigationView.setSkin(SkinHelper.getTabBackground(navigationView.getContext()), SkinHelper.getTabTextColor(navigationView.getContext()), SkinHelper.getTabSelectedTextColor(navigationView.getContext()), SkinHelper.getTabIndicatorColor(navigationView.getContext()));
	}
	
	@Override
	protected void applyNightMode(){
		super.applyNightMode();
		StatusBarUtil.applyMask(this, backgroundView, true);
	}
	
	@Override
	public void onTabClick(int which,View view)
	{
		// No load is started here; the page that comes into view is loaded by onPageChanged.
		scrollLayout.scrollToPage(which);
	}

	@Override
	public void onPageChanged(int currentIndex,int lastScreen) 
	{
		// This runs on every visit to a page. BookRankLoader.load redraws rows it already holds
		// before passing on to the base load.
		rankPresenters.get(currentIndex).load();
	}

	@Override
	public int getPageId() {
		return 4002;
	}



}
