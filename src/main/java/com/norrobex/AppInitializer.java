package com.norrobex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Sets up at process start what the rest of the code reads from {@link AppConfig}: device and
 * version values, the cache folders and the saved user state and settings.
 */
public class AppInitializer {

	private static final AppInitializer instance = new AppInitializer();

	/** The application the values were taken from; a new application sets them up again. */
	private Context appContext;

	public static AppInitializer getInstance() {
		return instance;
	}

	/** Runs once per application; later calls return at once. Safe from any thread. */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app == appContext) {
			return;
		}
		appContext = app;

		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		AppConfig.density = dm.density;
		AppConfig.defaultFontSize = (int) (16 * dm.scaledDensity + 0.5f);

		PackageManager pm = app.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
			AppConfig.versionName = info.versionName == null ? "" : info.versionName;
			AppConfig.versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AppConfig.versionName = "";
			AppConfig.versionCode = 0;
		}
		AppConfig.productName = String.valueOf(app.getApplicationInfo().loadLabel(pm));
		AppConfig.vps = AppConfig.versionCode + "_" + Build.VERSION.SDK_INT + "_" + dm.widthPixels + "x" + dm.heightPixels;

		AppConfig.imageCachePath = makeDir(new File(app.getCacheDir(), "images"));
		AppConfig.bookPath = makeDir(new File(app.getFilesDir(), "books"));

		readDeviceIds(app);

		com.norrobex.protocol.control.message.AppConfig.initPrefs(app);
		AppConfig.load(app);
	}

	private static String makeDir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Ids the servers are told about; one the app may not read stays empty. */
	private static void readDeviceIds(Context app) {
		String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		AppConfig.imei = androidId == null ? "" : androidId;
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String operator = tm.getSimOperator();
			AppConfig.netOperator = operator == null ? "" : operator;
			try {
				String subscriber = tm.getSubscriberId();
				AppConfig.imsi = subscriber == null ? "" : subscriber;
			} catch (RuntimeException e) {
				AppConfig.imsi = "";
			}
		}
		try {
			WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
			AppConfig.mac = mac == null ? "" : mac;
		} catch (RuntimeException e) {
			AppConfig.mac = "";
		}
	}
}
