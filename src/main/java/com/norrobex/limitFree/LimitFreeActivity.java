/*
 * Shows a limit-free book list screen: a header with a summary and cover taken from the launching
 * intent, followed by grouped book rows that the loader fills in. onCreate builds the views, wires
 * the same adapter into both the ListView and the loader, and applies theme and skin. The first
 * onResume then binds the header and starts the load. Row taps are handled by each book row's own
 * click listener set in the adapter.
 */
package com.norrobex.limitFree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class LimitFreeActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private LimitFreeActivity activity = this;
    private ListView listView = null;

    private LimitFreeListHeader header = null;
    private LimitFreeAdapter adapter = null;
    private LimitFreeLoader loader = null;
    private TopView topView;
    private View maskView;
    /**
     * Set so only the first onResume binds the header and loads; since the adapter only appends
     * sections, loading again on a later resume would add duplicate sections.
     */
    private boolean pendingLoad = true;

    private String bookDetail = "";
    private String picUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_limit_free);
        topView = (TopView) this.findViewById(R.id.topview);
        ThemeUtil.applyTopView(activity, topView);

        topView.setBaseActivity(activity);
        topView.setBacktTitle(R.string.limitfreeactivity_1);

        Intent it = this.getIntent();
        // Either extra may be missing and come back null; the header shows a null summary as empty
        // text and skips the cover when the URL is null or empty.
        bookDetail = it.getStringExtra("extra_detail");
        picUrl = it.getStringExtra("extra_picsrc");

        header = new LimitFreeListHeader(this, null);
        adapter = new LimitFreeAdapter(this);

        listView = (ListView) this.findViewById(R.id.listview);
        // A zero cache color hint keeps the list background transparent while scrolling.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);

        NetFailShowView nfsv = (NetFailShowView) this.findViewById(R.id.netFailView);
        LoadingView lv = (LoadingView) this.findViewById(R.id.loading);
        NotRecordView nrv = (NotRecordView) this.findViewById(R.id.notRecordView);
        // The loader keeps this adapter so each response can be appended straight into it.
        loader = new LimitFreeLoader(adapter);
        loader.bindViews(lv, null, nfsv, nrv, listView);

        listView.setAdapter(adapter);
        initTheme();
        applySkin();

        //状态栏
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this,maskView,false);
    }

    /**
     * 设置皮肤
     */
    @Override
    protected void applySkin()
    {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(activity), SkinHelper.getTopTextColor(activity));
    }

    /**
     * 恢复状态栏背景
     */
    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        StatusBarUtil.applyMask(this,maskView,true);
    }

    protected void onResume()
    {
        super.onResume();
        if (pendingLoad)
        {
            pendingLoad = false;
            header.bindData(bookDetail, picUrl);
            loader.load();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public int getPageId()
    {
        return 4485;
    }
}
