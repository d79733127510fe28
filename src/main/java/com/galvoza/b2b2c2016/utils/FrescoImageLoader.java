/*
 * Adapts GalleryFinal's ImageLoader to Fresco. Each call shows the placeholder, tags the ImageView
 * with the path and requests the decoded local file from the shared pipeline. On the UI thread, it
 * then sets a copy of the bitmap if the tag still matches.
 */
package com.galvoza.b2b2c2016.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * GalleryFinal 选图时用 Fresco 的图片管线加载本地图片
 */
public class FrescoImageLoader implements ImageLoader {
	/**
	 * Passed to the pipeline as the caller context of each request.
	 */
	private Context context;

	public FrescoImageLoader(Context context) {
		this.context = context;
	}

	@Override
	public void displayImage(Activity activity, final String path,
			final ImageView imageView, Drawable defaultDrawable, int width,
			int height) {
		imageView.setImageDrawable(defaultDrawable);
		// 列表行被复用时，只显示这个 ImageView 最后要的那张图
		imageView.setTag(path);
		ImageRequestBuilder builder = ImageRequestBuilder
				.newBuilderWithSource(Uri.fromFile(new File(path)));
		// Unless both sizes are positive, the image is decoded at full size.
		if (width > 0 && height > 0) {
			builder.setResizeOptions(new ResizeOptions(width, height));
		}
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco
				.getImagePipeline().fetchDecodedImage(builder.build(), context);
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				// 管线会回收它的 Bitmap，这里留一份拷贝
				if (bitmap != null && path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
				}
			}

			// A failed load leaves the placeholder showing.
			@Override
			protected void onFailureImpl(
					DataSource<CloseableReference<CloseableImage>> dataSource) {
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}

	@Override
	public void clearMemoryCache() {
		// Clears the memory caches of the whole Fresco pipeline, not only the images loaded
		// through this class.
		Fresco.getImagePipeline().clearMemoryCaches();
	}
}
