package com.norrobex.view;

import android.view.View;

/**
 * Holds the selection callback of a switching banner, implemented by the shelf banner.
 */
public class SwitcherImageView {

    /** Told which item (and its view) the banner has selected. */
    public interface OnItemClickListener<T> {
        void onBannerSelected(View view, T item);
    }
}
