/*
 * Names the columns of the per-module chat message table and creates that table together with an
 * index on cs_id.
 */
package com.evdazo.f3.android.module.csa;

import android.database.sqlite.SQLiteDatabase;

/**
 * 客服模块的表 (在 DataBaseHelper 的数据库中，每个模块实例一张表，表名后接 moduleType)：
 * csa_message_table_&lt;moduleType&gt;, one row per ChatMsgItem.
 */
public class CsaDatabase {

	public static final String TABLE_MESSAGE = "csa_message_table_";

	public static final String ID = "_id";
	public static final String CS_ID = "cs_id";
	public static final String CON_ID = "con_id";
	public static final String MSG_ID = "msg_id";
	public static final String MSG_STR = "msg_str";
	public static final String ADD_TIME = "add_time";
	public static final String NAME = "name";
	/** 1: 收到的消息, 0: 自己发出的消息 */
	public static final String IS_COM_MSG = "is_com_msg";
	public static final String MSG_TYPE = "msg_type";
	public static final String STATUS = "status";

	/**
	 * E.g. moduleType 3 gives csa_message_table_3.
	 */
	public static String getMessageTable(int moduleType) {
		return TABLE_MESSAGE + moduleType;
	}

	/** 创建聊天消息表 (已存在则不变) */
	public static void createNewsTable(int moduleType, SQLiteDatabase db) {
		// IF NOT EXISTS lets saveMessageToDB call this before every save. AUTOINCREMENT never
		// reuses a row id, so _id order stays the order rows were saved in, even after deletes.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getMessageTable(moduleType) + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CS_ID + " INTEGER DEFAULT 0, "
				+ CON_ID + " INTEGER DEFAULT 0, "
				+ MSG_ID + " TEXT, "
				+ MSG_STR + " TEXT, "
				+ ADD_TIME + " TEXT, "
				+ NAME + " TEXT, "
				+ IS_COM_MSG + " INTEGER DEFAULT 0, "
				+ MSG_TYPE + " INTEGER DEFAULT 0, "
				+ STATUS + " INTEGER DEFAULT 0)");
		// The index name includes the table name, e.g. idx_csa_message_table_3_cs_id, so each
		// module's table gets its own index for the cs_id lookups.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + getMessageTable(moduleType) + "_cs_id ON "
				+ getMessageTable(moduleType) + " (" + CS_ID + ")");
	}
}
