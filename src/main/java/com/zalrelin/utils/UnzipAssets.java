/*
 * Opens the named asset and extracts it with DecompressZip, which closes the stream.
 */
package com.zalrelin.utils;

import android.content.Context;

import java.io.IOException;

/**
 * 解压assets里的zip
 */
public class UnzipAssets {

	public static void unZip(Context context, String assetName, String destDir) throws IOException {
		DecompressZip.unzip(context.getAssets().open(assetName), destDir);
	}
}
