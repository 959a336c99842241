/*
 * Adds to the shared file utilities: recursive deletion, jpg saving of bitmaps into the photo
 * directory under unique names, and helpers that fill in the application context or the photo
 * directory.
 */
package com.zalrelin.utils;

import android.graphics.Bitmap;

import com.zalrelin.GApp;
import com.zalrelin.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类，读写文本的部分在com.galnero.common.utils.FileUtil
 */
public class FileUtil extends com.galnero.common.utils.FileUtil {

	/**
	 * Appended to each saved file name so two saves in the same millisecond get different names.
	 * It resets when the process restarts.
	 */
	private static int photoIndex = 0;

	public static String getLocalDeviceIdUUID() {
		return getLocalDeviceIdUUID(GApp.instance());
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteFolderOrFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Children are removed first because a directory can't be deleted while it has contents.
	 * listFiles returns null for plain files and missing paths, which ends the recursion.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 追加一行运行日志
	 */
	public static void writeLooperLog(String path, String text) {
		writeFile(path, text, true);
	}

	/**
	 * 图片保存到照片目录，返回保存的路径；bitmap为空或保存失败返回""
	 */
	public static synchronized String saveDrawableReturnPath(Bitmap bitmap) {
		String path = Global.PHOTO_PATH + File.separator + System.currentTimeMillis() + "_" + (photoIndex++) + ".jpg";
		// Returns the empty string on failure, which compressFileByPath in Utils checks by length.
		return saveDrawableToCache(bitmap, path) ? path : "";
	}

	/**
	 * 图片以jpg保存到path
	 */
	public static boolean saveDrawableToCache(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Always JPEG at quality 90, whatever the source, so any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 照片目录下name的完整路径
	 */
	public static String getPhotoPathSrc(String name) {
		return Global.PHOTO_PATH + File.separator + name;
	}
}
