package com.norrobex.recom;

import android.content.Context;
import android.view.View;

import com.norrobex.protocol.data.RecInfo;

import jb.activity.mbook.ViewFactory.RecomViewFactory;

/**
 * Opens the target of one recommended item when its view is tapped.
 */
public class RecommendClickListener implements View.OnClickListener {

	private final Context context;
	private final RecInfo recInfo;

	/** The event is not counted: every caller passes none. */
	public RecommendClickListener(Context context, RecInfo recInfo, String event) {
		this.context = context;
		this.recInfo = recInfo;
	}

	@Override
	public void onClick(View v) {
		RecomViewFactory.getInstance().openRecInfo(context, recInfo);
	}
}
