package com.evdazo.f3.android.module.csa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客服聊天消息的本地存取 (表 CsaDatabase.getMessageTable(moduleType))。Rows of one service are
 * ordered by their row id (_id), which grows in the order they were saved.
 */
public class MessageManager {

	/**
	 * One lock for every method, so no two calls through this class use the database at the same
	 * time.
	 */
	private static final Object dbLock = new Object();

	/**
	 * 保存消息。Each saved item gets its new row id (setId), so it can later be deleted or used
	 * as the anchor for loading older rows.
	 *
	 * @return true when every item was saved
	 */
	public static boolean saveMessageToDB(Context context, List<ChatMsgItem> list,
			int moduleType) {
		// A null list reports failure; an empty list saves nothing and reports success.
		if (list == null) {
			return false;
		}
		synchronized (dbLock) {
			DataBaseHelper dbHelper = null;
			try {
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// Creates the table when this module type has none yet, so the first save works.
				CsaDatabase.createNewsTable(moduleType, db);
				String table = CsaDatabase.getMessageTable(moduleType);
				List<Long> ids = new ArrayList<Long>();
				// All inserts share one transaction, so either every item is kept or none is.
				db.beginTransaction();
				try {
					for (ChatMsgItem item : list) {
						long rowId = db.insert(table, null, getCV(item));
						if (rowId == -1) {
							// endTransaction still runs; without setTransactionSuccessful the rows
							// already inserted are rolled back.
							return false;
						}
						ids.add(rowId);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Ids are set only after the commit, so a failed save leaves every item's id
				// unchanged.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setId(String.valueOf(ids.get(i)));
				}
				return true;
			} catch (Exception e) {
				LogManager.logEx(e);
				return false;
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/** 某客服的消息中最大的行号；没有消息时为 "0" */
	public static String getMaxId(Context context, int moduleType, int csid) {
		synchronized (dbLock) {
			DataBaseHelper dbHelper = null;
			Cursor cursor = null;
			try {
				dbHelper = new DataBaseHelper(context);
				cursor = dbHelper.getReadableDatabase().rawQuery(
						"SELECT MAX(" + CsaDatabase.ID + ") FROM "
								+ CsaDatabase.getMessageTable(moduleType) + " WHERE "
								+ CsaDatabase.CS_ID + " = ?",
						new String[] { String.valueOf(csid) });
				// MAX over no rows gives one row holding NULL, hence the isNull check.
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					return String.valueOf(cursor.getLong(0));
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
			// Also returned on error, including when the table does not exist yet, since this
			// method does not create it.
			return "0";
		}
	}

	/**
	 * 读取某客服的消息，oldest first.
	 *
	 * @param anchorId a row id
	 * @param count at most this many rows, the newest of those that qualify
	 * @param older true: rows before anchorId; false: rows up to and including anchorId
	 */
	public static List<ChatMsgItem> getMessageListFromDB(Context context, int moduleType,
			int csid, String anchorId, int count, boolean older) {
		List<ChatMsgItem> list = new ArrayList<ChatMsgItem>();
		synchronized (dbLock) {
			DataBaseHelper dbHelper = null;
			Cursor cursor = null;
			try {
				dbHelper = new DataBaseHelper(context);
				// Sorting by _id descending with the count as limit picks the newest qualifying
				// rows. Example: ids 1 to 10, anchor 8, count 3, older true gives 7, 6, 5.
				cursor = dbHelper.getReadableDatabase().query(
						CsaDatabase.getMessageTable(moduleType), null,
						CsaDatabase.CS_ID + " = ? AND " + CsaDatabase.ID + (older ? " < ?" : " <= ?"),
						new String[] { String.valueOf(csid), String.valueOf(Long.parseLong(anchorId)) },
						null, null, CsaDatabase.ID + " DESC", String.valueOf(count));
				while (cursor.moveToNext()) {
					list.add(getItem(cursor));
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		// Turns the descending result into oldest first: 7, 6, 5 becomes 5, 6, 7.
		Collections.reverse(list);
		return list;
	}

	/**
	 * 删除一条消息。
	 *
	 * @param id the local row id (ChatMsgItem.getId()), as CsMainUI passes it
	 * @return true when a row was deleted
	 */
	public static boolean deletemsgFromDBByMsgId(Context context, String id, int moduleType) {
		synchronized (dbLock) {
			DataBaseHelper dbHelper = null;
			try {
				dbHelper = new DataBaseHelper(context);
				// Matches on _id, so id must be the local row id, not the server msgId.
				return dbHelper.getWritableDatabase().delete(
						CsaDatabase.getMessageTable(moduleType), CsaDatabase.ID + " = ?",
						new String[] { id }) > 0;
			} catch (Exception e) {
				LogManager.logEx(e);
				return false;
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * 发送结果: the row whose msgId is still the temporary guid gets the server's msgId and the
	 * new status.
	 *
	 * @return true when a row was updated
	 */
	public static boolean updateMsgIdAndConIdByGuid(Context context, int moduleType,
			String newMsgId, String guid, int status) {
		synchronized (dbLock) {
			DataBaseHelper dbHelper = null;
			try {
				dbHelper = new DataBaseHelper(context);
				ContentValues cv = new ContentValues();
				cv.put(CsaDatabase.MSG_ID, newMsgId);
				cv.put(CsaDatabase.STATUS, status);
				// Only msg_id and status change; every row whose msg_id equals guid is updated.
				return dbHelper.getWritableDatabase().update(
						CsaDatabase.getMessageTable(moduleType), cv,
						CsaDatabase.MSG_ID + " = ?", new String[] { guid }) > 0;
			} catch (Exception e) {
				LogManager.logEx(e);
				return false;
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	private static ContentValues getCV(ChatMsgItem item) {
		ContentValues cv = new ContentValues();
		cv.put(CsaDatabase.CS_ID, item.getCsId());
		cv.put(CsaDatabase.CON_ID, item.getConId());
		cv.put(CsaDatabase.MSG_ID, item.getMsgId());
		cv.put(CsaDatabase.MSG_STR, item.getMsgStr());
		cv.put(CsaDatabase.ADD_TIME, item.getAddTime());
		cv.put(CsaDatabase.NAME, item.getName());
		// Stored as 1 or 0; getItem maps only 1 back to true.
		cv.put(CsaDatabase.IS_COM_MSG, item.isComMeg() ? 1 : 0);
		cv.put(CsaDatabase.MSG_TYPE, item.getMsgType());
		cv.put(CsaDatabase.STATUS, item.getStatus());
		return cv;
	}

	private static ChatMsgItem getItem(Cursor c) {
		ChatMsgItem item = new ChatMsgItem();
		// Columns are looked up by name because the query selects all columns.
		item.setId(String.valueOf(c.getLong(c.getColumnIndex(CsaDatabase.ID))));
		item.setCsId(c.getInt(c.getColumnIndex(CsaDatabase.CS_ID)));
		item.setConId(c.getInt(c.getColumnIndex(CsaDatabase.CON_ID)));
		item.setMsgId(c.getString(c.getColumnIndex(CsaDatabase.MSG_ID)));
		item.setMsgStr(c.getString(c.getColumnIndex(CsaDatabase.MSG_STR)));
		item.setAddTime(c.getString(c.getColumnIndex(CsaDatabase.ADD_TIME)));
		item.setName(c.getString(c.getColumnIndex(CsaDatabase.NAME)));
		item.setComMeg(c.getInt(c.getColumnIndex(CsaDatabase.IS_COM_MSG)) == 1);
		item.setMsgType(c.getInt(c.getColumnIndex(CsaDatabase.MSG_TYPE)));
		item.setStatus(c.getInt(c.getColumnIndex(CsaDatabase.STATUS)));
		return item;
	}
}
