/*
 * Opens the music and video favourites database at version 1 and creates its four tables on first
 * open. onUpgrade reruns the same statements, each guarded by IF NOT EXISTS. An upgrade therefore
 * adds only missing tables and leaves existing tables and their columns as they were.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 音乐 / 视频收藏数据库 {@value #DATABASE_NAME} (videob DBTools)。
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "ec602935_music.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs. Because
	 * onUpgrade only creates missing tables, a new column on an existing table would need its own
	 * ALTER TABLE there.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 我听约先排序: sid = 排序 id, sortid = 星 id
		db.execSQL("CREATE TABLE IF NOT EXISTS star_my_sort ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sid INTEGER, "
				+ "sortid INTEGER)");
		// 视频收藏 / 下载 / 预约: type 0 视频下载, 1 收藏, 2 预约, 3 节目下载
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "vid INTEGER, "
				+ "vtitle TEXT, "
				+ "vtime TEXT, "
				+ "vcontent TEXT, "
				+ "vurl TEXT, "
				+ "vimage TEXT, "
				+ "vip INTEGER DEFAULT 0, "
				+ "type INTEGER DEFAULT 0, "
				+ "time INTEGER DEFAULT 0)");
		// 音乐: type 1 收藏, 2 下载, 3 我的曲库
		db.execSQL("CREATE TABLE IF NOT EXISTS music_fav ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sid INTEGER, "
				+ "mid INTEGER, "
				+ "mname TEXT, "
				+ "actor TEXT, "
				+ "count INTEGER DEFAULT 0, "
				+ "murl TEXT, "
				+ "mlrc TEXT, "
				+ "img01 TEXT, "
				+ "img02 TEXT, "
				+ "img03 TEXT, "
				+ "type INTEGER DEFAULT 0, "
				+ "time INTEGER DEFAULT 0, "
				+ "down_status INTEGER DEFAULT 0)");
		// One row per singer, with columns mirroring the five fields of Artist. starid is a
		// separate column from the autoincrement _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS music_star_title ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "starid INTEGER, "
				+ "starname TEXT, "
				+ "img01 TEXT, "
				+ "img02 TEXT, "
				+ "img03 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
