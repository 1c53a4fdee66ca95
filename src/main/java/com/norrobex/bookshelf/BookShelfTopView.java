/*
 * A FrameLayout top bar for the bookshelf with two states: a normal bar (slide menu, settings,
 * sign-in, sync indicator, new-message dot) and a batch-edit TopView overlay. The batchMode flag,
 * switched by enterBatchMode and exitBatchMode, decides which group's clicks onClick acts on.
 * Actions go either to the TopViewListener or start an activity directly. The settings popup is
 * built on its first open and reused afterwards, and setBookshelf must be called before that first
 * open.
 */
package com.norrobex.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.fragment.BookShelfCallback;
import com.norrobex.fragment.BookShelfFragment;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.DensityUtil;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.sign.SignActivity;
import com.norrobex.view.CloudSynchronyLoading;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.activity.BookImportActivity;

public class BookShelfTopView extends FrameLayout implements View.OnClickListener{

    private View headerView = null;
    //slideMenuButton图标
    private ImageView slideMenuButton = null;
    private TopViewListener listener = null;
    /**
     * Gates onClick: the normal-bar buttons act only when false, the batch bar's back and select
     * buttons only when true.
     */
    private boolean batchMode = false;

    private Context context = null;

    private BookShelfFragment bookshelf;

    private CloudSynchronyLoading cloudSync;
    private View settingButton;
    private ImageView newMsgDot;

    private TopView batchTopView;

    public BookShelfTopView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BookShelfTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BookShelfTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public void setBookshelf(BookShelfFragment bookshelf) {
        this.bookshelf = bookshelf;
    }

    /**
     * 初始化
     */
    protected void initView() {
        inflate(getContext(), R.layout.mb_book_shelf_topview, this);

        titleView = (TextView) this.findViewById(R.id.center_title);
        //slideMenuButton
        slideMenuButton = (ImageView) findViewById(R.id.bs_buttom_slidemenu);
        slideMenuButton.setOnClickListener(this);

        settingButton = findViewById(R.id.fl_shelf_setting);
        settingButton.setOnClickListener(this);
        findViewById(R.id.iv_sign_topview).setOnClickListener(this);

        cloudSync = (CloudSynchronyLoading) findViewById(R.id.synchronous_loading);
        newMsgDot = (ImageView) findViewById(R.id.slidemenu_newMsg);

        batchTopView = (TopView) this.findViewById(R.id.batchTopView);
        batchTopView.getBackView().setOnClickListener(this);
        batchTopView.getBatchSelect().setOnClickListener(this);
        batchTopView.setBacktTitle(R.string.mb_book_shelf_topview_1);
        batchTopView.setSelcetorVisibility(View.GONE);
        batchTopView.setSearchVisibility(View.GONE);
        batchTopView.setBatchselectVisibility(View.VISIBLE);

        // Broadcast on construction asking receivers of this action to fetch slide-menu messages
        // again; skipped when context is null.
        sendSlideMenuRefresh();
    }

    public void setBatchTopBackgroud(Drawable bg){
        batchTopView.setBackgroundDrawable(bg);
    }

    public void setDotDrawable(Drawable drawable) {
        newMsgDot.setImageDrawable(drawable);
    }

    public void sendSlideMenuRefresh() {
        Intent intent = new Intent();
        intent.setAction("action_slidemeu_msg_change_reget");
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public  void setBookShelfSlideTypeChangeCallback(BookShelfCallback callback) {
    }

    /**
     * 按钮的点击事件
     *
     * @param v 被点击的按钮
     */
    @Override
    public void onClick(View v) {
        // With no listener set, a slide-menu tap still logs its analytics event, and the batch
        // buttons do nothing.
        if (v == slideMenuButton && !batchMode) {
            if (listener != null) {
                listener.onSlideMenuClick();
            }
            Analytics.onEvent("slidemenu_t");

        } else if (v == settingButton && !batchMode) {
            showSettingMenu();
        } else if (v == batchTopView.getBackView() && batchMode) {
            if (listener != null) {
                listener.onBatchBackClick();
            }

        } else if (v == batchTopView.getBatchSelect() && batchMode) {
            if (listener != null) {
                listener.onBatchSelectClick();
            }
        } else if (v.getId() == R.id.tv_multi_manage) {
            settingPopup.dismiss();
            if (listener != null) {
                listener.onMultiManageClick();
            }
        } else if (v.getId() == R.id.tv_sync_book) {
            settingPopup.dismiss();
            BookshelfSync.getInstance().startSync((BookFragmentActivity) getContext(), true);
        } else if (v.getId() == R.id.tv_import_book) {
            settingPopup.dismiss();
            Intent intent = new Intent(getContext(), BookImportActivity.class);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.tv_history) {
            settingPopup.dismiss();
            Intent intent = new Intent(getContext(), BookRecentlyReadActivity.class);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.iv_sign_topview) {
            Intent intent = new Intent(context, SignActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Popup position, computed on the first open and reused afterwards.
     */
    int menuY, menuX;
    private View settingContentView;
    private PopupWindow settingPopup;
    private int settingMenuWidth;
    private TextView titleView;
    private ColorStateList multiManageColors;

    private void showSettingMenu() {
        // A width of 0 means the position has not yet been measured, so measuring waits until the
        // bar is laid out. Example: at density 2 with a 720px screen, menuX = 720 - 300 = 420 and
        // the width is 280; menuY is the button's bottom plus 20px.
        if (settingMenuWidth == 0) {
            int[] location = new int[2];
            settingButton.getLocationInWindow(location);
            menuY = location[1] + settingButton.getHeight()+DensityUtil.dip2px(context,10.0F);
            menuX = (int) DensityUtil.screenWidth - DensityUtil.dip2px(context, 150.0F);
            settingMenuWidth = DensityUtil.dip2px(context, 140.0F);
        }
        // The content is built once. The empty-shelf check runs on every open and decides whether
        // multi-manage is enabled. bookshelf must be set before the first open.
        if (settingContentView == null) {
            settingContentView = LayoutInflater.from(context).inflate(R.layout.layout_shelf_menu_setting, null);
            View cloudSync = settingContentView.findViewById(R.id.tv_sync_book);

            View importLocalBook = settingContentView.findViewById(R.id.tv_import_book);

            // The layout's own colour list is kept so re-enabling restores its state colours
            // rather than a single fixed colour.
            multiManageColors = ((TextView) settingContentView.findViewById(R.id.tv_multi_manage)).getTextColors();

            cloudSync.setOnClickListener(this);
            importLocalBook.setOnClickListener(this);
            settingContentView.findViewById(R.id.tv_history).setOnClickListener(this);
        }
        TextView multipleMgr = (TextView) settingContentView.findViewById(R.id.tv_multi_manage);

        if (bookshelf.getItemCount() == 0) {
            multipleMgr.setTextColor(0x55303030);
            // The listener is removed as well, because setOnClickListener(this) in the other
            // branch makes the view clickable again.
            multipleMgr.setOnClickListener(null);
            multipleMgr.setClickable(false);
        } else {
            multipleMgr.setTextColor(multiManageColors);
            multipleMgr.setOnClickListener(this);
        }
        if (settingPopup == null) {
            // Created once; the transparent background and focusable flag let it take key events
            // such as Back, while touches outside do not dismiss it.
            settingPopup = new PopupWindow(this);
            settingPopup.setWidth(settingMenuWidth);
            settingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            settingPopup.setContentView(settingContentView);
            settingPopup.setBackgroundDrawable(new ColorDrawable(0));
            settingPopup.setOutsideTouchable(false);
            settingPopup.setFocusable(true);

        }
        settingPopup.showAtLocation(settingButton, Gravity.NO_GRAVITY, menuX, menuY);
    }

    public void enterBatchMode() {
        // The flag flips before the overlay animates in, so clicks route to the batch buttons at
        // once.
        batchMode = true;
        batchTopView.setVisibility(View.VISIBLE);
        AnimationUtil.animateIn(batchTopView);
    }

    public void exitBatchMode() {
        // Clearing the flag first returns click handling to the normal bar before the overlay is
        // hidden.
        batchMode = false;
        AnimationUtil.animateOut(batchTopView);
        batchTopView.setVisibility(View.GONE);
    }

    /**
     * 设置上边栏点击事件的接口实现
     *
     * @param listener 接口实现
     */
    public void setBookShelfTopViewListenser(TopViewListener listener) {
        this.listener = listener;
    }

    public void resetSettingMenu() {

    }

    public void setNewMsgVisible(boolean visible) {
        if (newMsgDot != null) {
            newMsgDot.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setAllSelect(Drawable drawable) {
        batchTopView.getBatchSelect().setImageDrawable(drawable);
    }

    public void setSyncVisibility(int visibility) {
        if (cloudSync != null) {
            // Only a real change starts the animation, so repeated calls with the same value do
            // nothing.
            if (cloudSync.getVisibility() != visibility) {
                cloudSync.setVisibilityWithAnimation(visibility);
            }
        }
    }

    /**
     * 设置上边栏点击事件的接口类
     */
    public interface TopViewListener {
        /**
         * 侧边栏按钮点击事件
         */
        void onSlideMenuClick();

        void onMultiManageClick();

        void onBatchBackClick();

        void onBatchSelectClick();
    }
}
