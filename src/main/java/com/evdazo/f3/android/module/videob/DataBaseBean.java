/*
 * Holds the column names of a video list table and creates one such table per act value.
 * createVideoTable appends the act to the base name, e.g. act 2 gives video_list_table_2, and
 * makes VIDEO_VID the integer primary key, with every other column as TEXT.
 */
package com.evdazo.f3.android.module.videob;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 数据库类
 */
public class DataBaseBean {
	public static final String ID = BaseColumns._ID;
	public static final String TT_DATA_PATH = "/F3/sys";
	

	/**
	 * Implements BaseColumns, so _ID and _COUNT can also be reached through this class, though
	 * createVideoTable declares no _id column.
	 */
	public static final class VIDEO_LIST_TABLE implements BaseColumns{
		public static final String TABLE_NAME = "video_list_table";
		//视频ID
		public static final String VIDEO_VID = "video_vid";
		//视频内ID
		public static final String VIDEO_XPVID = "video_xpvid";
		//视频内标题
		public static final String VIDEO_TITLE = "video_title";
		//视频容量
		public static final String VIDEO_SIZE = "video_size";
		//视频时长  
		public static final String VIDEO_DURATION = "video_duration";
		//视频直播URL
		public static final String VIDEO_LIVE_URL = "video_live_url";
		//视频点播URL
		public static final String VIDEO_VOD_URL = "video_vod_url";
		//视频开始时间
		public static final String VIDEO_START_TIME = "video_start_time";
		//视频结束时间
		public static final String VIDEO_END_TIME = "video_end_time";
		//视频缩略图
		public static final String VIDEO_THUMB_NAIL = "video_sub_nail";
		//视频简介
		public static final String VIDEO_DESCRIPTION = "video_description";
		//手机号
		public static final String VIDEO_MSISDN = "video_msisdn";
		//用户添加时间
		public static final String VIDEO_ADD_TIME = "video_add_time";
	}
  
	 /** 
     * 创建直播列表表，其中包含下载相关信息
     * @param act 下载平台标示
     * @param db 数据库实例化对象
     */
    public static void createVideoTable(int act ,SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call for the same act do nothing; as an INTEGER PRIMARY
        // KEY, video_vid is the rowid, so no two rows can share a vid.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+VIDEO_LIST_TABLE.TABLE_NAME+"_"+act+" ("
                + VIDEO_LIST_TABLE.VIDEO_VID + " INTEGER PRIMARY KEY ," 
                + VIDEO_LIST_TABLE.VIDEO_XPVID + " TEXT, "
                + VIDEO_LIST_TABLE.VIDEO_TITLE + " TEXT, " 
                + VIDEO_LIST_TABLE.VIDEO_SIZE + " TEXT, " 
                + VIDEO_LIST_TABLE.VIDEO_DURATION + " TEXT, "
                + VIDEO_LIST_TABLE.VIDEO_LIVE_URL + " TEXT, " 
                + VIDEO_LIST_TABLE.VIDEO_VOD_URL + " TEXT, " 
                + VIDEO_LIST_TABLE.VIDEO_START_TIME + " TEXT, " 
                + VIDEO_LIST_TABLE.VIDEO_END_TIME + " TEXT, "
                + VIDEO_LIST_TABLE.VIDEO_THUMB_NAIL + " TEXT, " 
                + VIDEO_LIST_TABLE.VIDEO_DESCRIPTION + " TEXT, "
                + VIDEO_LIST_TABLE.VIDEO_MSISDN + " TEXT, "
                + VIDEO_LIST_TABLE.VIDEO_ADD_TIME + " TEXT "
                
                + ");");
        
        // The handle passed in is closed here, so the caller must not use that same SQLiteDatabase
        // after this returns.
        db.close();
    }
	
}
