/*
 * Models an image element, built either from an id, a source path and a down flag or from JSON.
 * When parsed, each of id, source and mid path is taken from the first present key among
 * alternatives. Layout code fills the public position fields used by contains(), and as a
 * LayoutControl the image reports itself as its only child. loadDrawable() resolves a path from
 * the mid and source values through ImagePaths.
 */
package com.norrobex.protocol.control.element;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.ImagePaths;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement implements Element, LayoutControl {

	private String imageId;

	private String imageSrc;

	private String imageMid;

	private String widthText;

	private String heightText;

	private String href;

	private int length;

	private int align;

	private int isDown;

	public int top, left, width, height;

	public int offsetX, offsetY;

	public Drawable drawable = null;

	public ImageElement(String id, String srcPath, int isDown)
	{
		setImageId(id);
		setImageSrc(srcPath);
		setIsDown(isDown);
	}

	/**
	 * Unlike the other elements there is no null check, so json must not be null. The reads run in
	 * order, and any JSONException is rethrown with a fixed message.
	 */
	public ImageElement(JSONObject json) throws JSONException {
		try
		{
			readId(json);
			this.widthText = JsonHelper.getString("width", json);
			this.heightText = JsonHelper.getString("height", json);
			readSrc(json);
			readMid(json);
			this.align = JsonHelper.getInt("align", json);
			this.href = JsonHelper.getString("href", json);
			this.length = JsonHelper.getInt("length", json);
			this.isDown = JsonHelper.getInt("isdown", json);
		} catch (JSONException e)
		{
			throw new JSONException("!!!!!BCImage解释异常!!!!!");
		}
	}

	public int getType() {
		return 10003;
	}

	/**
	 * Prefers imgid over id; when neither key is present or both are JSON null, imageId keeps its
	 * prior value.
	 */
	public void readId(JSONObject json) throws JSONException {
		if (!json.isNull("imgid"))
		{
			this.imageId = json.getString("imgid");
		} else if (!json.isNull("id"))
		{
			this.imageId = json.getString("id");
		}
	}

	/**
	 * Prefers src over imgsrc and falls back to the empty string, so imageSrc is never left null
	 * by this method.
	 */
	public void readSrc(JSONObject json) throws JSONException {
		if (!json.isNull("src"))
		{
			this.imageSrc = JsonHelper.getString("src", json);
		} else if (!json.isNull("imgsrc"))
		{
			this.imageSrc = JsonHelper.getString("imgsrc", json);
		}
		if (this.imageSrc == null)
		{
			this.imageSrc = "";
		}
	}

	/**
	 * Prefers imagemid and otherwise reuses imgsrc, so a JSON object with only imgsrc gives the
	 * same mid and source values; the result is never null.
	 */
	public void readMid(JSONObject json) throws JSONException {
		if (!json.isNull("imagemid"))
		{
			this.imageMid = JsonHelper.getString("imagemid", json);
		} else if (!json.isNull("imgsrc"))
		{
			this.imageMid = JsonHelper.getString("imgsrc", json);
		}
		if (this.imageMid == null)
		{
			this.imageMid = "";
		}
	}

	public String getImageMid() {
		return imageMid;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getWidthText() {
		return widthText;
	}

	public String getHeightText() {
		return heightText;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public int getAlign() {
		return align;
	}

	public String getHref() {
		return href;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	/**
	 * 获取元素个数
	 * */
	public int getCount() {
		return 1;
	}

	/**
	 * 通过索引获取子元素
	 * */
	public ImageElement getElement(int index) {
		// Returns this for any index, matching the count of one.
		return this;
	}

	/**
	 * Strict bounds, as in ButtonElement: with top 0 and height 50 only y from 1 to 49 hits, and
	 * an empty href never hits.
	 */
	public boolean contains(int x, int y) {
		if (href == null || href.length() == 0) {
			return false;
		}
		if ((left < x) && (x < left + width) && (top < y)
				&& (y < top + height)) {
			return true;
		}
		return false;
	}

	public void setX(int x) {
		this.left = x;
	}

	public int getX() {
		return this.left;
	}

	/**
	 * Returns the result of ImagePaths.getImagePath for the mid and source values; the drawable
	 * field is not set here.
	 */
	public String loadDrawable(Context context)
	{
		return ImagePaths.getImagePath(context, imageMid, imageSrc);
	}
}
