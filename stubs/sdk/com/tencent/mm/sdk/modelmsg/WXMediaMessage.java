package com.tencent.mm.sdk.modelmsg;

/*
 * Plain stand-in for the WeChat open SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg, libammsdk), not
 * a rebuild of it: the message a share sends, holding its media object, title, text and thumbnail.
 */
public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** What a message carries: a web page, a picture... */
	public interface IMediaObject {
	}
}
