/*
 * Opens the app's SQLite database through one lazily created SQLiteOpenHelper and builds the
 * tables declared by the other DB classes. A fresh install runs the CREATE statements in onCreate,
 * while onUpgrade walks the version steps in order so an older database receives each change it
 * has not yet seen.
 */
package com.zalrelin.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrelin.GApp;

/**
 * 创建数据库和表结构
 */
public class DbHelper extends SQLiteOpenHelper {
	private static DbHelper helper;
	/** 数据库版本 */
	private static final int DATABASE_VERSION = 9;
	/** 数据库名称 */
	private static String DATABASE_NAME = "dadadriver.db";

	/**
	 * 同步锁
	 */
	public static byte[] lock = new byte[0];
	
	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 获取单例
	 */
	public  synchronized static DbHelper getInstance() {
		// The method is synchronized so that two threads cannot each build a helper; the helper is
		// built from the application object.
		if (helper == null) {
			helper = new DbHelper(GApp.instance());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ErrorEventDB.CREATE_TABLE_SQL);
		db.execSQL(BusinessEventDB.CREATE_TABLE_SQL);
		db.execSQL(LineTripGPSDB.CREATE_TABLE_SQL);
		db.execSQL(TicketInfoDB.CREATE_TABLE_SQL);
		db.execSQL(CheckedTicketDB.CREATE_TABLE_SQL);
		db.execSQL(DriverInfoDB.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are plain ifs, not else-ifs, so a database several versions behind runs every
		// later step, e.g. oldVersion 7 runs the version 8 and version 9 blocks.
		if (oldVersion < 3) {
			db.execSQL(ErrorEventDB.CREATE_TABLE_SQL);
		}
		if(oldVersion < 4) {
			db.execSQL(BusinessEventDB.CREATE_TABLE_SQL);
		}
		if(oldVersion < 6) {
			db.execSQL(LineTripGPSDB.CREATE_TABLE_SQL);
		}
		if(oldVersion < 7) {
			db.execSQL(TicketInfoDB.CREATE_TABLE_SQL);
			db.execSQL(CheckedTicketDB.CREATE_TABLE_SQL);
		}
		if(oldVersion < 8) {
			// The old error table is dropped, and error reports are kept in error2 from then on.
			db.execSQL(ErrorEventDB.DROP_OLD_ERROR_TABLE);
			db.execSQL(ErrorEventDB.CREATE_TABLE_SQL);
		}
		if(oldVersion < 9) {
			db.execSQL(LineTripGPSDB.ADD_COLUMN_LOCATION_TIME);
		}
	}

	/**
	 * Overriding this stops SQLiteOpenHelper's default, which throws on a downgrade, so an older
	 * build opens the newer file with its schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}
}
