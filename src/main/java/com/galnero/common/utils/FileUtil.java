/*
 * Small text-file helpers: files and assets are read whole and decoded as UTF-8 through
 * readStream, and writes are encoded as UTF-8 through writeFile. The device id builds on both by
 * keeping a random UUID in a private file.
 */
package com.galnero.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 本机生成的设备唯一标识，第一次生成后保存在应用私有目录，以后都读这个文件
	 */
	public static synchronized String getLocalDeviceIdUUID(Context context) {
		// The method is synchronized so that two threads making the first call cannot each create
		// and save a different UUID.
		File file = new File(context.getFilesDir(), "device_uuid");
		String uuid = readFile(file.getAbsolutePath());
		// An empty file counts as missing, so a new UUID replaces it. If saving fails, the new
		// value is still returned and the next call makes another one.
		if (uuid == null || uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			saveFile(file.getAbsolutePath(), uuid);
		}
		return uuid;
	}

	/**
	 * 读取assets下的文本文件，失败返回null
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			return readStream(context.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取文件内容，文件不存在或读取失败返回null
	 */
	public static String readFile(String path) {
		File file = new File(path);
		// A missing path and a directory both give null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		try {
			return readStream(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写入文件（覆盖），父目录不存在时创建
	 */
	public static void saveFile(String path, String content) {
		writeFile(path, content, false);
	}

	protected static void writeFile(String path, String content, boolean append) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				// Null content writes an empty file, and with append false any old content is
				// replaced.
				out.write((content == null ? "" : content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
