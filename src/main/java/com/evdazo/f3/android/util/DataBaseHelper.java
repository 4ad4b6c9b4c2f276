/*
 * Opens the client database and offers thin query, insert, update and delete helpers that take a
 * table name, so one instance serves every table in it. onCreate builds the message, message type
 * and user log tables, plus two indexes on t_msg. The per-module SNS tables are created only when
 * createSNSTable is called. onUpgrade reruns onCreate, which adds only missing tables and indexes.
 * The select helpers return open cursors that the caller must close.
 */
package com.evdazo.f3.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 客户端数据库 {@value #DATABASE_NAME}。
 * <p>
 * Tables created here: t_msg (推送消息), t_msg_type (消息类型), t_user_log (用户日志, see
 * LogManager) and, per module, the SNS tables of createSNSTable. Other modules create their own
 * per-module tables in this database (videob DataBaseBean, csa CsaDatabase). Integer columns are
 * declared INTEGER, so values written as Java strings ("1", "80") compare as numbers.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "ec602935.db";
	/**
	 * Raising this number triggers onUpgrade, which only creates missing tables and indexes.
	 * Columns added to an existing CREATE statement would not reach databases already on devices.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_MSG = "t_msg";
	public static final String TABLE_MSG_TYPE = "t_msg_type";
	public static final String TABLE_USER_LOG = "t_user_log";
	/** SNS 圈子列表 (每个模块一张表，表名后接 moduleType) */
	public static final String TABLE_SNS_CIRCLE = "sns_circle_table_";
	/** SNS 每个圈子已取到的最大消息 id (每个模块一张表，表名后接 moduleType) */
	public static final String TABLE_SNS_CIRCLE_MSG = "sns_circle_msg_table_";

	/**
	 * is_lock has no DEFAULT, so rows inserted without it hold NULL, unlike the other INTEGER
	 * flags, which start at 0.
	 */
	private static final String CREATE_MSG = "CREATE TABLE IF NOT EXISTS " + TABLE_MSG + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "msg_id TEXT, "
			+ "folder_Name TEXT, "
			+ "push_id TEXT, "
			+ "url TEXT, "
			+ "is_received INTEGER DEFAULT 0, "
			+ "from_User_id TEXT, "
			+ "to_user_id TEXT, "
			+ "contact_name TEXT, "
			+ "subject TEXT, "
			+ "content TEXT, "
			+ "time INTEGER DEFAULT 0, "
			+ "notify_from INTEGER DEFAULT 0, "
			+ "remark TEXT, "
			+ "is_report INTEGER DEFAULT 0, "
			+ "msg_edit_type INTEGER DEFAULT 0, "
			+ "attachmentid TEXT DEFAULT '', "
			+ "attachments TEXT DEFAULT '', "
			+ "try_number INTEGER DEFAULT 0, "
			+ "status INTEGER DEFAULT 0, "
			+ "type_id INTEGER DEFAULT 0, "
			+ "is_private INTEGER DEFAULT 0, "
			+ "forward_id TEXT, "
			+ "size INTEGER DEFAULT 0, "
			+ "is_lock INTEGER)";

	private static final String CREATE_MSG_TYPE = "CREATE TABLE IF NOT EXISTS " + TABLE_MSG_TYPE
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "type_id INTEGER DEFAULT 0, "
			+ "type_name TEXT, "
			+ "icon_key TEXT, "
			+ "ec_id TEXT, "
			+ "status INTEGER DEFAULT 0, "
			+ "torder INTEGER DEFAULT 0, "
			+ "version INTEGER DEFAULT 0)";

	/**
	 * log_time holds milliseconds from System.currentTimeMillis, written by LogManager. Reads and
	 * deletes compare against it with <=.
	 */
	private static final String CREATE_USER_LOG = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_LOG
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "log_time INTEGER, "
			+ "log_type INTEGER, "
			+ "msisdn TEXT, "
			+ "msg_id TEXT, "
			+ "push_id TEXT, "
			+ "link TEXT)";

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MSG);
		// These indexes serve lookups by push_id or msg_id, for example
		// selectByColumnName(TABLE_MSG, "push_id", id). IF NOT EXISTS lets onUpgrade run these
		// statements again without error.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_t_msg_push_id ON " + TABLE_MSG + " (push_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_t_msg_msg_id ON " + TABLE_MSG + " (msg_id)");
		db.execSQL(CREATE_MSG_TYPE);
		db.execSQL(CREATE_USER_LOG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * 创建 SNS 模块的表 (已存在则不变)：
	 * sns_circle_table_&lt;moduleType&gt; (circle_id, circle_name, circle_description,
	 * circle_img_url, circle_user_count, circle_no_read_count, circle_audit_status,
	 * circle_audit_remark, circle_default, circle_order) and sns_circle_msg_table_&lt;moduleType&gt;
	 * (circle_id, max_msg_id).
	 */
	public void createSNSTable(int moduleType) {
		SQLiteDatabase db = getWritableDatabase();
		// The table name is built by appending moduleType; for example, module 5 gives
		// sns_circle_table_5. Calling again for the same module leaves the existing table and its
		// rows untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SNS_CIRCLE + moduleType + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "circle_id INTEGER, "
				+ "circle_name TEXT, "
				+ "circle_description TEXT, "
				+ "circle_img_url TEXT, "
				+ "circle_user_count INTEGER DEFAULT 0, "
				+ "circle_no_read_count INTEGER DEFAULT 0, "
				+ "circle_audit_status INTEGER DEFAULT 0, "
				+ "circle_audit_remark TEXT, "
				+ "circle_default INTEGER DEFAULT 0, "
				+ "circle_order INTEGER DEFAULT 0)");
		// circle_id is the primary key here, so each circle holds at most one max_msg_id row.
		// Inserting the same circle again through insert fails and returns -1 instead of adding a
		// duplicate.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SNS_CIRCLE_MSG + moduleType + " ("
				+ "circle_id INTEGER PRIMARY KEY, "
				+ "max_msg_id INTEGER DEFAULT 0)");
	}

	/** 整张表 */
	public Cursor select(String table) {
		// No selection and no ORDER BY, so the row order is whatever SQLite returns.
		return getReadableDatabase().query(table, null, null, null, null, null, null);
	}

	/** 按 _id 查询；返回已移到该行的 Cursor，没有该行时返回 null */
	public Cursor selectById(String table, int id) {
		// The id is bound as text. The INTEGER affinity of _id makes "7" match the row whose _id
		// is 7.
		Cursor cursor = getReadableDatabase().query(table, null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		// When moveToFirst is false there is no matching row. The cursor is closed here, so the
		// null return leaves nothing open.
		if (cursor.moveToFirst()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	/** column = value 的所有行 */
	public Cursor selectByColumnName(String table, String column, String value) {
		// Only the value is bound; the column name is placed into the SQL as given. Against an
		// INTEGER column a numeric string matches by number; for example, "80" finds 80.
		return getReadableDatabase().query(table, null, column + " = ?", new String[] { value },
				null, null, null);
	}

	/** where ("" 或 null 表示全部) 与参数 */
	public Cursor selectByConditions(String table, String where, String[] whereArgs) {
		return selectByConditionsAndOrder(table, where, whereArgs, null);
	}

	public Cursor selectByConditionsAndOrder(String table, String where, String[] whereArgs,
			String orderBy) {
		// A blank where such as "   " becomes null, so the query has no WHERE clause and returns
		// every row.
		if (where != null && where.trim().length() == 0) {
			where = null;
		}
		return getReadableDatabase().query(table, null, where, whereArgs, null, null, orderBy);
	}

	/** @return the new row id, -1 on failure */
	public long insert(String table, ContentValues values) {
		// SQLiteDatabase.insert catches SQL errors and reports them as -1 instead of throwing, so
		// check the result.
		return getWritableDatabase().insert(table, null, values);
	}

	/** @return the number of rows changed */
	public int updateById(String table, int id, ContentValues values) {
		// Returns 0 when no row has the given id.
		return getWritableDatabase().update(table, values, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	/** 修改一列 */
	public int updateColumnValues(String table, int id, String column, String value) {
		ContentValues values = new ContentValues();
		// The value is stored as a string. In an INTEGER column SQLite converts numeric text, so
		// "1" is stored as the number 1.
		values.put(column, value);
		return updateById(table, id, values);
	}

	/** 按 _id 删除 */
	public int delete(String table, int id) {
		// Returns the number of rows removed: 1 when the id exists, 0 otherwise, since _id is the
		// primary key.
		return getWritableDatabase().delete(table, "_id = ?", new String[] { String.valueOf(id) });
	}
}
