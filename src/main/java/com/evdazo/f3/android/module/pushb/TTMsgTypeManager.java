/*
 * Stores message types in the t_msg_type table and reads them back, keeping a static Hashtable of
 * loaded types keyed by the type id as a decimal string. Every read opens a fresh DataBaseHelper,
 * maps rows through getMsgTypeByCursor, and closes the cursor and helper in finally blocks.
 * saveMsgType, setMsgStatus and deleteMsgType write under one shared lock, while the read methods
 * take no lock. getMsgTypeByTypeId with a cache flag serves the Hashtable first and falls back to
 * a database lookup. getMsgType also asks TTMsgManager for each type's unread count.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TTMsgTypeManager
{
    /**
     * Taken by saveMsgType, setMsgStatus and deleteMsgType so that only one of them writes at a
     * time; the read methods do not take it.
     */
    private static Object dbLock = "dblock";
    /**
     * Filled by the cached getMsgTypeByTypeId and replaced in saveMsgType; keys are the type id as
     * a decimal string, such as "5".
     */
    private static Hashtable<String, TTMessageType> hashMsgType = new Hashtable<String, TTMessageType>();

    /**
     *
     * @Title: saveMsgType
     * @Description: 保存信息库
     */
    public static long saveMsgType(Context context, TTMessageType msgType)
    {
        // Stays -1 when msgType is null, when the insert is skipped because the type id already
        // has a row, or when an exception is caught.
        long rowId = -1;
        synchronized (dbLock)
        {
            DataBaseHelper dbHelper = null;

            try
            {
                if (msgType != null)
                {
                    dbHelper = new DataBaseHelper(context);

                    ContentValues cvTypeArgs = new ContentValues();
                    // Only fields that hold a value go into the row, so an update leaves the other
                    // columns as they are.
                    if (msgType.getId() != 0)
                    {
                        cvTypeArgs.put("_id", msgType.getId());
                    }
                    if (msgType.getTypeId() != 0)
                    {
                        cvTypeArgs.put("type_id", msgType.getTypeId());
                    }
                    if (msgType.getTypeName() != null)
                    {
                        cvTypeArgs.put("type_name", msgType.getTypeName());
                    }
                    if (msgType.getIconKey() != null)
                    {
                        cvTypeArgs.put("icon_key", msgType.getIconKey());
                    }
                    if (msgType.getEcId() != null)
                    {
                        cvTypeArgs.put("ec_id", msgType.getEcId());
                    }
                    // Status is written every time, even when it is zero.
                    cvTypeArgs.put("status", msgType.getStatus());

                    // A negative order or version leaves that column out of the values.
                    if (msgType.getOrder() >= 0)
                    {
                        cvTypeArgs.put("torder", msgType.getOrder());
                    }
                    if (msgType.getVersion() >= 0)
                    {
                        cvTypeArgs.put("version", msgType.getVersion());
                    }

                    // A positive id means the row already exists, so it is updated by _id and that
                    // id is returned.
                    if (msgType.getId() > 0)
                    {
                        dbHelper.updateById("t_msg_type", msgType.getId(), cvTypeArgs);
                        rowId = msgType.getId();
                    }
                    else
                    {
                        // Without an id, a row is inserted only if no row has this type_id yet.
                        // For example, if typeId 5 already has a row, nothing is written and -1 is
                        // returned.
                        if (!exsitMsgType(context, "" + msgType.getTypeId()))
                        {
                            rowId = dbHelper.insert("t_msg_type", cvTypeArgs);
                            // The new row id goes back into the caller's object, so a later save
                            // of the same object takes the update path.
                            msgType.setId((int) rowId);
                        }
                    }

                    if (hashMsgType.contains("" + msgType.getTypeId()))
                    {
                        hashMsgType.remove("" + msgType.getTypeId());
                        hashMsgType.put("" + msgType.getTypeId(), msgType);
                    }
                }
            }
            catch (Exception e)
            {
                LogManager.logEx(e);
            }
            finally
            {
                if (dbHelper != null)
                {
                    dbHelper.close();
                }
            }
        }
        return rowId;
    }

    /**
     *
     * @Title: setMsgStatus
     * @Description:  更新信息状态
     */
    public static boolean setMsgStatus(Context context, String typeId)
    {
        synchronized (dbLock)
        {
            DataBaseHelper dbHelper = null;

            try
            {
                dbHelper = new DataBaseHelper(context);
                // Sets status 90 on every message in t_msg with this type id; the table of types
                // itself is not touched.
                String sql = "update t_msg set status=90 where type_id = ?";
                dbHelper.getWritableDatabase().execSQL(sql, new Object[]{typeId});
                // True only means execSQL did not throw, even if no row matched; the finally block
                // still closes the helper.
                return true;
            }
            catch (Exception e)
            {
                LogManager.logEx(e);
            }
            finally
            {
                if (dbHelper != null)
                {
                    dbHelper.close();
                }
            }
            return false;
        }
    }

    /**
     *
     * @Title: getMsgTypeByTypeId
     * @Description:  根据信息类型ID获取信息类型
     */
    public static TTMessageType getMsgTypeByTypeId(Context context, String typeId, boolean cacheFirst)
    {
        TTMessageType type = null;
        // Null, "" and "0" return null without a lookup, so type id 0 is never cached or read from
        // the database.
        if (typeId != null && !typeId.equalsIgnoreCase("") && !typeId.equalsIgnoreCase("0"))
        {
            if (hashMsgType == null)
            {
                hashMsgType = new Hashtable<String, TTMessageType>();
            }
            if (hashMsgType.contains(typeId))
            {
                type = hashMsgType.get(typeId);
            }
            else
            {
                // On a miss the type is read from the database and stored under the same key, but
                // only when a row was found, so unknown ids are queried again on each call.
                type = getMsgTypeByTypeId(context, typeId);
                if (type != null)
                {
                    hashMsgType.put(typeId, type);
                }
            }
        }
        return type;
    }

    /**
     *
     * @Title: getMsgTypeByTypeId
     * @Description:  根据信息类型ID获取信息类型
     */
    public static TTMessageType getMsgTypeByTypeId(Context context, String typeId)
    {
        TTMessageType type = null;
        DataBaseHelper dbHelper = null;
        Cursor cursorType = null;

        try
        {
            dbHelper = new DataBaseHelper(context);
            // Only the first matching row is used. The result is null when there is no row or the
            // query throws.
            cursorType = dbHelper.selectByColumnName("t_msg_type", "type_id", typeId);

            if (cursorType.moveToFirst())
            {
                type = getMsgTypeByCursor(cursorType);
            }
        } catch (Exception e)
        {
            LogManager.logEx(e);
        }
        finally
        {
            if (cursorType != null)
            {
                cursorType.close();
            }
            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
        return type;
    }

    /**
     * @Title: getMsgType
     */
    public static List<TTMessageType> getMsgType(Context context, List<TTMessageType> types)
    {
        if (types == null)
        {
            types = new ArrayList<TTMessageType>();
        }
        Cursor cursor = null;
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        try
        {
            String orderBy = "torder desc";
            // Rows with status 2 are left out, and the rest come with the highest torder first.
            cursor = dbHelper.selectByConditionsAndOrder("t_msg_type", "status<>2", null, orderBy);
            if (cursor.moveToFirst())
            {
                // The list is cleared only once at least one row is found, so with no rows the
                // caller's list comes back unchanged.
                types.clear();
                TTMessageType type = null;
                while (!cursor.isAfterLast())
                {
                    type = getMsgTypeByCursor(cursor);
                    // Each type costs one extra unread-count query through TTMsgManager.
                    type.setNoreadCount(TTMsgManager.getNoReadCountByMsgType(context, "" + type.getTypeId()));
                    types.add(type);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e)
        {
            LogManager.logEx(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
        // Returns the same list the caller passed in, or a new one when it was null.
        return types;
    }

    /**
     *
     * @param context
     * @return Hashtable<String, TTMessageType>
     * @Title: getMsgTypeTable
     * @Description: 获取所有系统信息类型
     */
    public static Hashtable<String, TTMessageType> getMsgTypeTable(Context context)
    {
        // This local table shadows the static cache, so the result is a new table and the cache is
        // not changed.
        Hashtable<String, TTMessageType> hashMsgType = new Hashtable<String, TTMessageType>();
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        Cursor cursor = null;
        try
        {
            // Every row is read, including those with status 2. If two rows share a type_id, the
            // later one overwrites the earlier.
            cursor = dbHelper.select("t_msg_type");
            if (cursor.moveToFirst())
            {
                TTMessageType type = null;
                while (!cursor.isAfterLast())
                {
                    type = getMsgTypeByCursor(cursor);

                    hashMsgType.put("" + type.getTypeId(), type);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e)
        {
            LogManager.logEx(e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
        return hashMsgType;
    }

    /**
     *
     * @param cursorType
     * @return TTMessageType
     * @Title: getMsgTypeByCursor
     * @Description: 根据列表生成信息类型对象
     */
    public static TTMessageType getMsgTypeByCursor(Cursor cursorType)
    {
        // Reads the row the cursor is on now, so the caller must position it first. A null cursor
        // gives null.
        TTMessageType type = null;
        if (cursorType != null)
        {
            try
            {
                // The object exists before any column is read, so if a read throws, the exception
                // is logged and the fields set so far are returned instead of null.
                type = new TTMessageType();
                type.setId(cursorType.getInt(cursorType.getColumnIndex("_id")));
                type.setTypeId(cursorType.getInt(cursorType.getColumnIndex("type_id")));
                type.setTypeName(cursorType.getString(cursorType.getColumnIndex("type_name")));
                type.setIconKey(cursorType.getString(cursorType.getColumnIndex("icon_key")));
                type.setEcId(cursorType.getString(cursorType.getColumnIndex("ec_id")));
                type.setVersion(cursorType.getInt(cursorType.getColumnIndex("version")));
                type.setStatus(cursorType.getInt(cursorType.getColumnIndex("status")));
                type.setOrder(cursorType.getInt(cursorType.getColumnIndex("torder")));
            } catch (Exception e)
            {

                LogManager.logEx(e);
            }
        }
        return type;
    }

    /**
     * Goes to the database through the uncached lookup and is true only when a row is found with
     * an _id above zero.
     */
    public static Boolean exsitMsgType(Context context, String typeId)
    {
        Boolean exsit = false;
        TTMessageType type = getMsgTypeByTypeId(context, typeId);
        if (type != null && type.getId() > 0)
        {
            exsit = true;
        }
        return exsit;
    }

    public static void updateMsgTypeFromServer(Context context, int typeId, int version)
    {
        // Starts a GetMsgTypeThread with the type id and version and returns at once, without
        // waiting for it.
        new GetMsgTypeThread(context, typeId, version).start();
    }

    public static void deleteMsgType(Context context, int id)
    {
        synchronized (dbLock)
        {
            DataBaseHelper dbHelper = null;
            try
            {
                dbHelper = new DataBaseHelper(context);
                LogUtil.d("Delete message type : " + id);
                // Deletes by the row id passed in. Entries in the static Hashtable are left as
                // they are.
                dbHelper.delete("t_msg_type", id);
            }
            catch (Exception e)
            {
                LogManager.logEx(e);
            }
            finally
            {
                if (dbHelper != null) dbHelper.close();
            }
        }
    }

    /**
     * 查询指定类型下是否存在已下载的消息
     */
    public static boolean hasAnyMsg(Context context, int type)
    {
        boolean result = false;
        Cursor cursor = null;
        DataBaseHelper dbHelper = null;
        try {
            dbHelper = new DataBaseHelper(context);
            // Looks at t_msg, the messages, not t_msg_type. Any matching row makes the result
            // true.
            cursor = dbHelper.selectByConditions(
                    "t_msg",
                    "type_id=?",
                    new String[]{String.valueOf(type)});
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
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

        return result;
    }
}
