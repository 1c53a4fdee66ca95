package com.norrobex.net;

import android.text.TextUtils;
import android.util.Log;

import com.jb.net.NetSettings;
import com.norrobex.AppConfig;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the book server (a numbered protocol request, {@code funid} in the query), to an
 * address of the account server, or, as {@link HttpRequest}, to the JSON API.
 *
 * Its parameters travel in the query of {@link #getUrl()}; body parameters make it a POST. The
 * reply is parsed by {@link com.norrobex.protocol.ProtocolParser}: by the protocol id, or by the
 * parse type when one is set. {@link #send()} hands it to the {@link RequestManager}, whose worker
 * thread calls the listener.
 */
public class ProtocolRequest {

	private static final String TAG = "ProtocolRequest";
	static final String FUNID = "funid";

	/** The address part as given: absolute, relative ("/v1/..."), or null for the book server. */
	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();
	private ProtocolType protocolType;
	private RequestListener listener;
	private ResponseListener responseListener;
	private String tag;
	private boolean cacheEnabled;
	private boolean silent;
	private boolean async = true;
	private volatile boolean canceled;
	private volatile boolean fromCache;
	private int statusCode;
	private String errorMessage;

	public ProtocolRequest() {
	}

	/** A numbered request to the book server: {@code <book server>?funid=<funid>}. */
	public ProtocolRequest(int funid) {
		params.put(FUNID, String.valueOf(funid));
	}

	/**
	 * A request for a link: an address with a query ({@code funid} and the other parameters are
	 * taken from it), or a bare protocol number such as "4596".
	 */
	public ProtocolRequest(String linkOrUrl) {
		setUrl(linkOrUrl);
	}

	/**
	 * Sets the address; the parameters of its query are added to this request's parameters. A bare
	 * number is taken as the protocol id of a book-server request.
	 */
	public void setUrl(String linkOrUrl) {
		if (linkOrUrl == null) {
			url = null;
			return;
		}
		String link = linkOrUrl.trim();
		if (TextUtils.isDigitsOnly(link) && link.length() > 0) {
			url = null;
			params.put(FUNID, link);
			return;
		}
		int q = link.indexOf('?');
		url = q < 0 ? link : link.substring(0, q);
		if (q >= 0) {
			for (String pair : link.substring(q + 1).split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(decode(key), decode(value));
			}
		}
	}

	/**
	 * The full address the request goes to: the resolved address and the query of all parameters
	 * (funid first when set). A request to the book server also says who asks: the client's
	 * common parameters (the device, the signed-in user's number, the app's version and channel),
	 * each unless the request sets it itself.
	 */
	public String getUrl() {
		String address = resolveAddress();
		StringBuilder sb = new StringBuilder(address);
		Map<String, String> all = new LinkedHashMap<String, String>(params);
		if (address.startsWith(origin(bookServerUrl()))) {
			putIfAbsent(all, "mac", AppConfig.mac);
			putIfAbsent(all, "imei", AppConfig.imei);
			putIfAbsent(all, "gg", AppConfig.getUserId());
			putIfAbsent(all, "versioncode", String.valueOf(AppConfig.versionCode));
			putIfAbsent(all, "channel", AppConfig.getChannel());
		}
		String query = buildQuery(all);
		if (query.length() > 0) {
			sb.append(address.indexOf('?') < 0 ? '?' : '&').append(query);
		}
		return sb.toString();
	}

	/** The protocol number ({@code funid}), 0 when the request has none. */
	public int getProtocolId() {
		return getIntParam(FUNID);
	}

	/** Adds (or replaces) a query parameter; a null value is sent empty. */
	public void addParam(String key, Object value) {
		params.put(key, value == null ? "" : String.valueOf(value));
	}

	/** A query parameter, or null when the request has none of that name. */
	public String getParam(String key) {
		return params.get(key);
	}

	/** A query parameter as a number, 0 when missing or not a number. */
	public int getIntParam(String key) {
		String value = params.get(key);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Adds a body parameter; a request with body parameters is sent as a POST. A JSONObject or
	 * JSONArray value is sent as JSON.
	 */
	public void addBodyParam(String key, Object value) {
		bodyParams.put(key, value);
	}

	/** Parses the reply with this parser instead of the one its protocol id selects. */
	public void setProtocolType(ProtocolType protocolType) {
		this.protocolType = protocolType;
	}

	/** The parse type set by {@link #setProtocolType}, or null when the id selects it. */
	public ProtocolType getProtocolType() {
		return protocolType;
	}

	public void setListener(RequestListener listener) {
		setListener(listener, false);
	}

	/** The flag, true at every caller, says nothing the code reads: it changes nothing here. */
	public void setListener(RequestListener listener, boolean flag) {
		this.listener = listener;
		this.responseListener = null;
	}

	public void setListener(ResponseListener listener) {
		this.responseListener = listener;
		this.listener = null;
	}

	/** A tag handed on with every control of this request's reply (see Connection.getTag()). */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * With the cache on, each good reply is saved; when the server cannot be reached the saved
	 * reply is delivered instead of a network error (for a ResponseListener it is delivered first,
	 * see {@link ResponseListener}).
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/** A silent request leaves no log line when it fails. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** False runs the request on the thread that sends it; by default a worker thread runs it. */
	public void setAsync(boolean async) {
		this.async = async;
	}

	boolean isAsync() {
		return async;
	}

	/** Hands the request to the {@link RequestManager}. */
	public void send() {
		RequestManager.getInstance().addRequest(this);
	}

	/** Stops the request: the connection is dropped and only the end call reaches the listener. */
	public void cancel() {
		canceled = true;
		RequestManager.getInstance().cancel(this);
	}

	/** True once canceled, or while the listener says it is. */
	public boolean isCanceled() {
		if (canceled) {
			return true;
		}
		if (listener != null) {
			return listener.isCanceled();
		}
		if (responseListener != null) {
			return responseListener.isCanceled();
		}
		return false;
	}

	/** The HTTP status of the reply (0 before a reply or when none came). */
	public int getStatusCode() {
		return statusCode;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/** What went wrong, or null. */
	public String getErrorMessage() {
		return errorMessage;
	}

	void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (!silent && errorMessage != null) {
			Log.w(TAG, getUrl() + ": " + errorMessage);
		}
	}

	void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	/**
	 * Called by the parser with each control of the reply (null when a record could not be
	 * built), on the worker thread.
	 */
	public void handleControl(Control control, String tag) {
		if (isCanceled()) {
			return;
		}
		if (listener != null) {
			listener.onResponse(this, control);
		} else if (responseListener != null) {
			responseListener.onResponse(this, fromCache, control);
		}
	}

	RequestListener getListener() {
		return listener;
	}

	ResponseListener getResponseListener() {
		return responseListener;
	}

	/** The address without the query: absolute as given, relative against the server setting. */
	String resolveAddress() {
		String address = url;
		if (address == null || address.length() == 0 || !hasHttpScheme(address)
				&& address.indexOf("://") > 0) {
			// No address, or a link of another scheme (local://...): the book server.
			return bookServerUrl();
		}
		if (hasHttpScheme(address)) {
			return address;
		}
		return relativeBase() + (address.startsWith("/") ? address : "/" + address);
	}

	/** What a relative address is resolved against: the book server's origin. */
	String relativeBase() {
		return origin(bookServerUrl());
	}

	/**
	 * The book server: the protocol host, which AppConfig.setServer points at its server setting
	 * (and the server's start data may name anew); AppConfig.serverUrl until then.
	 */
	static String bookServerUrl() {
		String host = NetSettings.localHost;
		if (host == null || host.length() == 0) {
			host = AppConfig.serverUrl;
		}
		if (host.indexOf("://") < 0) {
			host = "http://" + host;
		}
		return host;
	}

	static String origin(String base) {
		int scheme = base.indexOf("://");
		int slash = scheme < 0 ? -1 : base.indexOf('/', scheme + 3);
		return slash < 0 ? base : base.substring(0, slash);
	}

	private static boolean hasHttpScheme(String address) {
		String lower = address.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	private static void putIfAbsent(Map<String, String> map, String key, String value) {
		if (!map.containsKey(key)) {
			map.put(key, value == null ? "" : value);
		}
	}

	static String buildQuery(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=')
					.append(encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			// A stray '%' in a link: keep the text as written.
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
