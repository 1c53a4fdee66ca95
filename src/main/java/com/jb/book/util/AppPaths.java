package com.jb.book.util;

import com.norrobex.util2.StorageUtil;

import java.io.File;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * The app's own folder for book files: on external storage when it is mounted, else in the
 * application's files folder.
 */
public class AppPaths {

	/** Name of the app's folder on external storage. */
	public static final String ROOT_NAME = "norrobex";

	/** Absolute path of the app's folder, without a trailing separator. */
	public static String getRootDir() {
		String sd = StorageUtil.getSdRoot();
		if (sd != null) {
			return sd + File.separator + ROOT_NAME;
		}
		if (NorroBexApplicationLike.getAppContext() != null) {
			return NorroBexApplicationLike.getAppContext().getFilesDir().getAbsolutePath()
					+ File.separator + ROOT_NAME;
		}
		return ROOT_NAME;
	}
}
