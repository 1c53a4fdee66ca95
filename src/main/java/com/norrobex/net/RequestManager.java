package com.norrobex.net;

import android.content.Context;

import com.norrobex.protocol.ProtocolParser;
import com.norrobex.protocol.ProtocolType;

import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * Sends requests over HTTP on a few worker threads and hands each reply to the parser, which
 * delivers the controls to the request's listener on that worker thread.
 *
 * Outcome of one request, as the listener sees it: status 200 → the parsed controls; another
 * status, or a reply the parser cannot read → the server-failure call (the status in
 * {@link ProtocolRequest#getStatusCode()}); no connection → the network-failure call; then the
 * end call, always last. A canceled request gets only the end call.
 */
public class RequestManager {

	private static final int THREADS = 4;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CACHE_DIR = "protocol_cache";

	private static RequestManager instance;

	private final ExecutorService workers;
	/** The open connection of each running request that has one. */
	private final Map<ProtocolRequest, HttpURLConnection> connections =
			new java.util.IdentityHashMap<ProtocolRequest, HttpURLConnection>();

	private RequestManager() {
		final AtomicInteger count = new AtomicInteger();
		workers = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "request-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/** The application context (null before the application is up). */
	public Context getContext() {
		return NorroBexApplicationLike.getAppContext();
	}

	/** The network type now, as {@link NetUtil#getNetworkType}: -1 when offline. */
	public int getNetState() {
		return NetUtil.getNetworkType(getContext());
	}

	/**
	 * Sends the request: on a worker thread, or on this thread when the request is not async.
	 */
	public void addRequest(final ProtocolRequest request) {
		if (request == null) {
			return;
		}
		if (!request.isAsync()) {
			run(request);
			return;
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				RequestManager.this.run(request);
			}
		});
	}

	/** Drops the connection of a canceled request. */
	void cancel(ProtocolRequest request) {
		HttpURLConnection conn;
		synchronized (connections) {
			conn = connections.remove(request);
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	private void run(ProtocolRequest request) {
		try {
			execute(request);
		} finally {
			synchronized (connections) {
				connections.remove(request);
			}
		}
	}

	private void execute(ProtocolRequest request) {
		HttpRequest.Callback callback = request instanceof HttpRequest
				? ((HttpRequest) request).getCallback() : null;
		if (callback != null) {
			executeRaw((HttpRequest) request, callback);
			return;
		}
		Outcome outcome = Outcome.END;
		try {
			outcome = exchange(request);
		} finally {
			finish(request, outcome);
		}
	}

	/** Sends the request and parses the reply; says which call, besides the end, is due. */
	private Outcome exchange(ProtocolRequest request) {
		File cacheFile = request.isCacheEnabled() ? cacheFile(request) : null;
		boolean delivered = false;
		if (request.getResponseListener() != null && cacheFile != null && cacheFile.exists()) {
			delivered = deliverCached(request, cacheFile);
		}
		if (request.isCanceled()) {
			return Outcome.END;
		}
		byte[] body;
		HttpURLConnection conn = null;
		try {
			conn = open(request);
			int status = conn.getResponseCode();
			request.setStatusCode(status);
			if (status != HttpURLConnection.HTTP_OK) {
				request.setErrorMessage("HTTP " + status);
				return Outcome.SERVER_FAILURE;
			}
			body = readAll(conn.getInputStream());
		} catch (IOException e) {
			request.setErrorMessage(e.toString());
			if (delivered || cacheFile != null && cacheFile.exists()
					&& deliverCached(request, cacheFile)) {
				// The saved reply stands in for the one that could not be fetched.
				return Outcome.END;
			}
			return Outcome.NETWORK_FAILURE;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (delivered && !request.getResponseListener().isContentDifferent(
				cacheFile.getParent() + File.separator, cacheFile.getName(), body)) {
			return Outcome.END;
		}
		try {
			parse(request, body, false);
		} catch (Exception e) {
			// A reply the parser could not read (a short or garbled body).
			request.setErrorMessage(e.toString());
			return Outcome.SERVER_FAILURE;
		}
		if (cacheFile != null) {
			save(cacheFile, body);
		}
		return Outcome.END;
	}

	/** An HttpRequest with a Callback: the raw reply is handed over, whatever its status. */
	private void executeRaw(HttpRequest request, HttpRequest.Callback callback) {
		if (request.isCanceled()) {
			callback.onRequestCancelled(request);
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(request);
			int status = conn.getResponseCode();
			request.setStatusCode(status);
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = in == null ? new byte[0] : readAll(in);
			if (request.isCanceled()) {
				callback.onRequestCancelled(request);
			} else {
				callback.onResponse(request, toHttpResponse(status, conn, body));
			}
		} catch (IOException e) {
			if (request.isCanceled()) {
				callback.onRequestCancelled(request);
			} else {
				request.setErrorMessage(e.toString());
				callback.onRequestFailed(request);
			}
		} catch (RuntimeException e) {
			// A request that could not be made, e.g. a malformed address.
			request.setErrorMessage(e.toString());
			callback.onRequestError(request);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private enum Outcome {
		END, NETWORK_FAILURE, SERVER_FAILURE
	}

	private static void finish(ProtocolRequest request, Outcome outcome) {
		RequestListener l = request.getListener();
		ResponseListener rl = request.getResponseListener();
		if (request.isCanceled()) {
			outcome = Outcome.END;
		}
		if (outcome == Outcome.NETWORK_FAILURE) {
			if (l != null) {
				l.onNetworkError(request);
			} else if (rl != null) {
				rl.onNetworkFail(request);
			}
		} else if (outcome == Outcome.SERVER_FAILURE) {
			if (l != null) {
				l.onError(request);
			} else if (rl != null) {
				rl.onError(request);
			}
		}
		if (l != null) {
			l.onFinish(request);
		} else if (rl != null) {
			rl.onFinish(request);
		}
	}

	private HttpURLConnection open(ProtocolRequest request) throws IOException {
		String url = request.getUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		synchronized (connections) {
			connections.put(request, conn);
		}
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		String contentType = null;
		HttpRequest.HttpMethod method = null;
		if (request instanceof HttpRequest) {
			HttpRequest http = (HttpRequest) request;
			for (Map.Entry<String, String> h : http.getHeaders().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue() == null ? "" : h.getValue());
			}
			contentType = http.getContentType();
			method = http.getMethod();
		}
		boolean post = method == HttpRequest.HttpMethod.POST
				|| method == null && !request.bodyParams.isEmpty();
		if (!post) {
			conn.setRequestMethod("GET");
			return conn;
		}
		conn.setRequestMethod("POST");
		byte[] body;
		if (contentType != null && contentType.toLowerCase().contains("json")) {
			body = jsonBody(request.bodyParams).getBytes("UTF-8");
		} else {
			contentType = "application/x-www-form-urlencoded; charset=utf-8";
			body = ProtocolRequest.buildQuery(request.bodyParams).getBytes("UTF-8");
		}
		conn.setRequestProperty("Content-Type", contentType);
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return conn;
	}

	private static String jsonBody(Map<String, Object> bodyParams) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : bodyParams.entrySet()) {
				Object v = e.getValue();
				json.put(e.getKey(), v instanceof JSONObject || v instanceof JSONArray
						|| v instanceof Number || v instanceof Boolean ? v
						: v == null ? "" : String.valueOf(v));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	/** Parses a reply body: by the request's parse type when one is set, else by its id. */
	private static void parse(ProtocolRequest request, byte[] body, boolean fromCache)
			throws Exception {
		Connection conn = new Connection(new DataInputStream(new ByteArrayInputStream(body)),
				fromCache);
		conn.setUrl(request.getUrl());
		conn.setTag(request.getTag());
		request.setFromCache(fromCache);
		try {
			ProtocolType type = request.getProtocolType();
			if (type != null) {
				ProtocolParser.dispatchParser(conn, request, type);
			} else {
				ProtocolParser.parse(conn, request);
			}
		} finally {
			request.setFromCache(false);
		}
	}

	private static boolean deliverCached(ProtocolRequest request, File cacheFile) {
		try {
			parse(request, readAll(new FileInputStream(cacheFile)), true);
			return true;
		} catch (Exception e) {
			// An unreadable copy is dropped; the fresh reply will replace it.
			cacheFile.delete();
			return false;
		}
	}

	private File cacheFile(ProtocolRequest request) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		String key = request.getUrl() + "\n" + ProtocolRequest.buildQuery(request.bodyParams);
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	private static void save(File file, byte[] body) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			tmp.delete();
		}
	}

	private static BasicHttpResponse toHttpResponse(int status, HttpURLConnection conn,
			byte[] body) throws IOException {
		String reason = conn.getResponseMessage();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
				reason == null ? "" : reason);
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(body));
		entity.setContentLength(body.length);
		String type = conn.getContentType();
		if (type != null) {
			entity.setContentType(type);
		}
		response.setEntity(entity);
		return response;
	}

	/** The whole stream, read to its end; the stream is closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
