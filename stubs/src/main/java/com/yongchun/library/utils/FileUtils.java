// Stand-in for the yongchun ImageSelector library (FileUtils): where a camera photo is to be saved.
package com.yongchun.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	/** A new JPEG path in the public DCIM/Camera folder (the folder is created, the file is not). */
	public static File createCameraFile(Context context) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		return new File(dir, name);
	}
}
