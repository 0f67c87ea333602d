/*
 * Keeps a record of downloaded packages and their file sizes in download_apk. add removes any
 * earlier row for the same package before inserting, so each package normally has one row. find
 * returns that row's size or -1, and exist only reports whether a row is present.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 游戏下载表，存放下载安装的包名和文件大小
 */
public class DownloadApkDao {

	private GameboxSqliteHelper helper;

	public DownloadApkDao(Context ctx) {
		this.helper = GameboxSqliteHelper.getInstanceHelper(ctx);

	}

	/**
	 * 根据包名查找文件大小
	 * 
	 * @return -1为不存在
	 */
	public int find(String package_name) {
		int size = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select file_size from download_apk where package_name=?",
							new String[] { String.valueOf(package_name) });
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				size = cursor.getInt(0);
			}
			cursor.close();
		}
		return size;
	}
	

	/**
	 * 根据包名删除下载记录
	 * 
	 * @param packageName
	 */
	public synchronized void delete(String packageName) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from download_apk where package_name =?",
					new Object[] { packageName });
		}
	}

	/**
	 * 添加新的安装文件
	 * 
	 * @param packageName
	 * @param fileSize
	 */
	public synchronized void add(String packageName, int fileSize) {
		// Replacing rather than appending keeps one row per package, so find and exist see the
		// latest size.
		delete(packageName);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {

			db.execSQL(
					"insert into download_apk (package_name,file_size)  values (?,?)",
					new Object[] { packageName, fileSize });
		}
	}

	/**
	 * Like find, but true for any present row whatever size it stores, including a stored -1.
	 */
	public boolean exist(String package_name) {
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean result = false;

		if (db.isOpen()) {
			Cursor curosr = db.rawQuery(
					"select * from download_apk where package_name=?",
					new String[] { package_name });
			if (curosr.moveToFirst()) {
				result = true;
			}
			curosr.close();
		}
		return result;
	}

}
