/*
 * Keeps picture detail rows in sister_img_detail, each carrying a tid, and reads them back as
 * SisterImgDetailInfo objects, either for one tid or for the whole table. add appends a row
 * without checking for an existing one, and delete empties the table; both are synchronized on the
 * instance.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvevo.recreation.entity.SisterImgDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class SisterImageDetailDao {
	private GameboxSqliteHelper helper;

	public SisterImageDetailDao(Context c) {
		helper = GameboxSqliteHelper.getInstanceHelper(c);
	}

	/**
	 * True when any row has this img_id, across all tid values; false also when the database is
	 * not open.
	 */
	public boolean find(String id) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.rawQuery(
					"select * from sister_img_detail where img_id=?",
					new String[] { id });
			if (curosr.moveToFirst()) {
				result = true;
			}
			curosr.close();
		}
		return result;
	}

	public synchronized void add(final int img_id, final String pic,
			final String description, final int comment_count, final int tid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into sister_img_detail (img_id,pic,description,comment_count,tid) "
							+ " values (?,?,?,?,?)",
					new Object[] { img_id, pic, description, comment_count, tid });
		}
	}

	public synchronized void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from sister_img_detail");
		}
	}

	/**
	 * Returns the rows whose tid equals the argument; positions 0 to 3 follow add's column order,
	 * and tid at position 4 is not copied. Empty list when nothing matches.
	 */
	public List<SisterImgDetailInfo> getAllImageInfo(int tid) {
		List<SisterImgDetailInfo> list = new ArrayList<SisterImgDetailInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery("select * from sister_img_detail where tid= "
							+ tid, null);
			while (cursor.moveToNext()) {
				SisterImgDetailInfo info = new SisterImgDetailInfo();
				info.setId(cursor.getInt(0));
				info.setPic(cursor.getString(1));
				info.setDescription(cursor.getString(2));
				info.setComment_count(cursor.getInt(3));
				list.add(info);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Same column mapping as the tid overload, but over every row in the table.
	 */
	public List<SisterImgDetailInfo> getAllImageInfo() {
		List<SisterImgDetailInfo> list = new ArrayList<SisterImgDetailInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from sister_img_detail", null);
			while (cursor.moveToNext()) {
				SisterImgDetailInfo info = new SisterImgDetailInfo();
				info.setId(cursor.getInt(0));
				info.setPic(cursor.getString(1));
				info.setDescription(cursor.getString(2));
				info.setComment_count(cursor.getInt(3));
				list.add(info);
			}
			cursor.close();
		}
		return list;
	}

}
