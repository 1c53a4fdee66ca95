package com.jb.framework.config;

/**
 * Switches fixed at build time. Both are off in a release build.
 */
public class BuildFlags {
	/** Opening a shelf book first deletes its cached chapters. */
	public static boolean clearCacheOnOpen = false;
	/** The test book (id 224275) is always fetched and shown as pictures. */
	public static boolean testBookEnabled = false;
}
