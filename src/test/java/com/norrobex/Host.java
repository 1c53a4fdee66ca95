package com.norrobex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** For the start and the tests: what the device and the system give the app before it runs. */
public final class Host {

	/**
	 * Native graphics sets up its JNI constants at the first picture decoded; done first on a worker
	 * thread (the image loader's), that aborts or hangs the JVM. So one picture is decoded here, on
	 * the main thread, from bytes, a stream and a file, as the app's loaders decode them. The device
	 * is on wifi, as a phone at home is (the image loader may fetch only over wifi).
	 */
	public static void prepare() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
		File file = File.createTempFile("host", ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		BitmapFactory.decodeFile(file.getPath());
		file.delete();

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
