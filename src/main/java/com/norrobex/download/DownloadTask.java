package com.norrobex.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norrobex.util2.FileNameResolver;
import com.norrobex.util2.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jb.activity.mbook.R;

/**
 * One file fetched over HttpURLConnection on its own thread into a file named after its url. The
 * part read so far is kept in "<file>.part", so a resumed task asks only for the rest (a Range
 * request). Progress, completion and failure go to the listener and the watcher on the task's
 * Handler thread (one listener, one watcher). Tasks are kept and started by DownloadTaskRegistry, keyed by url.
 */
public class DownloadTask implements Downloader {
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_COMPLETE = 3;
	public static final int STATE_FAILED = 4;

	/** Error reasons besides HTTP statuses. */
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_STORAGE = -2;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	protected final Context context;
	private final Handler handler;
	private final String url;
	private final String title;
	private final File file;
	/** The owner's listener (the top-level DownloadListener, not the watcher type Downloader.DownloadListener). */
	private com.norrobex.download.DownloadListener listener = null;
	private volatile Downloader.DownloadListener watcher = null;
	private volatile int state = STATE_WAITING;
	private volatile boolean stopRequested = false;
	private volatile long totalSize = 0;
	private volatile long downloadedSize = 0;

	/**
	 * A download into the app's download folder on external storage; a finished ".apk" is handed
	 * to the installer. The title names the file in the toasts posted through handler.
	 */
	public DownloadTask(Context context, Handler handler, String url, String title) {
		this(context, handler, url, title, new File(downloadDir("Download"),
				FileNameResolver.getInstance().getFileName(url) + extensionOf(url)));
	}

	protected DownloadTask(Context context, Handler handler, String url, String title, File file) {
		this.context = context;
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.url = url;
		this.title = title != null ? title : "";
		this.file = file;
	}

	/** The folder of that name under the app's folder on external storage (the cache dir if none). */
	protected static File downloadDir(String name) {
		String root = StorageUtil.getSdRoot();
		if (root == null)
			root = System.getProperty("java.io.tmpdir");
		return new File(root + "/NorroBex/" + name);
	}

	/** ".apk" for "http://h/app.apk?x=1"; "" when the url's last segment has no extension. */
	private static String extensionOf(String url) {
		String path = url == null ? "" : url;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		path = path.substring(path.lastIndexOf('/') + 1);
		int dot = path.lastIndexOf('.');
		return dot > 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
	}

	public void setListener(com.norrobex.download.DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void addListener(Downloader.DownloadListener watcher) {
		this.watcher = watcher;
	}

	/** The registry's key of this task: its url. */
	public String getKey() {
		return url;
	}

	public String getUrl() {
		return url;
	}

	/** One of STATE_WAITING, STATE_RUNNING, STATE_STOPPED, STATE_COMPLETE, STATE_FAILED. */
	public int getState() {
		return state;
	}

	/** Bytes of the whole file; 0 while unknown. */
	public long getTotalSize() {
		return totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	/**
	 * Starts the transfer unless it is running; a complete file is offered again as at its end
	 * (onFinished), and one whose copy is gone is fetched again.
	 */
	synchronized void start() {
		if (state == STATE_RUNNING)
			return;
		if (state == STATE_COMPLETE && file.exists()) {
			onFinished();
			return;
		}
		state = STATE_RUNNING;
		stopRequested = false;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				transfer();
			}
		}, "download");
		t.setDaemon(true);
		t.start();
	}

	/** Stops the transfer at the next block. */
	void stop() {
		stopRequested = true;
	}

	private boolean isStopped() {
		com.norrobex.download.DownloadListener l = listener;
		return stopRequested || (l != null && l.isCanceled());
	}

	private void transfer() {
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				fail(ERROR_STORAGE, new IOException("cannot create " + dir));
				return;
			}
			long have = part.exists() ? part.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_PARTIAL) {
				totalSize = have + Math.max(0, conn.getContentLength());
			} else if (status == HttpURLConnection.HTTP_OK) {
				// The server sends the whole file: start over.
				have = 0;
				totalSize = Math.max(0, conn.getContentLength());
			} else {
				fail(status, new IOException("HTTP " + status + " " + url));
				return;
			}
			downloadedSize = have;
			in = conn.getInputStream();
			out = new FileOutputStream(part, have > 0);
			byte[] buf = new byte[8192];
			int n;
			int lastPercent = -1;
			while ((n = in.read(buf)) > 0) {
				if (isStopped()) {
					state = STATE_STOPPED;
					post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onDownloadCancelled(DownloadTask.this);
						}
					});
					return;
				}
				out.write(buf, 0, n);
				downloadedSize += n;
				int percent = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
				if (percent != lastPercent && percent < 100) {
					lastPercent = percent;
					progress(percent);
				}
			}
			out.close();
			out = null;
			if (totalSize == 0)
				totalSize = downloadedSize;
			if ((file.exists() && !file.delete()) || !part.renameTo(file)) {
				fail(ERROR_STORAGE, new IOException("cannot write " + file));
				return;
			}
			state = STATE_COMPLETE;
			progress(100);
			post(new Runnable() {
				@Override
				public void run() {
					onFinished();
					if (listener != null)
						listener.onDownloadComplete(DownloadTask.this);
					Downloader.DownloadListener w = watcher;
					if (w != null)
						w.onComplete(DownloadTask.this);
				}
			});
		} catch (IOException e) {
			fail(ERROR_NETWORK, e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Runs on the Handler thread when the file is complete, before the listeners: a finished
	 * ".apk" opens the installer, and a titled task says it is done.
	 */
	protected void onFinished() {
		if (context == null)
			return;
		if (title.length() > 0)
			Toast.makeText(context, title + context.getString(R.string.download_task_complete),
					Toast.LENGTH_SHORT).show();
		if (file.getName().endsWith(".apk")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private void progress(final int percent) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onDownloadProgress(DownloadTask.this, percent);
				Downloader.DownloadListener w = watcher;
				if (w != null)
					w.onProgress(DownloadTask.this, percent);
			}
		});
	}

	private void fail(final int reason, final Exception e) {
		state = STATE_FAILED;
		post(new Runnable() {
			@Override
			public void run() {
				if (context != null && title.length() > 0)
					Toast.makeText(context, title + context.getString(R.string.download_task_failed),
							Toast.LENGTH_SHORT).show();
				if (listener != null)
					listener.onDownloadError(DownloadTask.this, reason, e);
				Downloader.DownloadListener w = watcher;
				if (w != null)
					w.onError(DownloadTask.this, reason, e);
			}
		});
	}

	private void post(Runnable r) {
		handler.post(r);
	}
}
