// Stands in for the Weibo SDK's share API.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** Hands request to the Weibo app; false when it was not sent. */
	boolean sendRequest(Activity activity, BaseRequest request);
}
