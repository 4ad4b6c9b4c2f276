/*
 * Fetches the video list of a module type from the server, caches it in the table
 * video_list_table_<type>, and reads it back by page or for its smallest and largest video id.
 * getVideoListFromServer parses the reply with parseJson and replaces the whole table through
 * saveVideoListToDB in one transaction. The reading methods map rows back to VideoListItem through
 * getVideoListByCursor. The column names in getCV and getVideoListByCursor must match, since one
 * writes what the other reads.
 */
package com.evdazo.f3.android.module.videob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListManager
{

	/**
	 * Shared lock held by both saveVideoListToDB and getVideoListFromDB, so a paged read waits for
	 * any save in progress, and the other way round.
	 */
	private static Object dbLock = "dblock";

	/**
	 * 获取视频列表
	 * 
	 * @param context
	 * @param obj
	 * @param moduleType
	 * @return
	 */
	public static List<VideoListItem> getVideoListFromServer(Context context,
			JSONObject obj, int moduleType)
	{
		// Returns a list only when the reply has result true and an info array from which at least
		// one item was parsed and then stored. In every other case, including no reply or any
		// thrown exception, it returns null.
		List<VideoListItem> list = null;
		// 获取远端视频列表 ---直播视频
		Response rep = new Response();
		// moduleType goes into the query string and also selects the cache table.
		JSONObject jsonResult = rep.execute(
				Constants.INTERFACE_VIDEOB_GET_LIVE_LIST + "?ModuleType="
						+ moduleType, obj);

		Log.d("ii", "请求url地址为：" + Constants.INTERFACE_VIDEOB_GET_LIVE_LIST);

		if (jsonResult != null)
		{
			try
			{
				if (jsonResult.getBoolean("result"))
				{
					list = new ArrayList<VideoListItem>();
					VideoListItem item = null;
					try
					{
						// An info value that is not an array leaves the list empty. A parse error
						// stops the loop but keeps the items already added, so a partly parsed
						// list can still be saved and returned.
						if (jsonResult.get("info") instanceof JSONArray)
						{
							list = new ArrayList<VideoListItem>();
							JSONArray array = jsonResult.getJSONArray("info");
							for (int i = 0; i < array.length(); i++)
							{
								item = parseJson(array.getJSONObject(i));
								list.add(item);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// The return is the number of rows inserted, so an empty server list counts as
					// failure and the old rows stay (an empty list is not saved at all).
					if (!list.isEmpty() && saveVideoListToDB(context, list, moduleType) != 0)
					{
						return list;
					}
					else
					{
						list = null;
					}
				}
				else
				{
					list = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			LogManager.d("VideiVodListUI", "获取视频列表失败");
		}

		return list;
	}

	/**
	 * Maps one info entry to an item. Duration falls back to 0 when it is missing, while any other
	 * missing field throws JSONException. The constructor's remaining text fields get fixed empty
	 * or zero values.
	 */
	public static VideoListItem parseJson(JSONObject object)
			throws JSONException
	{
		String title = object.getString("videoname");
		String description = object.getString("description");
		int videoid = object.getInt("videoid");
		String iconUrl = object.getString("iconurl");
		String videoUrl = object.getString("fileurl");
		int videoDuration = object.optInt("duration");
		String addTime = object.getString("addtime");
		String palycount = object.getString("playcount");

		VideoListItem item = new VideoListItem(videoid, description, "",
				iconUrl, title, videoUrl, videoDuration, "", "", "0", addTime,
				palycount);

		return item;
	}

	/** 列表信息保存到数据库 **/
	private static int saveVideoListToDB(Context context,
			List<VideoListItem> list, int type)
	{
		// Replaces the whole table for one type with the list. The delete and every insert share
		// one transaction, so if any step throws, setTransactionSuccessful is skipped and
		// endTransaction rolls all of it back. The old rows then stay and 0 is returned. Otherwise
		// the result counts the non-null items handed to insert.
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		int number = 0;
		synchronized (dbLock)
		{
			try
			{
				dbHelper = new DataBaseHelper(context);
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				db.execSQL("delete from video_list_table_" + type);
				ContentValues cv;
				VideoListItem item;
				for (Iterator<VideoListItem> it = list.iterator(); it.hasNext();)
				{
					item = it.next();
					if (item == null)
						continue;

					cv = getCV(item);

					db.insert("video_list_table_" + type, null, cv);
					number++;
				}

				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				number = 0;
			}
			finally
			{
				if (db != null)
				{
					db.endTransaction();
					db.close();
				}
				if (dbHelper != null)
				{
					dbHelper.close();
				}
			}
		}

		return number;
	}

	/**
	 * 该方法从DB中分页读取视频信息
	 * 
	 * @param context
	 *            上下文
	 * @param pageSize
	 *            每页的显示记录数
	 * @param offset
	 *            跳过的记录数
	 */
	public static List<VideoListItem> getVideoListFromDB(Context context,
			int pageSize, int offset, int currentMaxID, boolean isNewest,
			int moduleType)
	{
		// Reads one page ordered by video_vid from highest to lowest; for example, pageSize 10
		// with offset 20 returns the 21st to 30th highest ids. The result is empty, never null,
		// when the table has no rows or the query fails.
		DataBaseHelper db = null;
		List<VideoListItem> list = new ArrayList<VideoListItem>();
		Cursor cursor = null;
		synchronized (dbLock)
		{
			try
			{
				db = new DataBaseHelper(context);

				String raw = "select * from video_list_table_" + moduleType;

				String sql = raw + " Order by video_vid desc " + " Limit "
						+ String.valueOf(pageSize) + " Offset "
						+ String.valueOf(offset);

				cursor = db.getReadableDatabase().rawQuery(sql, null);

				if (cursor.moveToFirst())
				{

					while (!cursor.isAfterLast())
					{
						list.add(getVideoListByCursor(cursor));
						cursor.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}

				if (db != null)
				{
					db.close();
				}
			}

		}
		return list;
	}

	private static VideoListItem getVideoListByCursor(Cursor cursor)
	{
		// Builds an item from the cursor's current row by column name; the play count is read from
		// the video_msisdn column that getCV writes it to. If reading a column throws, the
		// exception is printed and the item is returned with the fields set up to that point.
		VideoListItem video = null;
		if (cursor != null)
		{
			try
			{
				video = new VideoListItem();
				video.setvId(cursor.getInt(cursor.getColumnIndex("video_vid")));// 视频ID
				video.setSize(cursor.getString(cursor
						.getColumnIndex("video_size")));// 视频大小
				video.setTitle(cursor.getString(cursor
						.getColumnIndex("video_title")));// 视频标题
				video.setDuration(cursor.getInt(cursor
						.getColumnIndex("video_duration")));// 视频时长
				video.setVodUrl(cursor.getString(cursor
						.getColumnIndex("video_vod_url")));// 视频地址
				video.setStartTime(cursor.getString(cursor
						.getColumnIndex("video_start_time")));// 视频开始时间
				video.setEndTime(cursor.getString(cursor
						.getColumnIndex("video_end_time")));// 视频结束时间
				video.setAddTime(cursor.getString(cursor
						.getColumnIndex("video_add_time")));// 视频制作时间
				video.setThumbNail(cursor.getString(cursor
						.getColumnIndex("video_sub_nail")));// 视频缩略图
				video.setDescription(cursor.getString(cursor
						.getColumnIndex("video_description")));// 视频描述
				video.setPlaycount(cursor.getString(cursor
						.getColumnIndex("video_msisdn")));// 播放次数
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return video;
	}

	private static ContentValues getCV(VideoListItem vli)
	{
		ContentValues values = new ContentValues();
		values.put("video_vid", vli.getvId());// 视频ID
		values.put("video_title", vli.getTitle());// 视频标题
		values.put("video_size", vli.getSize());// 视频大小
		values.put("video_duration", vli.getDuration());// 视频时长
		values.put("video_vod_url", vli.getVodUrl());// 视频地址
		values.put("video_start_time", vli.getStartTime());// 视频开始时间
		values.put("video_end_time", vli.getEndTime());// 视频结束时间
		values.put("video_add_time", vli.getAddTime());// 视频添加时间
		values.put("video_description", vli.getDescription());// 视频简介
		values.put("video_sub_nail", vli.getThumbNail());// 视频缩略图
		values.put("video_msisdn", vli.getPalycount());// 播放次数
		return values;
	}

	/**
	 * Returns the largest video_vid in the table, read from the first row of a descending sort.
	 * Returns 0 when the table is empty or the query fails.
	 */
	public static int getMaxID(Context context, int type){
		DataBaseHelper db = new DataBaseHelper(context);
		Cursor cursor = null;
		int dbMaxID = 0;
		String raw = "select * from video_list_table_" + type ; 
		String sql = raw + " order by video_vid desc";
		try
		{
			cursor = db.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst())
			{
				dbMaxID = cursor.getInt(cursor.getColumnIndex("video_vid"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}

			if (db != null)
			{
				db.close();
			}
		}
		
		return dbMaxID;
		
	}
	
	/**
	 * Works like getMaxID with an ascending sort: it returns the smallest video_vid as text, or
	 * "0" when there is no row or the query fails.
	 */
	public static String getMinID(Context context, int type){
		DataBaseHelper db = new DataBaseHelper(context);
		Cursor cursor = null;
		String dbMinId = "0";
	
		String raw = "select * from video_list_table_" + type ; 
		String sql = raw + " order by video_vid";
		try
		{
			cursor = db.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst())
			{
				dbMinId = cursor.getString(cursor.getColumnIndex("video_vid"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}

			if (db != null)
			{
				db.close();
			}
		}
		
		return dbMinId;
		
	}
	
}
