package com.norrobex.net;

import com.norrobex.protocol.control.Control;

/**
 * Listener of a {@link ProtocolRequest} whose reply may be kept in the request cache
 * ({@link ProtocolRequest#setCacheEnabled(boolean)}). Calls come on the worker thread.
 *
 * With the cache on, a reply saved earlier is delivered first ({@code fromCache} true); the fresh
 * reply is delivered after it only when {@link #isContentDifferent} says it differs from the saved
 * file. Then {@link #onFinish} comes last.
 */
public interface ResponseListener {

	/** True stops the request; only {@link #onFinish} follows. */
	public boolean isCanceled();

	/** One parsed control of the reply; {@code fromCache} tells that it came from the saved copy. */
	public void onResponse(ProtocolRequest request, boolean fromCache, Control control);

	/** The server could not be reached (no HTTP status). */
	public void onNetworkFail(ProtocolRequest request);

	/** The server answered with an HTTP status other than 200, or the reply could not be parsed. */
	public void onError(ProtocolRequest request);

	/** The request is over; called last, also after a cancel. */
	public void onFinish(ProtocolRequest request);

	/**
	 * Whether a fresh reply body differs from the copy saved as {@code path + fileName}; only a
	 * different body is saved and delivered again.
	 */
	public boolean isContentDifferent(String path, String fileName, byte[] data);
}
