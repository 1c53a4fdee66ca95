/*
 * Builds a StyleType collection from a JSON string. The constructor parses the text, creates the
 * collection from its "cssmodifytime" value and the raw JSON, then passes the object to
 * parseContent. parseContent walks the "csscontent" array and, by each entry's "type", fills a
 * paragraph, text or box style field by field before adding it to the collection. The collection
 * must exist before parseContent runs, since every parsed style is added to it.
 */
package com.jb.css.parse;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CssJsonParser {

	StyleType styles;

	/**
	 * A parse failure is printed and replaced by a new JSONException with a fixed message, so
	 * callers lose the original detail.
	 */
	public CssJsonParser(String json) throws JSONException {
		try {
			JSONObject object = new JSONObject(json);
			if (object != null) {
				// Must come before parseContent, which adds each parsed style into styles.
				styles = StyleType.create(JsonHelper.getString(
						"cssmodifytime", object), json);
				parseContent(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		} finally {

		}
	}

	/**
	 * Does nothing when "csscontent" is missing or null; entries whose type matches none of
	 * PARAGRAPH, TEXT or BOX are skipped without notice.
	 */
	public void parseContent(JSONObject jsonobject) throws JSONException {
		if (!jsonobject.isNull("csscontent")) {
			JSONArray array = jsonobject
					.getJSONArray("csscontent");
			int len = array.length();
			for (int i = 0; i < len; ++i) {
				// This read sits outside the per-entry try, so an entry that is not an object
				// throws out of the whole loop and the entries after it are not read.
				JSONObject obj = array.getJSONObject(i);
				// The dispatch type is read once here and compared with the StyleType constants;
				// the same key is read again below into style.type.
				int t = JsonHelper.getInt("type", obj);
				if (t == StyleType.PARAGRAPH) {
					// A JSONException while reading any field is printed and the entry is dropped
					// before addParagraphStyle, while the loop moves on to the next entry.
					try {
						ParagraphStyle style = new ParagraphStyle();
						// A field is set only when the key is present, not JSON null and its
						// JsonHelper.getString form is not empty; otherwise the style keeps its
						// default, so {"size":""} leaves size unchanged.
						if (!obj.isNull("type")
								&& !"".equals(JsonHelper.getString(
										"type", obj))) {
							style.type = JsonHelper.getInt(
									"type", obj);
						}
						if (!obj.isNull("name")
								&& !"".equals(JsonHelper.getString(
										"name", obj))) {
							style.name = JsonHelper.getString(
									"name", obj);

						}
						if (!obj.isNull("canmix")
								&& !"".equals(JsonHelper.getString(
										"canmix", obj))) {
							style.canmix = JsonHelper.getInt(
									"canmix", obj);

						}
						if (!obj.isNull("align")
								&& !"".equals(JsonHelper.getString(
										"align", obj))) {
							style.align = JsonHelper.getInt(
									"align", obj);

						}
						if (!obj.isNull("sizetype")
								&& !"".equals(JsonHelper.getString(
										"sizetype", obj))) {
							style.sizeType = JsonHelper.getInt(
									"sizetype", obj);

						}
						if (!obj.isNull("size")
								&& !"".equals(JsonHelper.getString(
										"size", obj))) {
							style.size = JsonHelper.getFloat(
									"size", obj);

						}
						styles.addParagraphStyle(style);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (t == StyleType.TEXT) {
					// Text entries read the paragraph keys plus vertical, italic, bold, line,
					// color, margin and padding keys, with the same presence rule and error
					// handling.
					try {
						TextStyle style = new TextStyle();
						if (!obj.isNull("type")
								&& !"".equals(JsonHelper.getString(
										"type", obj))) {
							style.type = JsonHelper.getInt(
									"type", obj);
						}
						if (!obj.isNull("name")
								&& !"".equals(JsonHelper.getString(
										"name", obj))) {
							style.name = JsonHelper.getString(
									"name", obj);

						}
						if (!obj.isNull("canmix")
								&& !"".equals(JsonHelper.getString(
										"canmix", obj))) {
							style.canmix = JsonHelper.getInt(
									"canmix", obj);

						}
						if (!obj.isNull("align")
								&& !"".equals(JsonHelper.getString(
										"align", obj))) {
							style.align = JsonHelper.getInt(
									"align", obj);

						}
						if (!obj.isNull("sizetype")
								&& !"".equals(JsonHelper.getString(
										"sizetype", obj))) {
							style.sizeType = JsonHelper.getInt(
									"sizetype", obj);

						}
						if (!obj.isNull("size")
								&& !"".equals(JsonHelper.getString(
										"size", obj))) {
							style.size = JsonHelper.getFloat(
									"size", obj);

						}

						if (!obj.isNull("vertical")
								&& !"".equals(JsonHelper.getString(
										"vertical", obj))) {
							style.vertical = JsonHelper.getInt(
									"vertical", obj);

						}
						if (!obj.isNull("italic")
								&& !"".equals(JsonHelper.getString(
										"italic", obj))) {
							style.italic = JsonHelper.getInt(
									"italic", obj);

						}

						if (!obj.isNull("bold")
								&& !"".equals(JsonHelper.getString(
										"bold", obj))) {
							style.bold = JsonHelper.getInt(
									"bold", obj);

						}
						if (!obj.isNull("line")
								&& !"".equals(JsonHelper.getString(
										"line", obj))) {
							style.line = JsonHelper.getInt(
									"line", obj);

						}
						if (!obj.isNull("color")
								&& !"".equals(JsonHelper.getString(
										"color", obj))) {
							style.color = JsonHelper.getInt(
									"color", obj);

						}

						if (!obj.isNull("marginleft")
								&& !"".equals(JsonHelper.getString(
										"marginleft",
										obj))) {
							style.marginLeft = JsonHelper.getFloat(
									"marginleft", obj);

						}

						// Keys are matched exactly as spelled here, including "marginrigth" and
						// "paddingrigth", so changing a spelling stops it matching input that uses
						// the current one.
						if (!obj.isNull("marginrigth")
								&& !"".equals(JsonHelper.getString(
										"marginrigth",
										obj))) {
							style.marginRight = JsonHelper.getFloat(
									"marginrigth", obj);

						}

						if (!obj.isNull("paddingleft")
								&& !"".equals(JsonHelper.getString(
										"paddingleft",
										obj))) {
							style.paddingLeft = JsonHelper.getFloat(
									"paddingleft", obj);

						}

						if (!obj.isNull("paddingrigth")
								&& !"".equals(JsonHelper.getString(
										"paddingrigth",
										obj))) {
							style.paddingRight = JsonHelper.getFloat(
									"paddingrigth", obj);

						}

						if (!obj.isNull("paddingtop")
								&& !"".equals(JsonHelper.getString(
										"paddingtop",
										obj))) {
							style.paddingTop = JsonHelper.getFloat(
									"paddingtop", obj);

						}
						// Reached only when every field read above succeeded.
						styles.addTextStyle(style);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				else if (t == StyleType.BOX) {
					// Box entries add width, height and gravity to the paragraph keys; a failing
					// field again drops only this entry.
					try {
						BoxStyle style = new BoxStyle();
						if (!obj.isNull("type")
								&& !"".equals(JsonHelper.getString(
										"type", obj))) {
							style.type = JsonHelper.getInt(
									"type", obj);
						}
						if (!obj.isNull("name")
								&& !"".equals(JsonHelper.getString(
										"name", obj))) {
							style.name = JsonHelper.getString(
									"name", obj);

						}
						if (!obj.isNull("canmix")
								&& !"".equals(JsonHelper.getString(
										"canmix", obj))) {
							style.canmix = JsonHelper.getInt(
									"canmix", obj);

						}
						if (!obj.isNull("align")
								&& !"".equals(JsonHelper.getString(
										"align", obj))) {
							style.align = JsonHelper.getInt(
									"align", obj);

						}
						if (!obj.isNull("sizetype")
								&& !"".equals(JsonHelper.getString(
										"sizetype", obj))) {
							style.sizeType = JsonHelper.getInt(
									"sizetype", obj);

						}
						if (!obj.isNull("size")
								&& !"".equals(JsonHelper.getString(
										"size", obj))) {
							style.size = JsonHelper.getFloat(
									"size", obj);

						}
						if (!obj.isNull("width")
								&& !"".equals(JsonHelper.getString(
										"width", obj))) {
							style.width = JsonHelper.getFloat(
									"width", obj);

						}
						
						if (!obj.isNull("height")
								&& !"".equals(JsonHelper.getString(
										"height", obj))) {
							style.height = JsonHelper.getFloat(
									"height", obj);

						}
						if (!obj.isNull("gravity")
								&& !"".equals(JsonHelper.getString(
										"gravity", obj))) {
							style.gravity = JsonHelper.getInt(
									"gravity", obj);

						}
						styles.addBoxStyle(style);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

}
