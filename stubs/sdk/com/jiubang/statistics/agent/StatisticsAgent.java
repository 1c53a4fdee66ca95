/*
 * Plain stand-in for the outside statistics SDK's agent (com.jiubang.statistics), which can't be
 * had: it is not rebuilt. It takes the events it is given and sends nothing.
 */
package com.jiubang.statistics.agent;

public class StatisticsAgent {
	/** A screen that tells the agent its page id. */
	public interface PageIdProvider {
		int getPageId();
	}

	public static void record(String event) {
	}
}
