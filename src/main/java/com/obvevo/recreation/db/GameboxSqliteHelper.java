/*
 * Owns the app's SQLite file "db.db" at schema version 5 and is shared as a single instance by
 * every DAO. onCreate builds all tables on a fresh install, while onUpgrade rebuilds only
 * sister_img, so the other tables keep their existing layout on installs that upgrade. The
 * database getters are synchronized on this instance, and getWritableDatabase also polls the lock
 * state before handing out the handle.
 */
package com.obvevo.recreation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库表
 */

public class GameboxSqliteHelper extends SQLiteOpenHelper {
	/**
	 * Shared instance, created lazily by getInstanceHelper.
	 */
	private static GameboxSqliteHelper helper;

	private GameboxSqliteHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade the next time an
		// existing database is opened.
		super(context, "db.db", null, 5);

	}

	
	/**
	 * The Context from the first call is the one kept; later calls return the same instance and
	 * ignore their argument, and only the first creation takes the class lock.
	 */
	public static GameboxSqliteHelper getInstanceHelper(Context cxt) {
		if (helper == null) {
			synchronized (GameboxSqliteHelper.class) {
				if (helper == null) {
					helper = new GameboxSqliteHelper(cxt);
				}
			}
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL("create table sys_region (region_id varchar(25) primary key, region_name varchar(25), region_code  varchar(25),level_id varchar(25),father_id varchar(25),sort varchar(25),dr varchar(25))");
		// 消息表
		db.execSQL("create table messages (_id integer primary key , title varchar(25), content varchar(300),type integer,state integer,time varchar(25),uid integer,isRead integer)");
		db.execSQL("create table cms(_id integer primary key , type integer,title varchar(50),tag varchar(50),content varchar(300),mtype integer,m_url varchar(50),t_url varchar(50),comment_count integer,collect_count integer,good_count integer,bad_count integer,ctime varchar(50),r_url varchar(50),m_width integer,m_height integer,uid integer)");
		db.execSQL("create table mycms(_id integer, type integer,title varchar(50),tag varchar(50),content varchar(300),mtype integer,m_url varchar(500),t_url varchar(500),comment_count integer,collect_count integer,good_count integer,bad_count integer,ctime varchar(50),r_url varchar(500),m_width integer,m_height integer,uid integer,author varchar(50),head varchar(500),transfer_count integer,author_id integer,user_type integer)");
		
		// 发过的动态操作
		db.execSQL("create table cms_action(_id integer,action_type integer,uid integer)");
		db.execSQL("create table cms_collect(_id integer,uid integer)");
		
		// vacuum动作
		db.execSQL("create table vacuum(o_time varchar(25))");

		db.execSQL("create table mygame(_id integer primary key autoincrement,package_name varchar(50),describe varchar(500))");
		// 正在下载、已经下载的列表
		db.execSQL("create table download_apk(_id integer primary key autoincrement,package_name varchar(50),file_size integer)");
		
		// 游戏类型
		db.execSQL("CREATE TABLE game_class(c_id integer, c_name varchar(10), c_icon varchar(100),time long,img_state integer)");
	
		// 榜单
		db.execSQL("CREATE TABLE game_rank (app_id integer,	icon varchar(100),	name varchar(20),size varchar(10),net_url BLOB_TEXT,company varchar(50),level integer, "
				+ "install_count integer,tag varchar(10),package_name varchar(50),version_code integer,	version_name varchar(20),time long,preview varchar(100))");

		// 游戏列表
		db.execSQL("CREATE TABLE game_list (app_id integer,c_id integer,type integer,icon varchar(100),	name varchar(20),size " +
				"varchar(10),net_url BLOB_TEXT,company varchar(50),level integer, install_count integer," +
				"tag varchar(10),package_name varchar(50),version_code integer,	version_name varchar(20)," +
				"time long,preview varchar(100))");

		// 精选内容
		db.execSQL("CREATE TABLE game_choice(app_id varchar(20),	type integer,icon varchar(100),	name varchar(20)," +
				"size varchar(10),net_url varchar(500),company varchar(50), level integer," +
				"install_count integer,position integer,package_name varchar(50),list_type integer,"
				+ "version_code integer,	version_name varchar(20),time long,image varchar(500),preview varchar(1500))");

		
		// 掉落积分规则表
		db.execSQL("create table drop_rule(_id integer primary key autoincrement,point integer,image_shine varchar(500),image_gold varchar(500)," +
				"drop_date varchar(50),drop_start_hour integer,drop_end_hour integer,max_count integer," +
				"cur_count integer,min_gap integer,max_gap integer,uid integer)");

		// 汐颜秀赞踩表
		db.execSQL("create table cms_comments_ding(cid integer,uid integer)");
		//汐颜秀详情列表
		db.execSQL("create table sister_img_detail(img_id integer,pic varchar(50),description varchar(500)," +
				"comment_count integer,tid integer)");

		//汐颜秀列表
		db.execSQL("create table sister_img(img_id integer,cover varchar(100),description varchar(500)," +
				"comment_count integer,uid integer,head varchar(100),nickname varchar(50),pic_count integer,user_type integer," +
				"create_time varchar(50),itemwidth integer , itemheight integer)");
		//cms的赞踩
		db.execSQL("create table cms_gb_count(cid integer,gcount integer,bcount integer)");
	}

	/**
	 * Rebuilds the database file to reclaim free pages, using the writable database.
	 */
	public synchronized void vacuum() {
		getWritableDatabase().execSQL("vacuum;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("数据库开始更新");
		
		// Drops and recreates sister_img with the same columns as onCreate, so its cached rows are
		// lost on every upgrade while every other table keeps its data.
		db.execSQL("drop table if exists sister_img");
		db.execSQL("create table sister_img(img_id integer,cover varchar(100),description varchar(500)," +
				"comment_count integer,uid integer,head varchar(100),nickname varchar(50),pic_count integer,user_type integer," +
				"create_time varchar(50),itemwidth integer , itemheight integer)");
		System.out.println("数据库完成更新");
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Polls every 10 ms while either lock check reports a lock, logging a warning each round; an
	 * interruption is printed and the loop carries on.
	 */
	private synchronized void waitIfDbIsLock(SQLiteDatabase db) {
		while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			Log.w("GameboxSqliteHelper", "db is locked by other or current threads!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// The handle is returned only once the lock check stops reporting a lock.
		SQLiteDatabase db = super.getWritableDatabase();
		waitIfDbIsLock(db);
		return db;
	}
}
