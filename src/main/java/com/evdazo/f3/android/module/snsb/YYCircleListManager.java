/*
 * Fetches the circle list from the server, turns each Info entry into a YYCircle and overwrites
 * the module type's circle table with it. getCircleListFromDB later reads the table back in stored
 * order. A second table keeps the highest read message id per circle, read and written on its own.
 * Every database access synchronizes on one static lock and opens and closes its own
 * DataBaseHelper, so calls from different threads run one at a time. getCircleListFromServer does
 * both network and disk work before returning, so callers run it on a worker thread, as
 * YYGetCircleListFromServerTask does.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.Response;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子列表：fetched with GetCirclesList and kept, per module type, in the SNS tables that
 * DataBaseHelper.createSNSTable makes (the circles in sns_circle_table_&lt;type&gt;, the highest
 * message id read in each circle in sns_circle_msg_table_&lt;type&gt;). The tables must exist.
 */
public class YYCircleListManager {

	/**
	 * This single lock is shared by all four database methods, so a read never overlaps the
	 * delete-and-insert of saveCircleList.
	 */
	private static final Object dbLock = "snsdblock";

	/**
	 * 从服务器取圈子列表 and replace the stored list with it.
	 *
	 * @param request {ECID, Msisdn, CInfo "cid:maxMsgId,..."}
	 * @return the circles in the server's order, or null when the request failed or was refused
	 */
	public static LinkedList<YYCircle> getCircleListFromServer(Context context, JSONObject request,
			int moduleType) {
		JSONObject result = new Response().execute(Constants.SNSB_SERVER_DOMAIN
				+ Constants.METHOD_GETCIRCLES, request);
		// A null reply and a reply with Result false both yield null and leave the stored list
		// untouched, so a caller can fall back to getCircleListFromDB.
		if (result == null || !result.optBoolean("Result")) {
			LogManager.d("YYCircleListManager", "GetCirclesList: " + result);
			return null;
		}
		LinkedList<YYCircle> list = new LinkedList<YYCircle>();
		try {
			JSONArray info = result.optJSONArray("Info");
			// A reply without an Info array gives an empty list, and that empty list still
			// replaces the stored one.
			for (int i = 0; info != null && i < info.length(); i++) {
				JSONObject obj = info.getJSONObject(i);
				YYCircle circle = new YYCircle();
				// CID is required: getInt throws when it is absent or not a number, and the catch
				// then discards the whole reply without saving. The other fields fall back to
				// optString and optInt defaults ("" or 0).
				circle.setId(obj.getInt("CID"));
				circle.setCname(obj.optString("CName"));
				circle.setDescription(obj.optString("Description"));
				// The key is turned into a thumbnail address here, so the table stores
				// ready-to-load URLs rather than raw keys.
				circle.setImgurl(SNSPictureManager.getImgURLFromKey(obj.optString("ImgUrl"), false));
				circle.setUserCount(obj.optInt("UserCount"));
				circle.setNoReadCount(obj.optInt("NoReadCount"));
				circle.setAuditStatus(obj.optInt("AuditStatus"));
				circle.setAuditRemark(obj.optString("AuditRemark"));
				circle.setDefaultCircle(obj.optInt("DefaultCircle"));
				list.add(circle);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Saved only after every entry has parsed, so a half-read reply never reaches the table.
		saveCircleList(context, list, moduleType);
		return list;
	}

	/** 本地缓存的圈子列表 (empty when there is none) */
	public static LinkedList<YYCircle> getCircleListFromDB(Context context, int moduleType) {
		LinkedList<YYCircle> list = new LinkedList<YYCircle>();
		synchronized (dbLock) {
			DataBaseHelper helper = new DataBaseHelper(context);
			Cursor cursor = null;
			try {
				// Sorted by circle_order, the position saveCircleList wrote, which brings back the
				// server's order.
				cursor = helper.getReadableDatabase().query(
						DataBaseHelper.TABLE_SNS_CIRCLE + moduleType, null, null, null, null,
						null, "circle_order");
				while (cursor.moveToNext()) {
					YYCircle circle = new YYCircle();
					circle.setId(cursor.getInt(cursor.getColumnIndex("circle_id")));
					circle.setCname(cursor.getString(cursor.getColumnIndex("circle_name")));
					circle.setDescription(cursor.getString(cursor
							.getColumnIndex("circle_description")));
					circle.setImgurl(cursor.getString(cursor.getColumnIndex("circle_img_url")));
					circle.setUserCount(cursor.getInt(cursor.getColumnIndex("circle_user_count")));
					circle.setNoReadCount(cursor.getInt(cursor
							.getColumnIndex("circle_no_read_count")));
					circle.setAuditStatus(cursor.getInt(cursor
							.getColumnIndex("circle_audit_status")));
					circle.setAuditRemark(cursor.getString(cursor
							.getColumnIndex("circle_audit_remark")));
					circle.setDefaultCircle(cursor.getInt(cursor.getColumnIndex("circle_default")));
					list.add(circle);
				}
			} catch (Exception e) {
				// A failure such as a missing table is only logged; the caller gets the circles
				// read up to that point, often none.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				helper.close();
			}
		}
		return list;
	}

	/** 圈子里已读到的最大消息 id，0 when none is stored */
	public static int getCircleMaxMsgId(Context context, int circleId, int moduleType) {
		int maxMsgId = 0;
		synchronized (dbLock) {
			DataBaseHelper helper = new DataBaseHelper(context);
			Cursor cursor = null;
			try {
				cursor = helper.getReadableDatabase().query(
						DataBaseHelper.TABLE_SNS_CIRCLE_MSG + moduleType,
						new String[] { "max_msg_id" }, "circle_id = ?",
						new String[] { String.valueOf(circleId) }, null, null, null);
				// Only the first matching row is read; with no row the result stays 0.
				if (cursor.moveToFirst()) {
					maxMsgId = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				helper.close();
			}
		}
		return maxMsgId;
	}

	/** 记下圈子里已读到的最大消息 id */
	public static void updateCircleMsgId(Context context, int circleId, int maxMsgId,
			int moduleType) {
		synchronized (dbLock) {
			DataBaseHelper helper = new DataBaseHelper(context);
			try {
				ContentValues values = new ContentValues();
				values.put("circle_id", circleId);
				values.put("max_msg_id", maxMsgId);
				// CONFLICT_REPLACE deletes any existing row that clashes with this one on a unique
				// constraint before inserting. Where such a constraint covers circle_id, this
				// overwrites the stored id instead of adding a second row.
				helper.getWritableDatabase().insertWithOnConflict(
						DataBaseHelper.TABLE_SNS_CIRCLE_MSG + moduleType, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				helper.close();
			}
		}
	}

	/** The stored list is replaced as a whole; the read message ids stay. */
	private static void saveCircleList(Context context, LinkedList<YYCircle> list, int moduleType) {
		synchronized (dbLock) {
			DataBaseHelper helper = new DataBaseHelper(context);
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// The delete and all inserts share one transaction. Unless
				// setTransactionSuccessful is reached, endTransaction rolls everything back and
				// the old list survives.
				db.beginTransaction();
				String table = DataBaseHelper.TABLE_SNS_CIRCLE + moduleType;
				db.delete(table, null, null);
				int order = 0;
				for (YYCircle circle : list) {
					ContentValues values = new ContentValues();
					values.put("circle_id", circle.getId());
					values.put("circle_name", circle.getCname());
					values.put("circle_description", circle.getDescription());
					values.put("circle_img_url", circle.getImgurl());
					values.put("circle_user_count", circle.getUserCount());
					values.put("circle_no_read_count", circle.getNoReadCount());
					values.put("circle_audit_status", circle.getAuditStatus());
					values.put("circle_audit_remark", circle.getAuditRemark());
					values.put("circle_default", circle.getDefaultCircle());
					// The order counts 0, 1, 2… in list order; for example, the third circle gets
					// 2, which getCircleListFromDB sorts on.
					values.put("circle_order", order++);
					// insert reports a failed row by returning -1 rather than throwing, so a
					// rejected row is skipped while the rest still commit.
					db.insert(table, null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					try {
						// endTransaction is wrapped on its own so that helper.close still runs if
						// it throws.
						db.endTransaction();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				helper.close();
			}
		}
	}
}
