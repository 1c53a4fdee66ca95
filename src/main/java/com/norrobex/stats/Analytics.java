package com.norrobex.stats;

import com.jiubang.statistics.agent.StatisticsAgent;

/** The app's statistics: events, page visits and values, handed to the statistics agent. */
public class Analytics {
	public static void initialize() {
		StatisticsAgent.record("init");
	}

	/** Nothing reads the debug mode, so it is not kept. */
	public static void setDebugMode(boolean debug) {
	}

	public static void onAppStart() {
		StatisticsAgent.record("app_start");
	}

	public static void onEvent(String event) {
		StatisticsAgent.record(event);
	}

	/** A page shown ({@code enter}) or left. */
	public static void trackPage(int pageId, boolean enter) {
		StatisticsAgent.record((enter ? "page_in:" : "page_out:") + pageId);
	}

	public static void trackValue(String key, int value) {
		StatisticsAgent.record(key + "=" + value);
	}

	/** Hands the recorded events on; {@code force} sends even a short batch. */
	public static void submit(boolean force) {
		StatisticsAgent.record(force ? "submit_force" : "submit");
	}

	/** The statistics tag of a book's page. */
	public static String getBookPageTag(int bookId) {
		return "book_" + bookId;
	}
}
