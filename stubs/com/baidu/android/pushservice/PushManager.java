// Stands in for the Baidu push SDK; push is not available on this device, so these do nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void stopWork(Context context) {
	}

	public static void resumeWork(Context context) {
	}
}
