package com.norrobex.download;

import android.content.Context;
import android.os.Handler;

import com.norrobex.util2.FileNameResolver;

import java.io.File;

/**
 * The download of a recommended app's package into the app folder ("NorroBex/App"); the finished
 * package opens the installer (DownloadTask.onFinished).
 */
public class AppDownloadTask extends DownloadTask {
	public AppDownloadTask(Context context, Handler handler, String url, String title) {
		super(context, handler, url, title, new File(downloadDir("App"),
				FileNameResolver.getInstance().getFileName(url) + ".apk"));
	}
}
