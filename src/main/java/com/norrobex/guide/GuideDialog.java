/*
 * Shows a full-screen guide overlay as a dialog whose content is a GuideView built from an array
 * of GuideItem entries. The items and listener are held from construction until createContentView
 * builds the view and registers the dialog as its click listener, so a tap anywhere on the overlay
 * dismisses the dialog and then notifies the optional GuideListener. Static factories build
 * single-image guides for particular screens.
 */
package com.norrobex.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.norrobex.guide.GuideView.GuideItem;
import com.norrobex.view.dialog.PopupDialog;

import jb.activity.mbook.R;

/**
 * <p>
 * Title:新手指导
 * </p>
 * <p>
 * Description: 创建创建个性化的新手指导窗口
 * </p>
 * 
 */
public class GuideDialog extends PopupDialog implements View.OnClickListener {
    GuideItem[] items = null;
    GuideView guideView = null;
    private GuideListener listener;

    public GuideDialog(Context context, GuideItem[] items, GuideListener l) {
        super(context, R.style.dialog_not_dim);
        this.items = items;
        this.listener = l;
    }

    @Override
    protected View createContentView() {
        // The background 0x99000000 is black with alpha 0x99, so the screen beneath stays partly
        // visible behind the guide image.
        guideView = new GuideView(getContext(), items, 0x99000000);
        guideView.setOnClickListener(this);
        return guideView;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback; a null listener, as passed by createAccountGuide,
        // is skipped.
        dismiss();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /*
     * ------------------------------------------------------------------------
     * -- 这里以下是预定义的引导列表创建方法
     * --------------------------------------------
     * --------------------------------------------
     * ----------------------------
     */
    public static GuideDialog createReadMenuGuide(Context context,
                                                  GuideListener l) {
        GuideItem[] l2 = new GuideItem[1];
        // Width and height -1 equal FILL_PARENT, so with the default right-top gravity and x of 0
        // the image is stretched over the whole view, for example 1080 pixels wide on a 1080-wide
        // view.
        GuideItem i1 = new GuideItem(0, 0, R.drawable.guide_read_menu, (byte) 0, -1, -1);
        l2[0] = i1;
        return new GuideDialog(context, l2, l);
    }

    public static GuideDialog createAccountGuide(Context context) {
        GuideItem[] l2 = new GuideItem[1];
        GuideItem i1 = new GuideItem(0, 0, R.drawable.guide_account_function,
                (byte) 0);
        // Gravity.LEFT on its own matches none of GuideView's corner sums, so the item is placed
        // from its top-left corner at (0, 0) at its drawable's minimum size.
        i1.gravity = Gravity.LEFT;
        l2[0] = i1;
        return new GuideDialog(context, l2, null);
    }

    public static GuideDialog createSignGuide(Context context, GuideListener l) {
        GuideItem[] items = new GuideItem[1];
        GuideItem i1 = new GuideItem(0, 0, R.drawable.guide_sign_home, (byte) 0);
        i1.gravity = Gravity.LEFT;
        items[0] = i1;
        return new GuideDialog(context, items, l);
    }

    public static GuideDialog createShelfMoreGuide(Context context,
                                                   GuideListener l) {
        GuideItem[] items = new GuideItem[1];
        GuideItem i1 = new GuideItem(0, 0, R.drawable.guide_shelf_more, (byte) 0);
        i1.gravity = Gravity.LEFT;
        items[0] = i1;
        return new GuideDialog(context, items, l);
    }

    public static GuideDialog createShelfLongpressGuide(Context context,
                                                        GuideListener l) {
        GuideItem[] items = new GuideItem[1];
        GuideItem i1 = new GuideItem(0, 0, R.drawable.guide_shelf_longpress, (byte) 0);
        i1.gravity = Gravity.LEFT;
        items[0] = i1;
        return new GuideDialog(context, items, l);
    }

}
