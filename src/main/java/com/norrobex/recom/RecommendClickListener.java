package com.norrobex.recom;

import android.content.Context;
import android.view.View;

import com.norrobex.protocol.data.RecInfo;
import com.norrobex.stats.Analytics;

import jb.activity.mbook.ViewFactory.RecomViewFactory;

/**
 * Opens the target of one recommended item when its view is tapped.
 */
public class RecommendClickListener implements View.OnClickListener {

	private final Context context;
	private final RecInfo recInfo;
	/** Statistics event counted on each tap, or null for none. */
	private final String event;

	public RecommendClickListener(Context context, RecInfo recInfo, String event) {
		this.context = context;
		this.recInfo = recInfo;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		if (event != null && event.length() > 0) {
			Analytics.onEvent(event);
		}
		RecomViewFactory.getInstance().openRecInfo(context, recInfo);
	}
}
