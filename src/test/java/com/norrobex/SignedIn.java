package com.norrobex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/** For the tests: a user registered on the stand-in server and signed in on this device. */
public final class SignedIn {
	/**
	 * The account server registers the user, the book server learns that this device's user (by its
	 * mac and imei) is that account (4479), and the app keeps the user's number, which is returned.
	 */
	public static String register(String baseUrl, String user, String password) throws Exception {
		JSONObject reg = new JSONObject(get(baseUrl + "/JsonApi/Reg.aspx?FT_USER_NUM=" + user + "&FT_USER_PASS=" + password));
		String gg = reg.getJSONObject("ggInfo").getString("ID");
		get(baseUrl + "/?funid=4479&gg=" + gg + "&mac=" + enc(AppConfig.mac) + "&imei=" + enc(AppConfig.imei));
		AppConfig.setGgNum(gg);
		return gg;
	}

	/** The body of a GET of the url, as UTF-8 text. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
