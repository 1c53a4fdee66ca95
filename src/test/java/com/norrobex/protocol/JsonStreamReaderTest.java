package com.norrobex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonStreamReaderTest {

	private static DataInputStream stream(String text, int... tail) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(text.getBytes("UTF-8"));
		for (int b : tail) {
			out.write(b);
		}
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void readsUtf8RecordUpToZeroByteAndLeavesTheRest() throws Exception {
		DataInputStream in = stream("{\"bookname\":\"书名\",\"id\":7}", 0, 42);
		JSONObject json = JsonStreamReader.readJson(in);
		assertEquals("书名", json.getString("bookname"));
		assertEquals(7, json.getInt("id"));
		assertEquals(42, in.read());
	}

	@Test
	public void brokenJsonGivesNull() throws Exception {
		assertNull(JsonStreamReader.readJson(stream("{\"id\":", 0)));
	}
}
