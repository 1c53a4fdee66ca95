/*
 * Shows the sign-in help screen: a top bar and a list. The list's header carries the introduction,
 * and its rows come from the question and answer string arrays, which are given to
 * SignDescriptionAdapter. initViews does all the setup from onCreate, ending with the skin and the
 * status-bar mask.
 */
package com.norrobex.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class SignDescriptionActivity extends BaseActivity{
    private TopView topView;
    private ListView listView;
    private View maskView;
    private SignDescriptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_description);

        initViews();
    }

    @Override
    protected void applySkin() {
        // Only the top bar gets skin colours here.
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
    }

    @Override
    protected void applyNightMode() {
        // Reapplies the mask with true, the night-mode value; the first call in initViews passes
        // false.
        super.applyNightMode();
        StatusBarUtil.applyMask(this,maskView,true);
    }

    private void initViews() {
        topView = (TopView) findViewById(R.id.top_view);
        listView = (ListView) findViewById(R.id.lsv);

        ThemeUtil.applyTopView(this,topView);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBacktTitle(R.string.sign_des_tips);
        topView.setBaseActivity(this);

        String[] questions = getResources().getStringArray(R.array.sign_des_question);
        String[] answers = getResources().getStringArray(R.array.sign_des_answer);

        // The header and adapter are set only when both arrays exist. The header is added before
        // setAdapter, because older ListView versions reject a header added after an adapter.
        if (questions != null && answers != null){
            View headerView = getLayoutInflater().inflate(R.layout.item_des_header,null);
            ((TextView) headerView.findViewById(R.id.tv_header)).setText(R.string.sign_des_header);
            listView.addHeaderView(headerView);

            adapter = new SignDescriptionAdapter(this);
            adapter.setData(questions,answers);
            listView.setAdapter(adapter);
        }

        // Skin is applied before maskView exists, which is fine because applySkin here only
        // touches topView. The mask is applied with false at first and with true from
        // applyNightMode.
        applySkin();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        StatusBarUtil.applyMask(this,maskView,false);
    }
}
