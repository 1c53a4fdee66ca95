package com.norrobex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide list of registered listeners. Entries are held weakly, so a registered activity
 * can still be collected after it finishes.
 */
public class ListenerRegistry {

	private static final ListenerRegistry instance = new ListenerRegistry();

	private final List<WeakReference<Object>> listeners = new ArrayList<WeakReference<Object>>();

	public static ListenerRegistry getInstance() {
		return instance;
	}

	/** Adds the listener once; entries whose listener is gone are dropped. */
	public synchronized void register(Object listener) {
		Iterator<WeakReference<Object>> it = listeners.iterator();
		while (it.hasNext()) {
			Object o = it.next().get();
			if (o == null) {
				it.remove();
			} else if (o == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<Object>(listener));
	}
}
