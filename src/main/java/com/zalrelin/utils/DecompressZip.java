/*
 * Extracts a zip stream entry by entry into a destination directory. Each entry name is resolved
 * against that directory, checked, then made into a directory or written out as a file. The
 * instance method opens the stored zip path and hands the stream to the static method, which
 * closes it when done or on error.
 */
package com.zalrelin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件到目录
 */
public class DecompressZip {

	private final String zipFile;
	private final String destDir;

	public DecompressZip(String zipFile, String destDir) {
		this.zipFile = zipFile;
		this.destDir = destDir;
	}

	public void unzip() throws IOException {
		unzip(new FileInputStream(zipFile), destDir);
	}

	/**
	 * 解压流到目录，已有的同名文件被覆盖
	 */
	public static void unzip(InputStream in, String destDir) throws IOException {
		File dest = new File(destDir);
		ZipInputStream zis = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				String destPath = dest.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Rejects any entry whose canonical path falls outside the destination, such as a
				// name containing "..". The exception stops extraction and leaves files already
				// written in place.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here too, since a zip need not list directory entries
				// before their files.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// archive.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
