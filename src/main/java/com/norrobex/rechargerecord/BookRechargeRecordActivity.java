/*
 * Shows two swipeable record lists, recharge records and gift records, each backed by its own
 * adapter and RechargeRecordLoader. onCreate builds both pages, registers this activity for tab
 * clicks and page changes, and binds each loader to its page's loading, footer, failure, empty and
 * list views. A tab click scrolls to the matching page, a page change loads that page's loader,
 * and onResume always reloads the first page. Skin and night-mode hooks restyle the top bar, the
 * tabs and the status bar mask.
 */
package com.norrobex.rechargerecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.loader.BaseLoader;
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
 * <pre>
 * desc   :  充值记录和有礼记录
 * </pre>
 */
public class BookRechargeRecordActivity extends BaseActivity implements HorizonScrollLayout.OnScrollPageListener, NavigationView.OnTabClickListener {

    private TopView topView;

    private View shadowView;

    private BookRechargeRecordActivity activity = this;

    private NavigationView navigationView = null;

    private HorizonScrollLayout scrollLayout = null;

    /**
     * Holds one loader per page, added in page order, so index 0 is the recharge list and index 1
     * the gift list.
     */
    private List<BaseLoader> recordLoaders = new ArrayList<BaseLoader>();

    /**
     * Builds two swipe pages. Page index, tab index and recordLoaders index are the same, so
     * onPageChanged and onTabClick can index the list directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_record_recharge);
        topView = (TopView) findViewById(R.id.topview);
        ThemeUtil.applyTopView(activity, topView);
        topView.setBacktTitle(R.string.recharge_record);
        topView.setBaseActivity(activity);

        navigationView = (NavigationView) findViewById(R.id.nv);
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.recharge_guli));
        titles.add(getString(R.string.present_guli));
        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(titles);

        scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
        scrollLayout.setBounceScroll(false);
        scrollLayout.setOnScrollListener(this);
        // navigationView receives scroll positions from the layout, while this activity receives
        // completed page changes.
        scrollLayout.setOnScrollPositionListenser(navigationView);

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Two pages are built, and the loop index decides both which adapter a page gets and where
        // its loader sits in recordLoaders.
        for (int i = 0; i < 2; i++) {
            final View v = inflater.inflate(R.layout.mb_listpage_item, null);
            v.setBackgroundColor(getResources().getColor(R.color.listview_unsel_style1));
            scrollLayout.addView(v);

            RechargeRecordAdapter adapter;
            if (i == 0) {// 充值记录
                // The second constructor argument becomes the adapter type, which the loader sends
                // as dtype: 1 for this page and 3 for the gift page.
                adapter = new RechargeRecordAdapter(this, 1);
            } else {// 有礼记录
                adapter = new PresentRecordAdapter(this, 3);
            }
            RechargeRecordLoader loader = new RechargeRecordLoader(this, adapter);
            recordLoaders.add(loader);
            ListViewExt listView = (ListViewExt) v.findViewById(R.id.listview);
            listView.setCacheColorHint(0);
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            final NetFailShowView netFailView = (NetFailShowView) v.findViewById(R.id.netFailView);
            final LoadingView loadingView = (LoadingView) v.findViewById(R.id.loading);
            final NotRecordView notRecordView = (NotRecordView) v.findViewById(R.id.notRecordView);
            final ListViewBottom footer = new ListViewBottom(this);
            // The footer is added before setAdapter, which older platform versions require for
            // footer views.
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
                @Override
                public void onEdge(int edge) {
                    // An edge value of 2 fires the footer's own click handler, as if the user had
                    // tapped it.
                    if (edge == 2)  footer.onClick(footer);
                }
            });
            // Binds this page's loading, footer, network-failure, empty and list views to its
            // loader.
            loader.bindViews(loadingView, footer, netFailView, notRecordView, listView);
        }
        initTheme();
        // applySkin reads topView and navigationView, so it must run after both are assigned
        // above.
        applySkin();

        // The shadow view is created after the skin is applied. applyNightMode later updates it
        // with true.
        shadowView = new View(this);
        shadowView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this,shadowView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
        navigationView.setSkin(SkinHelper.getTabBackground(activity), SkinHelper.getTabTextColor(activity), SkinHelper.getTabSelectedTextColor(activity), SkinHelper.getTabIndicatorColor(activity));
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this,shadowView, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first page loads on resume; the second loads when the user reaches it and
        // onPageChanged fires.
        recordLoaders.get(0).load();
    }

    @Override
    public void onPageChanged(int curScreen, int direction) {
        // curScreen indexes recordLoaders directly, so it stays in range only while the number of
        // pages and loaders are both two.
        recordLoaders.get(curScreen).load();
    }

    @Override
    public int getPageId() {
        // 4014 is the same number the loader passes to ProtocolRequest.
        return 4014;
    }

    @Override
    public void onTabClick(int index, View v) {
        scrollLayout.scrollToPage(index);
    }
}
