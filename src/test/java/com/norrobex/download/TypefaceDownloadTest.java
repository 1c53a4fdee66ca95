package com.norrobex.download;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norrobex.StandInRule;
import com.norrobex.protocol.data.AdInfo;
import com.norrobex.typeface.TypefaceManager;
import com.norrobex.util2.FileNameResolver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Choosing a typeface of the server's list (4497) downloads its title and body font files through
 * TypefaceDownloadTask into the folder TypefaceManager reads them from, and tells the listener
 * once both are there.
 */
@RunWith(RobolectricTestRunner.class)
public class TypefaceDownloadTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void chosenTypefaceLandsAsFiles() throws Exception {
		TypefaceManager manager = TypefaceManager.getInstance();
		manager.init(RuntimeEnvironment.getApplication());
		manager.requestTypefaceList();
		waitFor(() -> manager.getTypefaceList() != null && !manager.getTypefaceList().isEmpty());
		AdInfo item = manager.getTypefaceList().get(0);

		final AtomicBoolean updated = new AtomicBoolean(false);
		TypefaceManager.TypefaceListener listener = new TypefaceManager.TypefaceListener() {
			@Override
			public void onLoading() {
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onUpdated() {
				updated.set(true);
			}

			@Override
			public void onError(Exception e, int position) {
				throw new AssertionError("download failed: " + position, e);
			}
		};
		// Held weakly by the manager; this local keeps it for the test.
		manager.setListener(listener);
		manager.selectTypeface(item, listener);
		waitFor(updated::get);
		assertTrue(updated.get());

		byte[] served = Files.readAllBytes(new File(
				"stubs/server/jb/activity/mbook/server/fonts/DejaVuSansMono-Oblique.ttf").toPath());
		File dir = new File(Environment.getExternalStorageDirectory(), "NorroBex/Typeface");
		for (String url : new String[] { item.url, item.reUrl }) {
			File file = new File(dir, FileNameResolver.getInstance().getFileName(url));
			assertArrayEquals(served, Files.readAllBytes(file.toPath()));
			assertEquals(DownloadTask.STATE_COMPLETE, DownloadTaskRegistry.getInstance().getTask(url).getState());
		}
	}
}
