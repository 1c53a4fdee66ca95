package jb.activity.mbook.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer). Writes book-server replies in the byte layout the app's ProtocolParser reads (DataOutputStream:
 * big-endian ints, writeUTF strings). The generic reply is
 * UTF "jiubang", UTF "norrobex", int n, n x (UTF key, UTF value), int count,
 * count x (int type, int len, payload). Records 20001..29998 carry UTF-8 JSON (the app's
 * DataDecoder passes bytes through); 30001..39998 are written field by field as their class reads
 * them.
 */
final class Wire {

	/** A generic header-and-records reply being built. */
	static final class Reply {
		private final Map<String, String> header = new LinkedHashMap<String, String>();
		private final List<Integer> types = new ArrayList<Integer>();
		private final List<byte[]> payloads = new ArrayList<byte[]>();

		Reply header(String key, String value) {
			header.put(key, value);
			return this;
		}

		/** A 2xxxx record whose payload is the JSON text. */
		Reply json(int type, JSONObject json) {
			types.add(type);
			payloads.add(json.toString().getBytes(StandardCharsets.UTF_8));
			return this;
		}

		/** 30001: int duration, int offsetX, int offsetY, UTF text. */
		Reply toast(int duration, int offsetX, int offsetY, String text) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(duration);
			out.writeInt(offsetX);
			out.writeInt(offsetY);
			out.writeUTF(text);
			out.flush();
			types.add(30001);
			payloads.add(bytes.toByteArray());
			return this;
		}

		/**
		 * 30003 (CommonPage): int 0, UTF title, int page 0, long background -1, UTF header text,
		 * UTF header image, int header height, int items, items as UTF JSON: one text element.
		 */
		Reply page(String title, String text) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writePage(out, title, text);
			out.flush();
			types.add(30003);
			payloads.add(bytes.toByteArray());
			return this;
		}

		/**
		 * 30002 (PopupPage): the CommonPage fields, then UTF left text, left action, right text,
		 * right action, int style.
		 */
		Reply popup(String title, String text, String leftText, String leftAction, String rightText,
				String rightAction, int style) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writePage(out, title, text);
			out.writeUTF(leftText);
			out.writeUTF(leftAction);
			out.writeUTF(rightText);
			out.writeUTF(rightAction);
			out.writeInt(style);
			out.flush();
			types.add(30002);
			payloads.add(bytes.toByteArray());
			return this;
		}

		private static void writePage(DataOutputStream out, String title, String text) throws IOException {
			out.writeInt(0);
			out.writeUTF(title);
			out.writeInt(0);
			out.writeLong(-1L);
			out.writeUTF("");
			out.writeUTF("");
			out.writeInt(0);
			out.writeInt(1);
			JSONObject item = new JSONObject();
			try {
				item.put("type", 10001);
				item.put("value", text);
				item.put("align", 1);
				item.put("color", -1);
				item.put("fontsize", -1);
				item.put("isbold", 0);
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
			out.writeUTF(item.toString());
		}

		byte[] toBytes() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF("jiubang");
			out.writeUTF("norrobex");
			out.writeInt(header.size());
			for (Map.Entry<String, String> e : header.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeUTF(e.getValue());
			}
			out.writeInt(types.size());
			for (int i = 0; i < types.size(); i++) {
				byte[] payload = payloads.get(i);
				out.writeInt(types.get(i));
				out.writeInt(payload.length);
				out.write(payload);
			}
			out.flush();
			return bytes.toByteArray();
		}
	}

	/** Version check (funid 11): int size of the rest, int code, UTF title, UTF description. */
	static byte[] versionResult(int code, String title, String description) throws IOException {
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(rest);
		out.writeInt(code);
		out.writeUTF(title);
		out.writeUTF(description);
		out.flush();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream all = new DataOutputStream(bytes);
		all.writeInt(rest.size());
		rest.writeTo(all);
		all.flush();
		return bytes.toByteArray();
	}

	private Wire() {
	}
}
