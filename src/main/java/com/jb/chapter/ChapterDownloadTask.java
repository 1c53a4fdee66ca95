package com.jb.chapter;

import android.content.Context;

import com.jb.reader.ChapterCache;
import com.norrobex.AppConfig;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.dataControl.BookContentResponse;
import com.norrobex.util2.ImageLoader;

import org.apache.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.R;

/**
 * Fetches one chapter of a book (request 4009) on the calling thread and stores the whole reply
 * through ChapterCache, the same bytes the reader keeps when it reads the chapter online, so
 * either one reads it back. Run by ChapterDownloadManager's worker, one chapter at a time.
 */
public class ChapterDownloadTask implements HttpRequest.Callback {
	/** The content record of a 4009 reply. */
	private static final int CONTENT_TYPE = 20007;

	private final int bookId;
	private final int chapterId;
	private boolean success = false;
	private boolean newlyDownloaded = false;
	private boolean skipped = false;
	private int errorResId = 0;
	private byte[] reply = null;

	public ChapterDownloadTask(int bookId, int chapterId) {
		this.bookId = bookId;
		this.chapterId = chapterId;
	}

	/**
	 * A chapter already in the cache is a success that is not new. A reply with no content record
	 * (a fee list for a chapter not bought) or one the server marks not to keep
	 * (isdown_content other than 1) is skipped. No reply, or one that cannot be stored, is a
	 * failure with the message in getErrorResId.
	 */
	public void download() {
		Context context = RequestManager.getInstance().getContext();
		String path = ChapterCache.getChapterPath(context, bookId, chapterId);
		if (path != null && new File(path).exists()) {
			success = true;
			return;
		}

		ProtocolRequest address = new ProtocolRequest(4009);
		address.addParam("bookid", bookId);
		address.addParam("p", chapterId);
		address.addParam("isuser", 0);
		HttpRequest request = new HttpRequest(address.getUrl());
		request.setAsync(false);
		request.setListener(this);
		request.send();

		if (reply == null) {
			if (errorResId == 0)
				errorResId = R.string.net_state_no_well;
			return;
		}
		String content = readContent(reply);
		if (content == null) {
			skipped = true;
			return;
		}
		if (!ChapterCache.saveChapter(context, bookId, chapterId, reply)) {
			errorResId = R.string.chapter_download_save_fail;
			return;
		}
		downloadImages(content, "src");
		downloadImages(content, "bgsrc");
		success = true;
		newlyDownloaded = true;
	}

	/**
	 * The chapter text of a reply whose first record is content and whose header has
	 * isdown_content 1; null otherwise. Layout: UTF "jiubang", UTF "norrobex", int n, n x (UTF key,
	 * UTF value), int count, then records of int type, int length, payload.
	 */
	private static String readContent(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (!"jiubang".equals(in.readUTF()) || !"norrobex".equals(in.readUTF()))
				return null;
			int keep = 0;
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				String key = in.readUTF();
				String value = in.readUTF();
				if ("isdown_content".equals(key)) {
					try {
						keep = Integer.parseInt(value.trim());
					} catch (NumberFormatException e) {
						keep = 0;
					}
				}
			}
			if (keep != 1)
				return null;
			int count = in.readInt();
			if (count < 1 || in.readInt() != CONTENT_TYPE)
				return null;
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			String content = new BookContentResponse(payload).getContent();
			return content != null ? content : "";
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	/** True when this run fetched the chapter, false when it was already cached. */
	public boolean isNewlyDownloaded() {
		return newlyDownloaded;
	}

	public boolean isSkipped() {
		return skipped;
	}

	/** The message of a failure, 0 when there is none. */
	public int getErrorResId() {
		return errorResId;
	}

	/**
	 * Fetches into the image cache every image the chapter's html names with the attribute, e.g.
	 * attr "src" and {@code <img src="http://h/a.png">} fetches http://h/a.png.
	 */
	public static void downloadImages(String content, String attr) {
		if (content == null || attr == null || content.indexOf(attr) < 0)
			return;
		Matcher m = Pattern.compile("\\b" + Pattern.quote(attr) + "\\s*=\\s*[\"']([^\"']+)[\"']")
				.matcher(content);
		while (m.find()) {
			String url = m.group(1).trim();
			if (url.length() > 0 && !ImageLoader.getInstance().isFileCached(AppConfig.imageCachePath, url))
				ImageLoader.getInstance().download(AppConfig.imageCachePath, url, null);
		}
	}

	@Override
	public void onRequestFailed(HttpRequest request) {
		errorResId = R.string.net_state_no_well;
	}

	@Override
	public void onRequestError(HttpRequest request) {
		errorResId = R.string.get_bookinfo_fail;
	}

	@Override
	public void onResponse(HttpRequest request, HttpResponse response) {
		if (response.getStatusLine().getStatusCode() != 200) {
			errorResId = R.string.get_bookinfo_fail;
			return;
		}
		try {
			reply = RequestManager.readAll(response.getEntity().getContent());
		} catch (Exception e) {
			errorResId = R.string.net_state_no_well;
		}
	}

	@Override
	public void onRequestCancelled(HttpRequest request) {
		errorResId = R.string.net_state_no_well;
	}
}
