package com.norrobex.bookshelf;

/**
 * Batch selection on the shelf grid ({@link BookshelfAdapter} in selection mode).
 */
public interface SelectionListener {

    /** Every item of the shelf is selected. */
    void onAllSelected();

    /** Some but not all items are selected. */
    void onSelectedCountChanged(int count);

    /** No item is selected (also when selection mode ends). */
    void onNoneSelected();
}
