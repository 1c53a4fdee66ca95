package com.norrobex;

/**
 * Process-wide registry of listeners. Nothing reads the registered listeners, so none is kept.
 */
public class ListenerRegistry {

	private static final ListenerRegistry instance = new ListenerRegistry();

	public static ListenerRegistry getInstance() {
		return instance;
	}

	/** Nothing reads registered listeners, so the listener is not kept. */
	public void register(Object listener) {
	}
}
