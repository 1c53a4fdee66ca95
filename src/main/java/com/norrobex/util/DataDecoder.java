package com.norrobex.util;

/**
 * Turns the payload of a 2xxxx protocol record into the bytes of its JSON text before the record
 * is built (ProtocolParser).
 */
public class DataDecoder {

	/**
	 * Returns the payload as it came: our own server sends the record payloads as plain UTF-8
	 * JSON, so there is nothing to undo.
	 */
	public static byte[] decode(byte[] data) {
		return data;
	}
}
