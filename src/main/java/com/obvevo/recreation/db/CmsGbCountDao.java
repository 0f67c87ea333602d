/*
 * Caches good and bad counts per item in cms_gb_count. add replaces any earlier row for the item
 * by deleting before inserting, which keeps one row per cid as long as rows are written through
 * it. The two update methods change one count on a row that must already exist. getAllGBCount
 * returns every cached pair keyed by cid.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class CmsGbCountDao {
	private GameboxSqliteHelper helper;

	public CmsGbCountDao(Context ctx) {
		this.helper = GameboxSqliteHelper.getInstanceHelper(ctx);
	}

	public synchronized HashMap<Integer, Integer[]> getAllGBCount() {
		HashMap<Integer, Integer[]> map = new HashMap<Integer, Integer[]>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Rows whose cid is 0 are left out of the result.
			Cursor curosr = db.query("cms_gb_count", new String[] { "cid",
					"gcount", "bcount" }, "cid<>?", new String[] { 0 + "" },
					null, null, null, null);
			while (curosr.moveToNext()) {
				// The array holds the good count at index 0 and the bad count at index 1.
				map.put(curosr.getInt(0), new Integer[] { curosr.getInt(1),
						curosr.getInt(2) });
			}
			curosr.close();
		}
		return map;
	}

	public synchronized void delete(int cid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from cms_gb_count where cid =?",
					new Object[] { cid + "" });
		}
	}

	public synchronized void add(int cms_id, int gcount, int bcount) {
		// Deleting first makes a second add for the same cid replace the row rather than duplicate
		// it; synchronized is reentrant, so this nested call does not block.
		delete(cms_id);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into cms_gb_count(cid,gcount,bcount)  values (?,?,?)",
					new Object[] { cms_id, gcount, bcount });
		}
	}

	public synchronized void updateGoodCount(int cms_id, int gcount) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Changes nothing when no row exists for cms_id, so add must have stored the item
			// first; updateBadCount behaves the same way.
			db.execSQL("update cms_gb_count set gcount=? where cid=?",
					new Object[] { gcount, cms_id });
		}
	}

	public synchronized void updateBadCount(int cms_id, int bcount) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update cms_gb_count set bcount=? where cid=?",
					new Object[] { bcount, cms_id });
		}
	}
}
