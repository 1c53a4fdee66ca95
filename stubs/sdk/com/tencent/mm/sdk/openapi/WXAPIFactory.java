package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/*
 * Plain stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, libammsdk), not a
 * rebuild of it. WeChat is not installed here: the handle it gives answers "not installed" and takes
 * no request, so a share sends nothing.
 */
public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
