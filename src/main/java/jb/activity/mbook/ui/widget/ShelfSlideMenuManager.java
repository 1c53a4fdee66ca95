/*
 * Builds the bookshelf side slide menu for an activity and passes refresh, statistics,
 * new-version-tip and skin updates on to the menu view inside it. The constructor creates the menu
 * and then refreshes it, so menuView and slideMenu are set before any public method runs. Callers
 * supply the page content through attachView and read menu state through isMenuOpen and the two
 * getters.
 */
package jb.activity.mbook.ui.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.norrobex.AppConfig;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.slidemenu.BaseBookShelfSlideMenuView;
import com.norrobex.slidemenu.BookShelfSlideMenuView;
import com.norrobex.slidemenu.GoBookShelfSlideMenuView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.ui.widget.slideview.SlideMenu;

/**
 * 书架侧拉菜单管理
 */
public class ShelfSlideMenuManager {

    private SlideMenu slideMenu;
    private BaseBookShelfSlideMenuView menuView = null;
    private Activity activity;

    public ShelfSlideMenuManager(BookFragmentActivity activity) {
        this.activity = activity;
        createMenu();
        refreshMenu();
    }

    private void createMenu() {
        // Product type "go" selects the Go variant of the menu view; every other type gets the
        // standard one.
        if (AppConfig.getProductType().equals("go"))
            menuView = new GoBookShelfSlideMenuView(activity, null);
        else
            menuView = new BookShelfSlideMenuView(activity, null);

        // The slide menu is configured, attached to the activity and then given the menu view, so
        // it is already wired in when the constructor refreshes the menu.
        slideMenu = new SlideMenu(activity);
        slideMenu.setMode(0);
        slideMenu.setTouchModeAbove(1);
        slideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slideMenu.setFadeDegree(0.35f);
        slideMenu.attachToActivity(activity, 1);
        slideMenu.setMenu(menuView);
    }

    /**
     * Ignores a null view and does nothing if no slide menu exists; otherwise the view becomes the
     * slide menu's content.
     */
    public void attachView(View view) {
        if (slideMenu != null && view != null) {
            slideMenu.setContent(view);
        }
    }

    /**
     * 刷新侧拉菜单
     */
    public void refreshMenu() {
        // Calls onStart, loads the icons, then updates all progress on the menu view, in that
        // order; it relies on createMenu having set menuView.
        menuView.onStart();
        menuView.loadIcons();
        menuView.updateAllProgress();
    }

    public void setStatistics(ReadStatistics statistics) {
        menuView.setStatisticsInfo(statistics);
    }

    public void showNewVersionTip(boolean show) {
        if (menuView != null)
            menuView.setNewVersionTip(show);
    }

    /**
     * Applies the current skin's background to the slide menu and its dot and divider drawables to
     * the menu view; both dot setters receive a drawable fetched from SkinHelper.
     */
    public void applySkin() {
        slideMenu.setBackgroundDrawable(SkinHelper.getSlideMenuBackground(activity));
        Drawable drawable = SkinHelper.getDotDrawable(activity);
        menuView.setDrawableDot(drawable);
        menuView.setDividerDrawable(SkinHelper.getDividerDrawable(activity));
        menuView.setDotDrawable(SkinHelper.getDotDrawable(activity));
    }

    /**
     * Reports the menu as closed when no slide menu exists.
     */
    public boolean isMenuOpen() {
        if (slideMenu == null) {
            return false;
        } else {
            return slideMenu.isMenuShowing();
        }
    }

    public SlideMenu getSlideMenu() {
        return slideMenu;
    }

    public BaseBookShelfSlideMenuView getMenuView() {
        return menuView;
    }
}
