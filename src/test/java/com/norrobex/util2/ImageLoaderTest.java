package com.norrobex.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.norrobex.AppConfig;
import com.norrobex.Host;
import com.norrobex.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * A picture is fetched once from the server into the image cache dir; later requests are served
 * from memory and, after the memory cache is emptied, from the saved file, with the server down.
 * Native graphics decodes it on the loader's worker thread, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public final StandInRule standIn = new StandInRule();
	private String savedCachePath;

	@Before
	public void startServer() throws Exception {
		Host.prepare();
		savedCachePath = AppConfig.imageCachePath;
		AppConfig.imageCachePath = folder.newFolder("images").getPath();
		ImageLoader.getInstance().clear();
	}

	@After
	public void stopServer() {
		AppConfig.imageCachePath = savedCachePath;
		ImageLoader.getInstance().clear();
	}

	@Test
	public void aFetchedPictureIsServedFromMemoryThenFromDiskWithTheServerDown() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		String dir = AppConfig.imageCachePath;
		String url = standIn.server.baseUrl() + "/img/cover/1001.png";

		// First request: not cached, so it is fetched and handed over on the main thread.
		Recorder first = new Recorder();
		assertNull(loader.loadBitmap(dir, url, first));
		Bitmap fetched = first.await();
		assertNotNull("the picture was not fetched", fetched);
		assertEquals(90, fetched.getWidth());
		assertEquals(120, fetched.getHeight());
		assertEquals("[" + url + "]", first.urls.toString());
		// Saved under the name ImagePaths looks for.
		assertTrue(new File(dir, FileNameResolver.getInstance().getFileName(url)).isFile());
		assertTrue(loader.isFileCached(dir, url));

		standIn.server.stop();

		// Second request: from memory, at once, without the listener.
		assertSame(fetched, loader.getCachedBitmap(url));
		Recorder second = new Recorder();
		assertSame(fetched, loader.loadBitmap(dir, url, second));
		idleMain();
		assertTrue(second.urls.isEmpty());

		// Memory emptied: read back from the saved file, the server being down.
		loader.clear();
		assertNull(loader.getCachedBitmap(url));
		Recorder third = new Recorder();
		assertNull(loader.loadBitmap(dir, url, third));
		Bitmap fromDisk = third.await();
		assertNotNull("the saved picture was not read back", fromDisk);
		assertEquals(90, fromDisk.getWidth());
		assertNotNull(loader.getCachedBitmap(url));

		// A picture never fetched cannot be had now: the listener hears of it with null.
		Recorder missing = new Recorder();
		String other = url.replace("1001", "1002");
		assertNull(loader.loadBitmap(dir, other, missing));
		assertNull(missing.await());
		assertEquals("[" + other + "]", missing.urls.toString());
	}

	private static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps what reaches the listener; await runs the main looper until it has been called. */
	private static class Recorder implements ImageLoader.ImageLoadListener {
		final List<String> urls = new ArrayList<String>();
		Bitmap bitmap;

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, String url) {
			assertSame("called off the main thread", Looper.getMainLooper().getThread(), Thread.currentThread());
			this.bitmap = bitmap;
			urls.add(url);
		}

		Bitmap await() throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			while (urls.isEmpty() && System.currentTimeMillis() < end) {
				idleMain();
				Thread.sleep(20);
			}
			assertEquals("the listener was not called once", 1, urls.size());
			return bitmap;
		}
	}
}
