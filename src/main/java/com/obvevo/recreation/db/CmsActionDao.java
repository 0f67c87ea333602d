/*
 * Stores and reads per-user action records in the cms_action table, one row per item id, action
 * type and uid, through the shared GameboxSqliteHelper. Only the write path, add, is synchronized.
 * The readers each take a readable database, run one query and close the cursor before returning.
 * Nothing here enforces uniqueness, so repeated add calls for the same item and user create
 * duplicate rows.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class CmsActionDao {
	private GameboxSqliteHelper helper;

	public CmsActionDao(Context ctx) {
		this.helper = GameboxSqliteHelper.getInstanceHelper(ctx);
	}

	/**
	 * True when any row has this _id, whatever its uid.
	 */
	public boolean find(String id) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.rawQuery("select * from cms_action where _id=?",
					new String[] { id });
			if (curosr.moveToFirst()) {
				result = true;
			}
			curosr.close();
		}
		return result;
	}

	/**
	 * A plain insert with no existence check; callers that want one row per item and user must
	 * check first.
	 */
	public synchronized void add(int cms_id, int action_type, int uid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into cms_action(_id,action_type,uid)  values (?,?,?)",
					new Object[] { cms_id, action_type, uid });
		}
	}

	/**
	 * 根据cms_id获取对应的状态
	 * 
	 * @param id
	 * @return cms被赞了或者被踩了
	 */
	public int getActionById(int id, int uid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int content = -1;
		if (db.isOpen()) {
			Cursor curosr = db
					.rawQuery(
							"select action_type from cms_action where _id=? and uid=?",
							new String[] { id + "", uid + "" });
			// Walks every matching row, so with duplicates the action_type of the last row read
			// wins; -1 is returned when no row matches.
			while (curosr.moveToNext()) {
				content = curosr.getInt(0);
			}
			curosr.close();
		}
		return content;
	}

	public HashMap<Integer, Integer> getAllAction(int uid) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.query("cms_action", new String[] { "_id",
					"action_type" }, "uid=?", new String[] { uid + "" }, null,
					null, null, null);
			// Keyed by item id; a later duplicate row overwrites the earlier entry in the map.
			while (curosr.moveToNext()) {
				map.put(curosr.getInt(0), curosr.getInt(1));
			}
			curosr.close();
		}
		return map;
	}

}
