package com.tencent.mm.sdk.modelmsg;

/*
 * Plain stand-in for the WeChat open SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg, libammsdk), not
 * a rebuild of it: a web page link as the media of a share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
