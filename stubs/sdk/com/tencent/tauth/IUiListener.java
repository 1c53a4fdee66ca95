package com.tencent.tauth;

/*
 * Plain stand-in for the Tencent QQ open SDK's IUiListener (com.tencent.tauth), not a rebuild of it:
 * the three answers a QQ call gives back.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
