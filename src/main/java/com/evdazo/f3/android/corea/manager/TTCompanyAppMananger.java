/*
 * Keeps the company app list in one SQLite table of the DataBaseHelper database. getComAppList
 * reads every row into TTCompanyApp objects, and saveComAppList deletes all rows and inserts the
 * given apps in one transaction. Both run CREATE TABLE IF NOT EXISTS before touching the table, so
 * neither depends on the other having run first. Both hold dbLock for the whole time they use the
 * database and open and close their own DataBaseHelper, so within this class a read never overlaps
 * a save.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的企业应用列表：客户端数据库 (DataBaseHelper) 中的表 {@value #TABLE_COMPANY_APP}，
 * 按 torder 排序。The table is created here when first used, as the modules do with their own
 * tables in that database.
 */
public class TTCompanyAppMananger {

	public static final String TABLE_COMPANY_APP = "t_company_app";

	/**
	 * Columns mirror TTCompanyApp fields one for one; _id is only the row key and breaks ties
	 * between apps with the same torder.
	 */
	private static final String CREATE_COMPANY_APP = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_COMPANY_APP + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "app_id INTEGER DEFAULT 0, "
			+ "app_name TEXT, "
			+ "icon_key TEXT, "
			+ "url TEXT, "
			+ "native_type TEXT, "
			+ "module_id INTEGER DEFAULT 0, "
			+ "interface_url TEXT, "
			+ "module_type TEXT, "
			+ "version INTEGER DEFAULT 0, "
			+ "torder INTEGER DEFAULT 0)";

	/**
	 * Serializes reads and saves within the process, so one call's dbHelper.close never runs in
	 * the middle of another call's work.
	 */
	private static final Object dbLock = new Object();

	/**
	 * 读取本地保存的应用。
	 *
	 * @param itemList the list to fill (cleared first), so an adapter that holds it sees the apps;
	 *            null makes a new list
	 * @return the filled list
	 */
	public static List<TTCompanyApp> getComAppList(Context context, List<TTCompanyApp> itemList) {
		if (itemList == null) {
			itemList = new ArrayList<TTCompanyApp>();
		}
		// Rows go to a separate list so that itemList is cleared only after reading ends; after a
		// failure it gets the rows read so far, possibly none.
		List<TTCompanyApp> apps = new ArrayList<TTCompanyApp>();
		synchronized (dbLock) {
			DataBaseHelper dbHelper = new DataBaseHelper(context);
			Cursor cursor = null;
			try {
				// A writable database is needed because the CREATE TABLE statement may have to run
				// here.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.execSQL(CREATE_COMPANY_APP);
				// Sorts by torder, then by _id, so apps with equal order come back in insertion
				// order, which is the order saveComAppList received them.
				cursor = db.query(TABLE_COMPANY_APP, null, null, null, null, null, "torder, _id");
				while (cursor.moveToNext()) {
					TTCompanyApp app = new TTCompanyApp();
					app.setId(cursor.getInt(cursor.getColumnIndex("app_id")));
					app.setAppName(text(cursor, "app_name"));
					app.setIconKey(text(cursor, "icon_key"));
					app.setUrl(text(cursor, "url"));
					app.setNativeType(text(cursor, "native_type"));
					app.setModuleId(cursor.getInt(cursor.getColumnIndex("module_id")));
					app.setInterfaceUrl(text(cursor, "interface_url"));
					app.setModuleType(text(cursor, "module_type"));
					app.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
					app.setOrder(cursor.getInt(cursor.getColumnIndex("torder")));
					apps.add(app);
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
		}
		itemList.clear();
		itemList.addAll(apps);
		return itemList;
	}

	/**
	 * 用 apps 替换本地保存的全部应用。
	 *
	 * @return false when the database could not be written (the old list then stays)
	 */
	public static boolean saveComAppList(Context context, List<TTCompanyApp> apps) {
		synchronized (dbLock) {
			DataBaseHelper dbHelper = new DataBaseHelper(context);
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.execSQL(CREATE_COMPANY_APP);
				// The delete and every insert share one transaction, so if any step throws,
				// setTransactionSuccessful is skipped and endTransaction rolls the table back to
				// the old list.
				db.beginTransaction();
				db.delete(TABLE_COMPANY_APP, null, null);
				for (TTCompanyApp app : apps) {
					ContentValues cv = new ContentValues();
					cv.put("app_id", app.getId());
					cv.put("app_name", app.getAppName());
					cv.put("icon_key", app.getIconKey());
					cv.put("url", app.getUrl());
					cv.put("native_type", app.getNativeType());
					cv.put("module_id", app.getModuleId());
					cv.put("interface_url", app.getInterfaceUrl());
					cv.put("module_type", app.getModuleType());
					cv.put("version", app.getVersion());
					cv.put("torder", app.getOrder());
					db.insert(TABLE_COMPANY_APP, null, cv);
				}
				db.setTransactionSuccessful();
				// The commit itself happens in endTransaction in the finally block, which runs
				// after this return value is chosen.
				return true;
			} catch (Exception e) {
				LogManager.logEx(e);
				return false;
			} finally {
				// inTransaction covers the case where getWritableDatabase or the CREATE statement
				// threw before beginTransaction ran.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				dbHelper.close();
			}
		}
	}

	/**
	 * Null column values become empty strings, the same defaults that TTCompanyApp's string fields
	 * start with.
	 */
	private static String text(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		return value == null ? "" : value;
	}
}
