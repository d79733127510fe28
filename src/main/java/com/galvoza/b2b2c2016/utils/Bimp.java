/*
 * Static helpers for preparing a picture for upload. revitionImageSize decodes a reduced copy,
 * readPictureDegree and rotateBitmap turn it upright from its EXIF tag, and imgToBase64 encodes a
 * bitmap as text.
 */
package com.galvoza.b2b2c2016.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 上传图片的处理：缩小、按拍摄方向旋转、转 Base64
 */
public class Bimp {
	/** 缩小后的最长边不超过这个像素数 */
	private static final int MAX_SIZE = 1000;

	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Finds the smallest power-of-two step that brings both sides to at most 1000 px. Example:
		// 4000 x 3000 needs i = 2, giving inSampleSize 4 and about 1000 x 750.
		int i = 0;
		while ((options.outWidth >> i) > MAX_SIZE
				|| (options.outHeight >> i) > MAX_SIZE) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取图片 EXIF 中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flip and transpose values fall through to 0, the same as a missing tag or a read
			// error.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (degree == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap and leaves the input as it was; a 0-degree call returns the same
		// object.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * JPEG 压缩后转成 Base64 字符串（不换行）
	 */
	public static String imgToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG quality is 80 on a 0 to 100 scale.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
