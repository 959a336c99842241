/*
 * Writes each uncaught exception, with the app version and the thread name, to a crash log under
 * logDir, then passes it to the previous default handler. The constructor reads that handler
 * before installing this one, so the chain ends there and does not loop back here.
 */
package com.galnero.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志：未捕获的异常写入logDir下的文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final String versionName;
	private final String logDir;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context, String logDir) {
		versionName = Utils.getVersionName(context);
		this.logDir = logDir;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			new File(logDir).mkdirs();
			// Names have second resolution, so a second crash within the same second overwrites
			// the first file.
			String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(logDir, "crash_" + time + ".log")));
			pw.println("version: " + versionName + " thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while writing is caught above, so this hand-off still happens.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
