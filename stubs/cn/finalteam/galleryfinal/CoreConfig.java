// Stands in for the GalleryFinal library's global settings.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
	final Context context;
	final ImageLoader imageLoader;
	final boolean noAnimation;

	private CoreConfig(Builder builder) {
		context = builder.context;
		imageLoader = builder.imageLoader;
		noAnimation = builder.noAnimation;
	}

	public static class Builder {
		private final Context context;
		private final ImageLoader imageLoader;
		private boolean noAnimation;

		/** The picker starts from context and shows thumbnails through imageLoader; it keeps the app's theme. */
		public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
			this.context = context;
			this.imageLoader = imageLoader;
		}

		/** The picker uses the FunctionConfig given to each GalleryFinal.openGalleryMuti call. */
		public Builder setFunctionConfig(FunctionConfig functionConfig) {
			return this;
		}

		/** true: the picker opens and closes without a window animation. */
		public Builder setNoAnimcation(boolean noAnimation) {
			this.noAnimation = noAnimation;
			return this;
		}

		public CoreConfig build() {
			return new CoreConfig(this);
		}
	}
}
