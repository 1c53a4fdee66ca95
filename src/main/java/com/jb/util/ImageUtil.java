package com.jb.util;

import android.graphics.Bitmap;

import com.norrobex.util2.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 * Image bytes for sharing: small JPEG thumbnails.
 */
public class ImageUtil {

	/** Longest side of a thumbnail, in pixels. */
	private static final int THUMB_SIZE = 150;

	/** The thumbnail bytes of the image of this address, when it is in the image cache; else null. */
	public static byte[] getBytes(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(imageUrl);
		if (bitmap == null) {
			return null;
		}
		return getBytes(bitmap, false);
	}

	/**
	 * The thumbnail bytes of the bitmap (null for none).
	 *
	 * @param recycle the bitmap is recycled afterwards
	 */
	public static byte[] getBytes(Bitmap bitmap, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap thumb = bitmap;
		if (w > THUMB_SIZE || h > THUMB_SIZE) {
			float scale = (float) THUMB_SIZE / Math.max(w, h);
			thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
					Math.max(1, (int) (h * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (thumb != bitmap) {
			thumb.recycle();
		}
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
