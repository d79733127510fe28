// Stands in for the GalleryFinal library's image loader interface, which the app implements.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {
	/** Shows the image file at path in imageView, about width x height px, with defaultDrawable until it is loaded. */
	void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);

	/** Called when the picker closes. */
	void clearMemoryCache();
}
