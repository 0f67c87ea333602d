/*
 * Stores notification messages per user in the messages table. add inserts only ids that find does
 * not already see, and getAllMsg maps a user's rows back to MessageInfo objects. The delete and
 * update methods build their SQL by concatenating int arguments.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvevo.recreation.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	private GameboxSqliteHelper helper;

	public MessageDao(Context ctx) {
		this.helper = GameboxSqliteHelper.getInstanceHelper(ctx);
	}

	public boolean find(String id) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.rawQuery("select * from messages where _id=?",
					new String[] { id });
			if (curosr.moveToFirst()) {
				result = true;
			}
			curosr.close();
		}
		return result;
	}

	public synchronized void add(int id, String title, int type,
			String content, int state, String time, int isRead, int uid) {
		// _id is the table's primary key, so inserting an existing id would fail; checking first
		// turns a repeated message into a no-op.
		if (!find(id + "")) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL(
						"insert into messages (_id,title,content,type,state,time,isRead,uid)  values (?,?,?,?,?,?,?,?)",
						new Object[] { id, title, content, type, state, time,
								isRead, uid });
			}
		}
	}

	/**
	 * 删除一条消息
	 * 
	 * @param id
	 */
	public synchronized void delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from messages where _id=" + id);
		}
	}

	public synchronized void delete_all() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Rows whose _id is 0 are kept.
			db.execSQL("delete from messages where _id<>0");
		}
	}

	/**
	 * 修改某条消息的已读状态
	 * 
	 * @param id
	 */
	public synchronized void updateState(int id, int state) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Writes the isRead column, not the state column; the state argument carries the new
			// read flag.
			db.execSQL("update messages set isRead= " + state + " where _id="
					+ id);
		}
	}

	public List<MessageInfo> getAllMsg(String uid) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// select * returns columns in table order _id, title, content, type, state, time, uid,
			// isRead, which the fixed indexes below rely on; state (4) and uid (6) are not copied.
			Cursor cursor = db.rawQuery(
					"select * from messages where uid=?",
					new String[] { String.valueOf(uid) });
			while (cursor.moveToNext()) {
				MessageInfo msg = new MessageInfo();
				msg.setId(cursor.getInt(0));
				msg.setTitle(cursor.getString(1));
				msg.setContent(cursor.getString(2));
				msg.setContentType(cursor.getInt(3));
				msg.setCreateTime(cursor.getString(5));
				msg.setIsRead(cursor.getInt(7));
				list.add(msg);
			}
			cursor.close();
		}
		return list;
	}

}
