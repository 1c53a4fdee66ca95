package com.norrobex.bookshelf;

/**
 * What a shelf sync ({@link BookshelfSync}) tells the shelf page. Calls may come on any thread.
 */
public interface SyncCallback {

    /**
     * @param code 0 a sync run started, 1 a run stopped (done or failed), 2 a tip to show
     * @param msg the tip text for code 2; otherwise "" or a note for the log
     */
    void onStatus(int code, String msg);

    /** The shelf items ({@link BookshelfSync#getItems()}) may have changed: show them again. */
    void onRefresh();
}
