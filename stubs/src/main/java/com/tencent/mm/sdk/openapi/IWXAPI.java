// Stand-in for the WeChat open SDK: the app's handle to the WeChat client.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
