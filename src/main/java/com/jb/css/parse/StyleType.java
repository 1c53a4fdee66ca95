package com.jb.css.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A stylesheet of the reader: its modify time, its source json and the paragraph, text and box
 * styles CssJsonParser reads from it ("csscontent" entries by their "type").
 */
public class StyleType {
	/** Entry types of "csscontent". */
	public static final int PARAGRAPH = 1;
	public static final int TEXT = 2;
	public static final int BOX = 3;

	public final String modifyTime;
	public final String json;
	public final List<ParagraphStyle> paragraphStyles = new ArrayList<ParagraphStyle>();
	public final List<TextStyle> textStyles = new ArrayList<TextStyle>();
	public final List<BoxStyle> boxStyles = new ArrayList<BoxStyle>();

	private StyleType(String modifyTime, String json) {
		this.modifyTime = modifyTime;
		this.json = json;
	}

	/** An empty stylesheet with the given "cssmodifytime" and source. */
	public static StyleType create(String modifyTime, String json) {
		return new StyleType(modifyTime, json);
	}

	public void addParagraphStyle(ParagraphStyle style) {
		paragraphStyles.add(style);
	}

	public void addTextStyle(TextStyle style) {
		textStyles.add(style);
	}

	public void addBoxStyle(BoxStyle style) {
		boxStyles.add(style);
	}
}
