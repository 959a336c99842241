// Stand-in for the WeChat open SDK: a message to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
	}
}
