/*
 * Returns the writable database from the DbHelper instance on each call to open.
 */
package com.zalrelin.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库入口，各*DB类通过open()取得可写数据库（单例，不需要关闭）
 */
public class DatabaseManager {

	public static SQLiteDatabase open() {
		return DbHelper.getInstance().getWritableDatabase();
	}
}
