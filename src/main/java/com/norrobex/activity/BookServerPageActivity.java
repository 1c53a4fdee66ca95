/*
 * Displays a server-described CommonPage under a title bar. start() stores the page in the static
 * pendingData slot and launches the activity, and onCreate takes the page from that slot and
 * clears it. It then builds a TopView and a ScrollView holding the ProtocolView that
 * ProtocolRouter creates for the page, picks a background and starts image loading. Because there
 * is only one slot, a second start() before the first onCreate replaces the first page. A back
 * press closes the page directly.
 */
package com.norrobex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.control.message.CommonPage;
import com.norrobex.view.ProtocolView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class BookServerPageActivity extends BaseActivity {
    TopView topView;
    private BookServerPageActivity self = this;
    int funId;
    // Page data handed over by start(); consumed once in onCreate
    private static CommonPage pendingData;
	private View maskView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // If the activity is created without a preceding start(), there is no page to show and the
        // activity closes.
        if (pendingData == null) {
            finish();
            return;
        }
        // Clearing the slot makes the page single-use: a later re-creation of this activity finds
        // it empty and closes.
        CommonPage typeData = pendingData;
        pendingData = null;
        funId = this.getIntent().getIntExtra("funid", 0);
        setContentView(R.layout.mb_book_bookserverpage);
        LinearLayout llyt_content = (LinearLayout) findViewById(R.id.bookserverpage_llyt_content);
        LinearLayout.LayoutParams llyt_matchparent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topView = new TopView(this);
        topView.setBacktTitle(typeData.getTitle());
        LinearLayout.LayoutParams lytp_topview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topView.setLayoutParams(lytp_topview);
        topView.setBaseActivity(self);
        llyt_content.addView(topView);
        ThemeUtil.applyTopView(self, topView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(llyt_matchparent);
        scrollView.setVerticalFadingEdgeEnabled(false);
        // When no view is produced, the scroll view is never added and only the title bar shows.
        ProtocolView protocolView = ProtocolRouter.createView(this, typeData);
        if(protocolView != null)
        {
            scrollView.addView(protocolView);
            llyt_content.addView(scrollView);
        }
        // The header image's drawable takes precedence over the page background, and when neither
        // is present the scroll view keeps its default background.
        ImageElement backgroundElement = typeData.getHeader();
        if (backgroundElement != null && backgroundElement.drawable != null) {
            scrollView.setBackgroundDrawable(backgroundElement.drawable);
        } else if (typeData.background != null) {
            scrollView.setBackgroundDrawable(typeData.background);
        }

        if (protocolView != null) {
            // Image loading starts only after the view is attached to the content layout.
            protocolView.loadImages(null);
        }
        initTheme();
        applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
    }

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean isSuc = false;
        // Only the key-down of back finishes the activity and reports the event handled; the back
        // key-up and all other keys go to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            finish();
            isSuc = true;
        } else {
            isSuc = super.dispatchKeyEvent(event);
        }
        return isSuc;
    }

    @Override
    public int getPageId() {
        return funId;
    }

    public static void start(Context context, CommonPage data, int funId) {
        Intent intent = new Intent();
        intent.setClass(context, BookServerPageActivity.class);
        // A new-task flag is needed because the caller may pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("funid", funId);
        // The page is stored before startActivity so it is in place when onCreate reads it.
        pendingData = data;
        context.startActivity(intent);
    }
}
