package com.norrobex.recom;

import com.norrobex.protocol.control.dataControl.DcRecList;

/**
 * A view that shows one recommendation block (a DcRecList) of the bookstore pages.
 */
public interface RecommendItemView {

	/** Shows the block; binding the same block again keeps what is shown. */
	void setData(DcRecList data);

	/** The style of the block shown (0 before any data). */
	int getItemType();

	/** Brings the shown block up to date; a view with nothing to renew keeps this empty body. */
	default void refresh() {
	}

	/** Lets go of what the view holds (pictures, timers) when its page goes away. */
	default void recycle() {
	}
}
