/*
 * Plain stand-in for the outside statistics SDK's agent (com.jiubang.statistics), which can't be
 * had: it is not rebuilt. It keeps the events it is given in memory and sends nothing.
 */
package com.jiubang.statistics.agent;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAgent {
	/** A screen that tells the agent its page id. */
	public interface PageIdProvider {
		int getPageId();
	}

	private static final List<String> events = new ArrayList<String>();

	public static synchronized void record(String event) {
		events.add(event);
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
