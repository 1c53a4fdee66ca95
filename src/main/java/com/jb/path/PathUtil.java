package com.jb.path;

import com.jb.book.util.AppPaths;

/**
 * Paths below the external storage root.
 */
public class PathUtil {

	/**
	 * The folder of cached chapters, relative to the external storage root, with a leading and a
	 * trailing separator: root + getCachePath() + bookId is the folder of one book's chapters.
	 */
	public static String getCachePath() {
		return "/" + AppPaths.ROOT_NAME + "/chapters/";
	}
}
