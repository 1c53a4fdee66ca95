package com.norrobex.net;

import com.norrobex.protocol.control.Control;

/**
 * Listener of a {@link ProtocolRequest}. Every call comes on the request's worker thread, so an
 * implementer that touches views hops to the UI thread itself.
 *
 * For one request the calls are: {@link #onResponse} once per control the parser delivers (it may
 * be null), or one of the two failure calls; then {@link #onFinish} last, whatever the outcome
 * (also after a cancel).
 */
public interface RequestListener {

	/**
	 * Asked before each delivery: true stops the request; nothing but {@link #onFinish} is
	 * delivered for it after that.
	 */
	public boolean isCanceled();

	/** One parsed control of the reply, or null when a record could not be built. */
	public void onResponse(ProtocolRequest request, Control control);

	/** The server could not be reached or the connection broke (no HTTP status). */
	public void onNetworkError(ProtocolRequest request);

	/**
	 * The server answered with an HTTP status other than 200 (see
	 * {@link ProtocolRequest#getStatusCode()}), or its reply could not be parsed.
	 */
	public void onError(ProtocolRequest request);

	/** The request is over; called last after success or failure. */
	public void onFinish(ProtocolRequest request);
}
