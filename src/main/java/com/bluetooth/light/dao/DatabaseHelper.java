/*
 * Wraps the SQLite helper with device operations that are keyed mostly by address: saving,
 * renaming, deleting, looking up and counting. Each method opens its own connection and closes it
 * before returning, so no connection is held between calls.
 */
package com.bluetooth.light.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasanex.blue.SDK.DrasanexDevice;

/**
 * 
 * 数据库操作帮助类
 */
public class DatabaseHelper {

	private DBOpenHelper dbOpenHelper;

	public DatabaseHelper(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 保存 蓝牙设备
	 *
	 * @param drasanexDevice
	 */
	public void save(DrasanexDevice drasanexDevice) {
		// A null device is ignored rather than inserted; nothing here prevents a second row with
		// the same address.
		if (null != drasanexDevice) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			db.execSQL("insert into tb_drasanex (name,address) values(?,?)",
					new Object[] { drasanexDevice.getName(),
							drasanexDevice.getAddress() });
			db.close();
		}
	}

	/**
	 * 更新设备
	 *
	 * @param drasanexDevice
	 */
	public void update(DrasanexDevice drasanexDevice) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The match is on address, so every row sharing that address is renamed, and nothing
		// changes when no row has it.
		db.execSQL("update tb_drasanex set name=? where address=?",
				new Object[] { drasanexDevice.getName(),
						drasanexDevice.getAddress() });
		db.close();
	}

	/**
	 * 根据主键删除蓝牙设备
	 *
	 * @param id
	 */
	public void deleteById(Integer id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from tb_drasanex where _id=?",
				new Object[] { id.toString() });
		db.close();
	}

	/**
	 * 根据Address删除蓝牙设备
	 *
	 * @param address
	 */
	public void deleteByAddress(String address) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from tb_drasanex where address=?",
				new Object[] { address });
		db.close();
	}

	/**
	 * 通过mac地址查询设备
	 *
	 * @param drasanexDevice
	 * @return
	 */
	public DrasanexDevice findByAddress(DrasanexDevice drasanexDevice) {
		if (null == drasanexDevice) {
			return null;
		} else {
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// Only the first matching row is read. Its name is written into the passed device,
			// which is then returned; a miss returns null and leaves the device unchanged.
			Cursor cursor = db.rawQuery(
					"select * from tb_drasanex where address=?",
					new String[] { drasanexDevice.getAddress() });
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				cursor.close();
				db.close();
				drasanexDevice.setName(name);
				return drasanexDevice;
			}
			cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * 查询设备数量
	 *
	 * @return
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// count(*) yields exactly one row, so moveToFirst needs no check, and an empty table gives
		// 0.
		Cursor cursor = db.rawQuery("select count(*) from tb_drasanex", null);
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
}
