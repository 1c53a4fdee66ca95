/*
 * Plain stand-in for the outside event statistics SDK (com.stats.event), which can't be had: it is
 * not rebuilt. It keeps the events in memory and sends nothing.
 */
package com.stats.event;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class EventAgent {
	private static final List<String> events = new ArrayList<String>();

	public static synchronized void onEvent(Context context, String event) {
		events.add(event);
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
