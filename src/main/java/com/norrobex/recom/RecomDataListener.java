package com.norrobex.recom;

import com.norrobex.protocol.control.dataControl.DcRecList;

import java.util.List;

/**
 * Told of the blocks of a recommendation page as they arrive, before their views are built. The
 * list may be changed: blocks removed from it are not shown.
 */
public interface RecomDataListener {

	void onDataLoaded(List<DcRecList> part);
}
