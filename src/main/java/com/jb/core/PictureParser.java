package com.jb.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a chapter that is shown with pictures: its content is markup whose pictures are img tags
 * ("src") and backgrounds ("bgsrc").
 */
public class PictureParser {

	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SRC = Pattern.compile("\\b(bgsrc|src)\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Returns {List&lt;String&gt; pictures, String text, List&lt;String&gt; urls}: the picture
	 * addresses in the order they appear (img src), the chapter's text without its markup, and
	 * every address to fetch ahead (pictures and backgrounds).
	 */
	public static Object[] parse(Activity activity, String content, int bookId, int chapter) {
		List<String> pictures = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		String text = "";
		if (content != null) {
			Matcher img = IMG.matcher(content);
			while (img.find()) {
				Matcher src = SRC.matcher(img.group());
				while (src.find()) {
					if ("src".equalsIgnoreCase(src.group(1))) {
						pictures.add(src.group(2));
					}
				}
			}
			Matcher any = SRC.matcher(content);
			while (any.find()) {
				if (!urls.contains(any.group(2))) {
					urls.add(any.group(2));
				}
			}
			text = TAG.matcher(content.replaceAll("(?i)<br\\s*/?>|</p>", "\n")).replaceAll("").trim();
		}
		return new Object[] { pictures, text, urls };
	}
}
