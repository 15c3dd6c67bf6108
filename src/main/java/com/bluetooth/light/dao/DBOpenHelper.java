/*
 * Creates and versions the SQLite database that holds one table of device names and addresses;
 * raising the version makes onUpgrade drop and rebuild that table, which discards every stored
 * row.
 */
package com.bluetooth.light.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sqlite帮助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASENAME = "drasanex.db";

	private static final int DATABASEVERSION = 2;

	public DBOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table tb_drasanex(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,address TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tb_drasanex");
		onCreate(db);
	}
}
