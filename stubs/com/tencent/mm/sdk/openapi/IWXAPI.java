// Stands in for the WeChat SDK's API object.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands req to the WeChat app; false when it was not sent. */
	boolean sendReq(BaseReq req);
}
