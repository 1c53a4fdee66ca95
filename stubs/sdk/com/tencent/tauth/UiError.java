package com.tencent.tauth;

/*
 * Plain stand-in for the Tencent QQ open SDK's UiError (com.tencent.tauth), not a rebuild of it:
 * a code, a message and a detail.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
