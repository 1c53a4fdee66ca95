package com.jb.reader;

import android.content.Context;

import com.jb.path.PathUtil;
import com.norrobex.AppConfig;
import com.norrobex.util2.CryptoUtil;
import com.norrobex.util2.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Chapter files of online books: one file per chapter in the book's folder
 * (storage root + PathUtil.getCachePath() + bookId, the folder BookshelfSync.clearCache empties),
 * holding the chapter's whole server reply encrypted with AppConfig.cacheKey (read back by
 * ChapterController.readCachedChapter with CryptoUtil.decrypt and the same key).
 */
public class ChapterCache {

	private static final String SUFFIX = ".chp";

	/** The book's chapter folder, or null when there is no storage. */
	private static File bookDir(int bookId) {
		String root = StorageUtil.getSdRoot();
		if (root == null) {
			return null;
		}
		return new File(root + PathUtil.getCachePath() + bookId);
	}

	/**
	 * The path of the chapter's file (which may not exist yet), or null when chapters cannot be
	 * cached (no storage or no cache key).
	 */
	public static String getChapterPath(Context context, int bookId, int chapterId) {
		if (AppConfig.cacheKey == null) {
			return null;
		}
		File dir = bookDir(bookId);
		if (dir == null) {
			return null;
		}
		return new File(dir, chapterId + SUFFIX).getAbsolutePath();
	}

	/**
	 * Stores the chapter's reply encrypted; written to a temporary file first so a reader never
	 * sees half a chapter. Returns false when it could not be stored.
	 */
	public static boolean saveChapter(Context context, int bookId, int chapterId, byte[] data) {
		String path = getChapterPath(context, bookId, chapterId);
		if (path == null || data == null) {
			return false;
		}
		byte[] encrypted = CryptoUtil.encrypt(data, AppConfig.cacheKey);
		if (encrypted == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		File tmp = new File(path + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(encrypted);
			out.close();
			out = null;
			if (file.exists()) {
				file.delete();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already failed
				}
			}
		}
	}

	/** Deletes the chapter's file (a damaged or outdated copy). */
	public static void deleteChapter(Context context, int bookId, int chapterId) {
		String path = getChapterPath(context, bookId, chapterId);
		if (path != null) {
			new File(path).delete();
		}
	}
}
