/*
 * Drives a five-entry tab bar. The constructor looks up each tab's layout, icon and label,
 * registers itself as the click listener on every layout, loads the skin colors and icon lists,
 * and then draws tab 0 as selected. A click first restyles the tabs through selectTab and then
 * reports the index to the listener. Other code can call selectTab alone to change the look
 * without any callback. applySkin only stores colors and icon lists in fields, and they reach the
 * views on the next selectTab call, so a skin change needs applySkin followed by
 * selectTab(getSelectedIndex()).
 */
package jb.activity.mbook.business.bookstore;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

public class BookstoreTabs implements View.OnClickListener {

    private View view;
    private int normalColor;
    private int selectedColor;
    private OnTabSelectedListener listener;
    /**
     * Highest accepted index rather than a count of tabs: selectTab lets 0 through 4 pass,
     * matching the five layouts wired in the constructor.
     */
    private int tabCount = 4;
    /**
     * Same object as this; it is registered as the click listener on every tab layout.
     */
    private BookstoreTabs self = this;

    /**
     * Starts at 0 so the constructor draws the shelf tab as selected, and it changes only through
     * selectTab.
     */
    private int selectedIndex = 0;

    /**
     * 未选中的图标列表
     * */
    private List<Drawable> normalDrawables = new ArrayList<Drawable>();
    /**
     * 选中状态时的图标
     */
    private List<Drawable> selectedDrawables = new ArrayList<Drawable>();

    /**
     * Each tab is a clickable layout holding an icon and a label, and the layout ids are the ones
     * onClick switches on.
     */
    private LinearLayout shelfLayout;
    private ImageView shelfIcon;
    private TextView shelfText;
    private LinearLayout recommendLayout;
    private ImageView recommendIcon;
    private TextView recommendText;
    private LinearLayout foundLayout;
    private ImageView foundIcon;
    private TextView foundText;
    private LinearLayout classifyLayout;
    private ImageView classifyIcon;
    private TextView classifyText;
    private LinearLayout accountLayout;
    private ImageView accountIcon;
    private TextView accountText;

    public BookstoreTabs(View view) {
        this.view = view;

        shelfLayout = (LinearLayout) view
                .findViewById(R.id.bookstore_llyt_shelf);
        shelfIcon = (ImageView) view.findViewById(R.id.bookstore_iv_shelf);
        shelfText = (TextView) view.findViewById(R.id.bookstore_tv_shelf);
        shelfLayout.setOnClickListener(self);

        recommendLayout = (LinearLayout) view
                .findViewById(R.id.bookstore_llyt_recommend);
        recommendIcon = (ImageView) view
                .findViewById(R.id.bookstore_iv_recommend);
        recommendText = (TextView) view.findViewById(R.id.bookstore_tv_recommend);
        recommendLayout.setOnClickListener(self);

        foundLayout = (LinearLayout) view
                .findViewById(R.id.bookstore_llyt_found);
        foundIcon = (ImageView) view.findViewById(R.id.bookstore_iv_found);
        foundText = (TextView) view.findViewById(R.id.bookstore_tv_found);
        foundLayout.setOnClickListener(self);

        classifyLayout = (LinearLayout) view
                .findViewById(R.id.bookstore_llyt_classify);
        classifyIcon = (ImageView) view.findViewById(R.id.bookstore_iv_classify);
        classifyText = (TextView) view.findViewById(R.id.bookstore_tv_classify);
        classifyLayout.setOnClickListener(self);

        accountLayout = (LinearLayout) view
                .findViewById(R.id.bookstore_llyt_account);
        accountIcon = (ImageView) view.findViewById(R.id.bookstore_iv_account);
        accountText = (TextView) view.findViewById(R.id.bookstore_tv_account);
        accountLayout.setOnClickListener(self);

        // Must run before selectTab, because selectTab reads the colors and both drawable lists
        // that applySkin fills.
        applySkin();

        selectTab(selectedIndex);
    }

    /**
     * 应用当前皮肤
     */
    public void applySkin() {
        // Fixed background, applied whichever skin is active.
        view.setBackgroundColor(Color.parseColor("#f7ffffff"));
        normalColor = SkinHelper.getTabTextColor(view.getContext());
        selectedColor = SkinHelper.getTabSelectedTextColor(view.getContext());

        // Clearing and then calling addAll keeps the same list objects and replaces their
        // contents, so repeated calls do not grow the lists. Each list needs at least five
        // entries, ordered by tab index, or the get calls in selectTab throw
        // IndexOutOfBoundsException.
        normalDrawables.clear();
        normalDrawables.addAll(SkinHelper.getTabNormalDrawables(view.getContext()));
        selectedDrawables.clear();
        selectedDrawables.addAll(SkinHelper.getTabSelectedDrawables(view.getContext()));
    }

    /**
     * 设置指定选中的项，这个方法只设置视觉效果，并不触发动作监听
     */
    public void selectTab(int index) {
        // Out-of-range indexes are ignored and selectedIndex keeps its previous value; for
        // example, selectTab(5) or selectTab(-1) changes nothing.
        if (index > tabCount || index < 0) {
            return;
        }
        selectedIndex = index;
        // Every case repaints all five tabs, so the previously selected tab goes back to the
        // normal color and icon. For index 2, only the found tab gets selectedColor and
        // selectedDrawables.get(2), and each other tab takes normalDrawables at its own position.
        switch (selectedIndex) {
            case 0:
                shelfText.setTextColor(selectedColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(normalColor);

                shelfIcon.setImageDrawable(selectedDrawables.get(0));
                recommendIcon.setImageDrawable(normalDrawables.get(1));
                foundIcon.setImageDrawable(normalDrawables.get(2));
                classifyIcon.setImageDrawable(normalDrawables.get(3));
                accountIcon.setImageDrawable(normalDrawables.get(4));

                break;
            case 1:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(selectedColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(normalColor);

                shelfIcon.setImageDrawable(normalDrawables.get(0));
                recommendIcon.setImageDrawable(selectedDrawables.get(1));
                foundIcon.setImageDrawable(normalDrawables.get(2));
                classifyIcon.setImageDrawable(normalDrawables.get(3));
                accountIcon.setImageDrawable(normalDrawables.get(4));

                break;
            case 2:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(selectedColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(normalColor);

                shelfIcon.setImageDrawable(normalDrawables.get(0));
                recommendIcon.setImageDrawable(normalDrawables.get(1));
                foundIcon.setImageDrawable(selectedDrawables.get(2));
                classifyIcon.setImageDrawable(normalDrawables.get(3));
                accountIcon.setImageDrawable(normalDrawables.get(4));

                break;
            case 3:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(selectedColor);
                accountText.setTextColor(normalColor);

                shelfIcon.setImageDrawable(normalDrawables.get(0));
                recommendIcon.setImageDrawable(normalDrawables.get(1));
                foundIcon.setImageDrawable(normalDrawables.get(2));
                classifyIcon.setImageDrawable(selectedDrawables.get(3));
                accountIcon.setImageDrawable(normalDrawables.get(4));

                break;
            case 4:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(selectedColor);

                shelfIcon.setImageDrawable(normalDrawables.get(0));
                recommendIcon.setImageDrawable(normalDrawables.get(1));
                foundIcon.setImageDrawable(normalDrawables.get(2));
                classifyIcon.setImageDrawable(normalDrawables.get(3));
                accountIcon.setImageDrawable(selectedDrawables.get(4));

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing. Each listed id restyles first and notifies second, so
        // the listener already sees getSelectedIndex equal to the reported index.
        switch (v.getId()) {
            case R.id.bookstore_llyt_shelf:

                selectTab(0);

                // With no listener set, a click only changes the visuals.
                if (listener != null) {
                    listener.onTabSelected(0);
                }

                break;
            case R.id.bookstore_llyt_recommend:

                selectTab(1);

                if (listener != null) {
                    listener.onTabSelected(1);
                }

                break;
            case R.id.bookstore_llyt_found:

                selectTab(2);

                if (listener != null) {
                    listener.onTabSelected(2);
                }

                break;

            case R.id.bookstore_llyt_classify:

                selectTab(3);

                if (listener != null) {
                    listener.onTabSelected(3);
                }

                break;

            case R.id.bookstore_llyt_account:

                selectTab(4);

                if (listener != null) {
                    listener.onTabSelected(4);
                }

                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks, but clicks still restyle
     * the tabs.
     */
    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前Tabs的是否可见。
     * 
     * @param visibility
     *            可见性状态，View.VISIBLE, View.INVISIBLE
     */
    public void setViewVisibility(int visibility) {
        // Only the bar's root view changes visibility, and the selected index is kept.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
    
    /**
     * 
     * @return 当前选中的Tab索引
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Called only from onClick, never from selectTab or the constructor, with the index 0 to 4 of
     * the tapped tab.
     */
    public interface OnTabSelectedListener {
        /**
         * 选中指定索引标签
         * 
         * @param index
         *            选择的索引
         */
        public void onTabSelected(int index);
    }
}
