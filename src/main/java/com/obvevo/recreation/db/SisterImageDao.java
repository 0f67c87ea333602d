/*
 * Stores image entries in the sister_img table and reads them back a page at a time as
 * SisterImgInfo objects. Writes are synchronized on the instance, and reads are not. add inserts
 * without first removing a row with the same img_id, and delete empties the whole table.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvevo.recreation.entity.SisterImgInfo;

import java.util.ArrayList;
import java.util.List;

public class SisterImageDao {

	private GameboxSqliteHelper helper;

	public SisterImageDao(Context c) {
		helper = GameboxSqliteHelper.getInstanceHelper(c);
	}

	/**
	 * True when any row has this img_id; false also when the database is not open.
	 */
	public boolean find(String id) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.rawQuery(
					"select * from sister_img where img_id=?",
					new String[] { id });
			if (curosr.moveToFirst()) {
				result = true;
			}
			curosr.close();
		}
		return result;
	}

	public synchronized void add(final int img_id, final String cover,
			final String description, final int comment_count, final int uid,
			final String head, final String nickname, final int pic_count,
			final int user_type, final String create_time, final int itemwidth,
			final int itemheight) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into sister_img (img_id,cover,description,comment_count,uid,head,nickname,pic_count,user_type,create_time,itemwidth,itemheight)  values (?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { img_id, cover, description, comment_count,
							uid, head, nickname, pic_count, user_type,
							create_time, itemwidth, itemheight });
		}
	}

	public synchronized void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from sister_img");
		}
	}

	/**
	 * Reads columns by position in add's insert order, with itemwidth and itemheight filling the
	 * cover width and height. start_index 0 with page_size 20 gives the first 20 rows. Empty list
	 * when there are no rows or the database is not open.
	 */
	public List<SisterImgInfo> getAllImageInfo(int start_index, int page_size) {

		List<SisterImgInfo> list = new ArrayList<SisterImgInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from sister_img limit "
					+ start_index + "," + page_size, null);
			while (cursor.moveToNext()) {
				SisterImgInfo info = new SisterImgInfo();
				info.setId(cursor.getInt(0));
				info.setCover(cursor.getString(1));
				info.setDescription(cursor.getString(2));
				info.setComment_count(cursor.getInt(3));
				info.setUid(cursor.getInt(4));
				info.setHead(cursor.getString(5));
				info.setNickname(cursor.getString(6));
				info.setPic_count(cursor.getInt(7));
				info.setUser_type(cursor.getInt(8));
				info.setCreate_time(cursor.getString(9));
				info.setCover_width(cursor.getInt(10));
				info.setCover_heigh(cursor.getInt(11));
				list.add(info);
			}
			cursor.close();
		}

		return list;
	}
}
