package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/*
 * Plain stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi, libammsdk), not a
 * rebuild of it: the handle a share is sent through.
 */
public interface IWXAPI {
	boolean isWXAppInstalled();

	/** Returns whether WeChat took the request. */
	boolean sendReq(SendMessageToWX.Req req);
}
