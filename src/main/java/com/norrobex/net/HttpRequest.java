package com.norrobex.net;

import com.norrobex.AppConfig;
import com.norrobex.protocol.ProtocolType;

import org.apache.http.HttpResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the JSON API: a relative address ("/v1/topic/...?") is resolved against the JSON
 * API base of {@link AppConfig} (baseUrl + apiPath); the reply body is delivered as one
 * {@link com.norrobex.protocol.control.ControlKey} holding its text, unless another parse type is
 * set. With a {@link Callback} instead of a listener the raw HTTP reply is handed over unparsed.
 */
public class HttpRequest extends ProtocolRequest {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Receives the raw reply of an HttpRequest, on the worker thread.
	 */
	public interface Callback {
		/** The server could not be reached or the connection broke. */
		public void onRequestFailed(HttpRequest request);

		/** The request could not be made (a bad address, an unexpected failure). */
		public void onRequestError(HttpRequest request);

		/** The reply, whatever its status; the body is in its entity. */
		public void onResponse(HttpRequest request, HttpResponse response);

		/** The request was canceled before its reply was handed over. */
		public void onRequestCancelled(HttpRequest request);
	}

	private HttpMethod method;
	private String contentType;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Callback callback;

	public HttpRequest() {
		setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
	}

	public HttpRequest(String url) {
		super(url);
		setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
	}

	/** GET or POST; when not set, a request with body parameters is a POST. */
	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	HttpMethod getMethod() {
		return method;
	}

	/** The content type of the body; a JSON type sends the body parameters as one JSON object. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	String getContentType() {
		return contentType;
	}

	/** Sets a request header (replacing one of the same name). */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	/** Hands the raw reply to the callback instead of parsing it. */
	public void setListener(Callback callback) {
		this.callback = callback;
		super.setListener((RequestListener) null);
	}

	@Override
	public void setListener(RequestListener listener, boolean flag) {
		super.setListener(listener, flag);
		if (listener != null) {
			callback = null;
		}
	}

	Callback getCallback() {
		return callback;
	}

	@Override
	String relativeBase() {
		return AppConfig.baseUrl + AppConfig.apiPath;
	}
}
