// Stands in for the WeChat SDK's shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** What a message carries (e.g. a web page). */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
