// Stand-in for the AndFix hot-fix library (PatchManager): no method is replaced at run time; the
// added patch files are kept in <files dir>/apatch/, for the app version given to init().
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatchManager {

	private final Context context;
	private final File patchDir;

	public PatchManager(Context context) {
		this.context = context;
		patchDir = new File(context.getFilesDir(), "apatch");
	}

	/** Patches belong to one app version: another version starts with none. */
	public void init(String appVersion) {
		patchDir.mkdirs();
		SharedPreferences sp = context.getSharedPreferences("_andfix_", Context.MODE_PRIVATE);
		if (!appVersion.equals(sp.getString("version", null))) {
			removeAllPatch();
			sp.edit().putString("version", appVersion).apply();
		}
	}

	public void loadPatch() {
	}

	public void addPatch(String path) throws IOException {
		File src = new File(path);
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(new File(patchDir, src.getName()));
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public void removeAllPatch() {
		File[] files = patchDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}
}
