package com.norrobex.download;

import android.os.Environment;

import com.norrobex.protocol.data.AdInfo;
import com.norrobex.util2.FileNameResolver;

import java.io.File;

/**
 * The download of one font file of a typeface list entry (its url or reUrl) into
 * "NorroBex/Typeface/" on external storage, named as TypefaceManager.readTypefaceFile looks for
 * it. No toasts: TypefaceManager shows the progress.
 */
public class TypefaceDownloadTask extends DownloadTask {
	private final AdInfo item;

	public TypefaceDownloadTask(AdInfo item, String url) {
		super(null, null, url, null, new File(Environment.getExternalStorageDirectory() + "/NorroBex/Typeface/"
				+ FileNameResolver.getInstance().getFileName(url)));
		this.item = item;
	}

	/** The typeface list entry the file belongs to. */
	public AdInfo getItem() {
		return item;
	}
}
