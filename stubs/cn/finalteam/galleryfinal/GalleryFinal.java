// Stands in for the GalleryFinal library's entry point: opens the plain picker PhotoSelectActivity.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
	static CoreConfig sCoreConfig;
	static FunctionConfig sFunctionConfig;
	static int sRequestCode;
	static OnHanlderResultCallback sCallback;

	public interface OnHanlderResultCallback {
		void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

		void onHanlderFailure(int requestCode, String errorMsg);
	}

	public static void init(CoreConfig coreConfig) {
		sCoreConfig = coreConfig;
	}

	/**
	 * Lets the user check up to config's max size of the device's images; the checked ones come
	 * back through callback with requestCode (onHanlderFailure when none is checked).
	 */
	public static void openGalleryMuti(int requestCode, FunctionConfig config,
			OnHanlderResultCallback callback) {
		sFunctionConfig = config;
		sRequestCode = requestCode;
		sCallback = callback;
		sCoreConfig.context.startActivity(new Intent(sCoreConfig.context, PhotoSelectActivity.class));
	}
}
