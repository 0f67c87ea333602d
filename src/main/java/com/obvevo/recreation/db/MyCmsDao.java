/*
 * Caches content items in the mycms SQLite table, keyed by item _id and by the uid of the user who
 * owns the copy. Writes go through methods synchronized on this instance. The bulk add methods
 * copy each item's fields on a new background thread and call the single-row add. That add first
 * deletes any row with the same _id and uid, so storing an item twice replaces it. Reads turn rows
 * back into CmsInfo objects by column position, or return lookups by id and uid, and every method
 * skips its database work when the database is not open.
 */
package com.obvevo.recreation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.entity.MyCmsStatusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCmsDao {

	private GameboxSqliteHelper helper;

	public MyCmsDao(Context c) {
		helper = GameboxSqliteHelper.getInstanceHelper(c);
	}

	/**
	 * True when at least one mycms row has this _id, whatever its uid; false also when the
	 * database is not open.
	 */
	public boolean find(String id) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.rawQuery("select * from mycms where _id=?",
					new String[] { id });
			if (curosr.moveToFirst()) {
				result = true;
			}
			curosr.close();
		}
		return result;
	}

	/**
	 * Names of count columns that add writes; they fit the colName argument of update, e.g.
	 * update(42, GOOD_COUNT_COLUMN, "5") sets good_count to "5" on every row whose _id is 42.
	 */
	public static final String COMMENT_COUNT_COLUMN = "comment_count";
	public static final String COLLECT_COUNT_COLUMN = "collect_count";
	public static final String TRANSFER_COUNT_COLUMN = "transfer_count";
	public static final String GOOD_COUNT_COLUMN = "good_count";
	public static final String BAD_COUNT_COLUMN = "bad_count";

	private List<CmsInfo> mCmses;

	/**
	 * Returns at once, because the lock covers only starting the thread. The thread then inserts
	 * the items in list order through the synchronized single-row add, taking this instance's lock
	 * once per row. A null list does nothing.
	 */
	public synchronized void add(final List<CmsInfo> cmes) {
		if (cmes != null) {
			mCmses = cmes;
			new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < cmes.size(); i++) {
						CmsInfo info = cmes.get(i);
						int id = info.getCms_id();
						int type = info.getType();
						String title = info.getTitle();
						String tag = info.getTag();
						String content = info.getContent_text();
						int mtype = info.getMtype();
						String m_url = info.getMedia_url();
						String t_url = info.getMedia_thumb();
						int comment_count = info.getComment_count();
						int collect_count = info.getCollect_count();
						int good_count = info.getGood_count();
						int bad_count = info.getBad_count();
						String ctime = info.getCreate_time();
						String r_url = info.getRedirect_url();
						int m_width = info.getMedia_width();
						int m_height = info.getMedia_heigh();
						// Rows from this path are stored under uid 0, so getCmsCache(0, ...) and
						// delete_all(0) reach them; the item's own uid goes into author_id
						// instead.
						int uid = 0;
						add(id, type, title, tag, content, mtype, m_url, t_url,
								comment_count, collect_count, good_count,
								bad_count, ctime, r_url, m_width, m_height,
								uid, info.getAuthor(), info.getHead(),
								info.getTransmit_count(), info.getUid(),
								info.getUser_type());

					}
				}
			}).start();
		}
	}

	/**
	 * Values bind to the insert's placeholders in the order listed there; tCount fills
	 * transfer_count and aId fills author_id.
	 */
	public synchronized void add(final int id, final int type,
			final String title, final String tag, final String content,
			final int mtype, final String m_url, final String t_url,
			final int comment_count, final int collect_count,
			final int good_count, final int bad_count, final String ctime,
			final String r_url, final int m_width, final int m_height,
			final int uid, final String author, final String head,
			final int tCount, final int aId, final int userType) {

		// Deleting the same _id and uid first keeps one row per pair, while rows with this _id
		// under another uid stay. delete locks the same instance, and Java locks are reentrant, so
		// the call does not block here.
		delete(id, uid);

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// getCmsCache reads select * by position, so it relies on the table declaring its
			// columns in this same order, with uid at position 16.
			db.execSQL(
					"insert into mycms (_id,type,title,tag,content,mtype,m_url,t_url,comment_count,collect_count,good_count,"
							+ "bad_count,ctime,r_url,m_width,m_height,uid,author,head,transfer_count,author_id,user_type)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { id, type, title, tag, content, mtype, m_url,
							t_url, comment_count, collect_count, good_count,
							bad_count, ctime, r_url, m_width, m_height, uid,
							author, head, tCount, aId, userType });
		}
	}

	public synchronized void delete(int id, int uid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from mycms where _id=? and uid=?",
					new Object[] { id + "", uid });
		}
	}

	/**
	 * Removes the rows of all users, except any row whose _id is 0.
	 */
	public synchronized void delete_all() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from mycms where _id <>?", new Object[] { "0" });
		}
	}

	public synchronized void delete_all(int userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from mycms where uid =?",
					new Object[] { userId + "" });
		}
	}

	/**
	 * Matches on _id only, so the item is changed for every uid; colValue is stored as text
	 * through ContentValues.
	 */
	public synchronized void update(int cmsid, String colName, String colValue) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(colName, colValue);
			db.update("mycms", cv, "_id=?", new String[] { cmsid + "" });
		}
	}

	/**
	 * Returns the string at position 3 of the last matching row, which in add's column order is
	 * tag; null when no row matches or the database is not open.
	 */
	public String getCmsById(int id, int uid) {
		String content = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {

			Cursor curosr = db.rawQuery(
					"select * from mycms where _id=? and uid=?", new String[] {
							id + "", uid + "" });
			while (curosr.moveToNext()) {
				content = curosr.getString(3);

			}
			curosr.close();
		}
		return content;
	}

	public List<CmsInfo> getCmsCache(int uid, int start_index, int page_size) {
		List<CmsInfo> list = new ArrayList<CmsInfo>();
		CmsInfo ci;

		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// SQLite's "limit offset,count" form: start_index 20 with page_size 10 yields the 21st
			// to 30th rows for this uid, or fewer near the end.
			Cursor curosr = db.rawQuery(
					"select * from mycms " + " where uid=" + uid + " limit "
							+ start_index + "," + page_size, null);
			while (curosr.moveToNext()) {
				ci = new CmsInfo();
				ci.setCms_id(curosr.getInt(0));
				ci.setType(curosr.getInt(1));
				ci.setTitle(curosr.getString(2));
				ci.setTag(curosr.getString(3));
				ci.setContent_text(curosr.getString(4));
				ci.setMtype(curosr.getInt(5));
				ci.setMedia_url(curosr.getString(6));
				ci.setMedia_thumb(curosr.getString(7));
				ci.setComment_count(curosr.getInt(8));
				ci.setCollect_count(curosr.getInt(9));
				ci.setGood_count(curosr.getInt(10));
				ci.setBad_count(curosr.getInt(11));
				ci.setCreate_time(curosr.getString(12));
				ci.setRedirect_url(curosr.getString(13));
				ci.setMedia_width(curosr.getInt(14));
				ci.setMedia_heigh(curosr.getInt(15));
				// Position 16, the owning uid, is not copied into the object; position 20 is
				// author_id, which fills setUid.
				ci.setAuthor(curosr.getString(17));
				ci.setHead(curosr.getString(18));
				ci.setTransmit_count(curosr.getInt(19));
				ci.setUid(curosr.getInt(20));
				ci.setUser_type(curosr.getInt(21));
				list.add(ci);
			}
			curosr.close();
		}
		return list;
	}

	/**
	 * Maps each of the user's _id values to that uid, so every value equals the argument and a
	 * repeated _id becomes one entry.
	 */
	public HashMap<Integer, Integer> getMyCmsCollect(int uid) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor curosr = db.rawQuery(
					"select _id,uid from mycms where uid=" + uid, null);
			while (curosr.moveToNext()) {
				map.put(curosr.getInt(0), curosr.getInt(1));
			}
			curosr.close();
		}
		return map;
	}

	/**
	 * Runs on a new thread and returns before the row is written; unlike the list add, it stores
	 * the row under the given uid, with cmsInfo.getUid() as author_id.
	 */
	public void addCmsInfo(CmsInfo cmsInfo, int uid) {
		new Thread() {
			public void run() {
				int id = cmsInfo.getCms_id();
				int type = cmsInfo.getType();
				String title = cmsInfo.getTitle();
				String tag = cmsInfo.getTag();
				String content = cmsInfo.getContent_text();
				int mtype = cmsInfo.getMtype();
				String m_url = cmsInfo.getMedia_url();
				String t_url = cmsInfo.getMedia_thumb();
				int comment_count = cmsInfo.getComment_count();
				int collect_count = cmsInfo.getCollect_count();
				int good_count = cmsInfo.getGood_count();
				int bad_count = cmsInfo.getBad_count();
				String ctime = cmsInfo.getCreate_time();
				String r_url = cmsInfo.getRedirect_url();
				int m_width = cmsInfo.getMedia_width();
				int m_height = cmsInfo.getMedia_heigh();
				add(id, type, title, tag, content, mtype, m_url, t_url,
						comment_count, collect_count, good_count, bad_count,
						ctime, r_url, m_width, m_height, uid,
						cmsInfo.getAuthor(), cmsInfo.getHead(),
						cmsInfo.getTransmit_count(), cmsInfo.getUid(),
						cmsInfo.getUser_type());
			}
		}.start();
	}

	/**
	 * Same as addCmsInfo for a MyCmsStatusInfo.
	 */
	public void addCmsStatusInfo(MyCmsStatusInfo cmsInfo, int uid) {
		new Thread() {
			public void run() {
				int id = cmsInfo.getCms_id();
				int type = cmsInfo.getType();
				String title = cmsInfo.getTitle();
				String tag = cmsInfo.getTag();
				String content = cmsInfo.getContent_text();
				int mtype = cmsInfo.getMtype();
				String m_url = cmsInfo.getMedia_url();
				String t_url = cmsInfo.getMedia_thumb();
				int comment_count = cmsInfo.getComment_count();
				int collect_count = cmsInfo.getCollect_count();
				int good_count = cmsInfo.getGood_count();
				int bad_count = cmsInfo.getBad_count();
				String ctime = cmsInfo.getCreate_time();
				String r_url = cmsInfo.getRedirect_url();
				int m_width = cmsInfo.getMedia_width();
				int m_height = cmsInfo.getMedia_heigh();
				add(id, type, title, tag, content, mtype, m_url, t_url,
						comment_count, collect_count, good_count, bad_count,
						ctime, r_url, m_width, m_height, uid,
						cmsInfo.getAuthor(), cmsInfo.getHead(),
						cmsInfo.getTransmit_count(), cmsInfo.getUid(),
						cmsInfo.getUser_type());
			}
		}.start();
	}
}
