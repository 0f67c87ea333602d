/*
 * Holds the app-wide keys, directory and file names, and the int codes that screens, intents and
 * server calls share. Both sender and receiver read these values, so changing one changes both
 * sides at once. isScroll is the only field that isn't final, which makes it shared global state
 * rather than a constant.
 */
package com.obvevo.recreation.util;

public class Constant {
	
	public static final String PACK_NAME = "JieMen";
	public static final String BOX_NAME = "姐闷儿";
	public static final String DOWNLOAD_APK_DIR = "downloadAPK";
	public static final String DOWNLOAD_CMS_DIR = "姐闷儿";
	public static final String DB_NAME = "db.db";
	public static final String DB_PATH = "/data/data/com.obvevo.gamebox/databases/";
	public static final String UPDATE_DB_SHARE = "update_db_share";
	public static final String DB_INSTALLED_APP = "db.db";
	public static final String DB_GameBoxCache = "GameBoxCache.db";
	public static final String SPLASH_IAMGE_NAME = "app_splash.jpg";
	public static final String CACHE_DIR = "cache";
	public static final String REQUEST_ADDRESS = "http://192.168.1.250:80/gamecenter.service";
	public static final String REM_CACHE_FILE = "remCacheFile";//记录登录用户缓存数据文件的目录名
	public static final int SUCCESS = 1;
	public static final int NEED_LOGIN = 1;
	public static final int NET_FAILED = 2;
	public static final int NEED_NOT_LOGIN = 0;
	/**
	 * Not final, so any class can set it and every reader sees the change. It starts as false.
	 */
	public  static boolean isScroll = false;//游戏、政示图集 是否允许滑动
	
	/**
	 * The REMOVE codes run from 20000 to 20003 and must stay distinct from one another wherever
	 * they are compared.
	 */
	public static final int REMOVE_CODE = 20000;
	public static final int REMOVE_GO_CMS = 20001;
	public static final int REMOVE_GO_GAME = 20002;
	public static final int REMOVE_OK = 20003;
	
	//--------------------- 打开相机   -----------------------------//
	public static final int OPEN_CAMERA = 11;     //启动相机成功
	/**
	 * These continue the block that starts with OPEN_CAMERA at 11, so a new value added here must
	 * not reuse 11 to 13.
	 */
	public static final int OPEN_GALLERY = 12;
	public static final int RESTULT = 13;
	//--------------------------------- start Game -------------------------------------
	public static final String TARGET = "action_target";
	public static final int TARGET_START_GAME = 100;       //启动 游戏
	public static final int TARGET_WRITE_COMMENT = 200;//发表评论
	public static final int TARGET_EDIT_INFO = 300;
	// 启动 游戏 by   start_type ---->   action 
	public static final String START_GAME_BY_TYPE = "start_type";

	//打开方式一：通过package包名
	public static final int START_GAME_BY_PACKAGE  = 101 ;
	/**
	 * Extra key carrying the package name when START_GAME_BY_TYPE holds START_GAME_BY_PACKAGE.
	 */
	public static final String START_GAME_PACKAGE  = "package";
	//打开方式二：通过action识别符
	public static final int START_GAME_BY_ACTION  = 102 ;
	/**
	 * Extra keys carrying the action string and its params when START_GAME_BY_TYPE holds
	 * START_GAME_BY_ACTION.
	 */
	public static final String START_GAME_ACTION  = "action";
	public static final String START_GAME_ACTION_PARAMS  = "params";
	
	
	//写评论 ：type
	public static final String WRITE_COMMENT = "comment_type";
	public static final int WRITE_CMS_COMMENT = 201;
	public static final int WRITE_GAME_COMMENT = 202;
	
	//周动态 写评论ID
	public static final String COMMENT_ID = "cid";
	//------------------------------------------- back 跳转结果 ------------------------
	public static final int FOR_RESULT_GAME_WRITE_COMMENT_CODE = 7000;//去游戏写评论RECODE
	public static final int FOR_RESULT_GAME_WRITE_SUCESS_CODE = 7001;//去游戏写评论成功
	public static final int FOR_RESULT_CMS_WRITE_COMMENT_CODE = 8000;//去周动态写评论RECODE
	public static final int FOR_RESULT_CMS_WRITE_SUCESS_CODE = 8001;//去周动态写评论成功
	public static final int FOR_RESULT_GAME_GALLERY_CODE = 9000;
	
	
	
	//-------------------------start app params api ---------------------------------
	//系统类型：在线入口是 a
	public static final String OS_TYPE = "a";
	
	//每日登录
	public static final String ACT_TYPE_EVERY_DAY_LOGIN = "EVERY_DAY_LOGIN";
	//周动态评论
	public static final String ACT_TYPE_CMS_COMMENT = "EVERY_CMS_COMMNETS";
	//周动态转发
	public static final String ACT_TYPE_CMS_FORWORD = "EVERY_FORWORD";
	//绑定手机
	public static final String ACT_TYPE_BIND_PHONE = "BIND_PHONE";
	//绑定邮箱
	public static final String ACT_TYPE_BIND_EMAIL = "BIND_EMAIL";
	//修改头像 
	public static final String ACT_TYPE_UPDATE_PHOTO = "UPLOAD_HEAD";
	
}
