/*
 * Records which comments a user has marked in cms_comments_ding and returns them as a map for that
 * user. add inserts one row per call without deduplication, and getDingsByUid reads back every row
 * for one uid.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class CmsCommentDingDao {

	private GameboxSqliteHelper helper;

	public CmsCommentDingDao(Context ctx) {
		this.helper = GameboxSqliteHelper.getInstanceHelper(ctx);
	}

	public synchronized void add(int cid, int uid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into cms_comments_ding(cid,uid)  values (?,?)",
					new Object[] { cid, uid });
		}
	}

	public HashMap<Integer, Integer> getDingsByUid(int uid) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.query("cms_comments_ding", new String[] { "cid",
					"uid" }, "uid=?", new String[] { uid + "" }, null, null,
					null, null);
			while (curosr.moveToNext()) {
				// The key is cid and the value is the uid column, which always equals the uid
				// argument because of the where clause; duplicate cids collapse to one entry.
				map.put(curosr.getInt(0), curosr.getInt(1));
			}
			curosr.close();
		}
		return map;
	}
}
