/*
 * Keeps a time string in the vacuum table and asks the shared helper to vacuum the database.
 * findTime reads the stored value, add inserts another row, and update overwrites the existing
 * rows.
 */
package com.obvevo.recreation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VacuumDao {

	private GameboxSqliteHelper helper;

	public VacuumDao(Context c) {
		helper = GameboxSqliteHelper.getInstanceHelper(c);
	}

	/**
	 * With several rows, the value of the last row the cursor returns wins; null when the table is
	 * empty.
	 */
	public String findTime() {
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.query("vacuum", new String[] { "o_time" }, null,
					null, null, null, null, null);
			while (curosr.moveToNext()) {
				result = curosr.getString(0);
			}
			curosr.close();
		}
		return result;
	}

	public synchronized void add(String otime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into vacuum(o_time)  values (?)",
					new Object[] { otime });
		}
	}

	/**
	 * Writes otime to every row whose o_time is not empty.
	 */
	public synchronized void update(String otime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("o_time", otime);
			// A row whose o_time is NULL does not match o_time<>'' in SQLite, so it keeps its
			// value.
			db.update("vacuum", cv, "o_time<>?", new String[] { "" });
		}
	}

	// 清理磁盘
	public void vacuum() {
		if (helper != null) {
			helper.vacuum();
		}
	}
}
