/*
 * Plain stand-in for the outside event statistics SDK (com.stats.event), which can't be had: it is
 * not rebuilt. It takes the events and sends nothing.
 */
package com.stats.event;

import android.content.Context;

public class EventAgent {
	public static void onEvent(Context context, String event) {
	}
}
