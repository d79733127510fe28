/*
 * Deletes the compressed-image folder on external storage and the files directly in it, ignoring
 * any delete that fails.
 */
package com.galvoza.b2b2c2016.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
	/** 上传前压缩的图片所在目录（UploadPlazaFragment.saveImage） */
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/**
	 * 删除压缩图片目录及其中的文件
	 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		if (!dir.exists() || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		// This quietly fails if the folder still holds subfolders, since only the files directly
		// inside were removed.
		dir.delete();
	}
}
