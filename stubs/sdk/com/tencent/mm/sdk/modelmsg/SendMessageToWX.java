package com.tencent.mm.sdk.modelmsg;

/*
 * Plain stand-in for the WeChat open SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg, libammsdk), not
 * a rebuild of it: the share request, sent to a chat (session) or to Moments (timeline).
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
