/*
 * Keeps one shared DBTools that holds a writable SQLite handle from DBOpenHelper and wraps every
 * read and write on four tables: star_my_sort, favorite, music_fav and music_star_title. getObj
 * must run first to build the instance, and every method then uses the shared db field. closeDB
 * closes that handle and clears the instance, so the next getObj with a context opens a new one.
 * Inserts and queries check that the handle is open and otherwise fall back to -1, an empty list
 * or a default flag, while deletes and updates call db directly. Rows in favorite and music_fav
 * are told apart by an integer type code that the caller passes in.
 */
package com.evdazo.f3.android.module.videob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
* 音乐数据库操作工具类
*/
public class DBTools {
	/**
	 * The single shared instance; it stays null until the first getObj with a non-null context,
	 * and closeDB sets it back to null.
	 */
	private static DBTools dbTools = null;	
    private DBOpenHelper helper;
    /**
     * Opened writable once, in the constructor, and set to null by closeDB; after that, only the
     * methods that test db != null keep working on an instance a caller still holds.
     */
    private SQLiteDatabase db;
	
    @SuppressWarnings("unused")
	private Context context;
	
	/**
	 * Private, so instances come only from getObj; the database file is opened here, so the first
	 * successful getObj does the disk open.
	 */
	private DBTools(Context context){
		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();
		
		this.context = context; 
	}
	
	/**
	 * 获取java对象
	 * @param context 上下文
	 * @return DBTools对象
	 */
	public static DBTools getObj(Context context){
		// Creation is lazy and not synchronized; once an instance exists, the context argument is
		// ignored, even when it is null.
		if(dbTools == null){

            if(context == null){
                // With no instance yet, a null context yields null rather than an object, so a
                // first caller must check the result.
                return null;
            }else{
                dbTools = new DBTools(context);
            }
		}
		return dbTools;
	}
/**-------------------1 我听约先排序方法------------------------*/

	/**
	 *  插入我听约先星排序星
	 * @param sid 1 排序id
	 * @param starid 2 星id
	 * @return 添加影响数 ， < 0 为添加失败
	 */
	public long insertSort(int sid,int starid){
		long result = -1;
		ContentValues cv = new ContentValues();
		cv.put("sid", sid);
		cv.put("sortid", starid);
		// When the database is closed nothing is written and the result stays -1, the same value
		// SQLite's insert returns when it fails.
		if(db != null && db.isOpen()) {
            result = db.insert("star_my_sort", null, cv);
        }
		return result;
	}
	
	/**
	 * 判断 我听约先排序是否为空
	 * @return true : 为空 ， false : 不为空
	 */
	public boolean checkedMySortIsNull(){
		// Starts true, so a closed or missing database is reported as an empty table.
		boolean flag = true;
		
		if(db != null && db.isOpen()){
            String sql = "select * from star_my_sort";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = false;
            }
        }
		
		return flag;
	}
	
	/**
	 * 根据星id获取排序id
	 * @param id 星id
	 * @return 排序id ， >= 0 ; -1: 查询失败
	 */
	public int getMySortId(int id){
		int result = -1;
		
		String sql = "select sid from star_my_sort where sortid='" + id + "'";
		if(db != null && db.isOpen()){
        Cursor cursor = db.rawQuery(sql, null);
        // -1 is returned only when the database is closed; once the query runs, a star with no row
        // gives 0, otherwise the stored sid, e.g. after insertSort(4, 17), getMySortId(17) returns
        // 4.
        result = 0;
        if( cursor.getCount()==0) {
        } else{
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex("sid"));
        }
        if (cursor != null) {
            cursor.close();
        }
        }
        return result;
	}
	
	/**
	 * 根据星id更新对应排序id
	 * @param starID 星id
	 * @param sortId 排序id
	 * @return true : 更新成功 ， false : 更新失败
	 */
	public boolean updateMySortId(int starID , int sortId){
		ContentValues cv = new ContentValues();
    	cv.put("sid", sortId);
    	// As in insertSort, the star id is in the sortid column and the sort id in sid; no open
    	// check, so this throws if closeDB ran. update never returns negative, so this always
    	// reports true.
    	int result = db.update("star_my_sort", cv, "sortid = ?", new String[]{"" + starID});
    	
    	return result >= 0 ;
	}

/**-------------------2 节目收藏、预约，视频下载、节目下载方法------------------------*/

	 /**
	  * 节目收藏、预约，视频下载、节目下载
	  * @param vid 1 视频ID
	  * @param vtitle 2 标题
	  * @param vtime 3 上映时间
	  * @param vcontent 4 视频介绍
	  * @param vurl 5 视频播放地址
	  * @param vimage 6 视频截图
	  * @param vip 7 视频下载播放状态(-1)/视频预约状态(0,1,2,3)
	  * @param type 8 type 为2时表示节目预约
	  * 	         为1时表示节目收藏
	  * 	             为0时表示视频下载
	  * 	             为3时表示节目下载
	  * 
	  */
	public long insertFavorite(int vid, String vtitle, String vtime, String vcontent, String vurl, String vimage, int vip, int type){
		long result = -1;
		ContentValues cv = new ContentValues();
		cv.put("vid", vid);
		cv.put("vtitle", vtitle);
		cv.put("vtime", vtime);
		cv.put("vcontent", vcontent);
		cv.put("vurl", vurl);
		cv.put("vimage", vimage);
		cv.put("type", type);
		// Stamps the insert moment in epoch milliseconds; callers do not supply it.
		cv.put("time", Calendar.getInstance().getTimeInMillis());
		cv.put("vip", vip);
		if(db != null && db.isOpen()) {
            result = db.insert("favorite", null, cv);
        }
		return result;
	}
	/**
	 * 根据ID以及type判断该内容目录是否有该内容
	 * @param id 1 ID
	 * @param  type 2 type
	 * @return true : 有 ， false : 没有
	 */
	public boolean checkIsFavorite(int id,int type){
		boolean flag = false;
		
		if(db != null && db.isOpen()){
			// Both vid and type must match, so a vid saved with type 1 is not found when asking
			// with type 2.
			String sql = "select * from favorite where vid='" + id + "' and type='" + type + "'";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = true;
            }
        }
		return flag;
	}
	/**
	 * 根据ID和type删除该内容
	 * @param vid
	 * @param type
	 */
	public int deleteFavorite(int vid, int type){
		// Removes every row with that vid and type and returns how many went; there is no open
		// check, so it needs a db that closeDB has not cleared.
		return db.delete("favorite", "vid=? and type=?", new String[]{"" + vid, "" + type});
	}
	
	/**
	 * 根据vid更新对应视频下载到播放状态
	 * @param vid 影片id
	 * @return true : 更新成功 ， false : 更新失败
	 */
	public boolean updateDownVideoState(int vid , int state){
		ContentValues cv = new ContentValues();
    	cv.put("vip", state);
    	// Only rows whose type is 3 change; a vid with no type-3 row updates 0 rows and the method
    	// still returns true, since 0 >= 0.
    	int result = db.update("favorite", cv, "vid = "+ vid+ " and type = 3", null);
    	
    	return result >= 0 ;
	}
	
	
/**-------------------3 音乐收藏、音乐下载------------------------*/	
 
	/**
	 * 插入音乐
	 * @param types : 1：收藏表,2：下载表,3:我的JOY歌曲库中的下载
	 * @return 影响数 ， <0 为失败
	 */
	public long insertMusic(Music music , int types){
		long result = -1;
		ContentValues cv = new ContentValues();
		cv.put("sid", music.getSid());
		cv.put("mid", music.getMid());
		cv.put("mname", music.getMname());
		cv.put("actor", music.getActor());
		cv.put("count", music.getCount());
		cv.put("murl", music.getMurl());
		cv.put("mlrc", music.getMlrc());
		cv.put("img01", music.getImg01());
		cv.put("img02", music.getImg02());
		cv.put("img03", music.getImg03());
		// The types argument goes into the type column, so the same Music can be saved once as a
		// favourite (1), once as a download (2) and once in the library (3).
		cv.put("type", types);
		// Epoch milliseconds; queryFavMusic and queryDownMusic sort on this value, newest first.
		cv.put("time", Calendar.getInstance().getTimeInMillis());
		cv.put("down_status", music.getDown_status());
		if(db != null && db.isOpen()) {
            result = db.insert("music_fav", null, cv);
        }
		return result;
	}
	
	/**
	 * 根据音乐id判断对应的音乐是否存在
	 * @param id 音乐id
	 * @param type 音乐类型
	 * @return true : 存在 ， false : 不存在
	 */
	public boolean checkMusic(int id,int type){
		boolean flag = false;
		
		// Like checkIsFavorite, both the music id and the type code must match.
		String sql = "select * from music_fav where mid='" + id + "' and type='" + type + "'";
		if(db != null && db.isOpen()){
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = true;
            }
        }
		return flag;
	}
	
	/**
	 * 根据音乐id判断类型3中对应的音乐是否存在
	 * @param id 音乐id
	 * @return true : 存在 ， false : 不存在
	 */
	public boolean checkMusic(int id){
        boolean flag = false;

		// Gives the same answer as checkMusic(id, 3).
		String sql = "select * from music_fav where mid='" + id + "' and type='" + 3 + "'";
		if(db != null && db.isOpen()){
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = true;
            }
        }
		return flag;
	}
	
	/**
	 * 删除对应音乐库下的音乐
	 * @param mid 音乐id
	 * @param type 音乐库类型
	 */
	public int deleteMusic(int mid,int type){
		// Removes the mid only from the given kind of row, so a song that is both a favourite and
		// a download loses just one entry.
		return db.delete("music_fav", "mid=? and type=?", new String[]{""+mid,""+type});
	}
	
	/**
	 * 删除对应音乐库下的指定歌手的音乐
	 * @param id 歌手id
	 */
	public int deleteMusics(int id){
		// Removes only the singer's type-3 rows; favourites and downloads with the same sid stay.
		return db.delete("music_fav", "sid=? and type=?", new String[]{""+id,""+3});
	}
	
	/**
	 * 删除下载失败的音乐
	 */
	public int deleteDownFailMusics(){
		// Matches sid -12 together with down_status 2, across every type value.
		return db.delete("music_fav", "sid=? and down_status=?", new String[]{""+-12,""+2});
	}
	
	/** 查询收藏的音乐 **/
	public ArrayList<Music> queryFavMusic(){
		ArrayList<Music> musicStar = new ArrayList<Music>();
        if(db != null && db.isOpen()){
			// Reads type-1 rows, newest time first, and maps each column into a Music, keeping the
			// stored type and time.
			Cursor cursor = db.rawQuery("select * from music_fav where type = ? order by time desc", new String[]{1+""});
	        while (cursor.moveToNext()) {
	        	 int sid = cursor.getInt(cursor.getColumnIndex("sid"));  
	             int mid = cursor.getInt(cursor.getColumnIndex("mid"));  
	             String name = cursor.getString(cursor.getColumnIndex("mname"));  
	             String actor = cursor.getString(cursor.getColumnIndex("actor"));  
	             int count = cursor.getInt(cursor.getColumnIndex("count"));  
	             String murl = cursor.getString(cursor.getColumnIndex("murl"));  
	             String mlrc = cursor.getString(cursor.getColumnIndex("mlrc"));  
	             String img01 = cursor.getString(cursor.getColumnIndex("img01"));  
	             String img02 = cursor.getString(cursor.getColumnIndex("img02"));
	             String img03 = cursor.getString(cursor.getColumnIndex("img03"));
	             long time = cursor.getLong(cursor.getColumnIndex("time"));
	             int down_status = cursor.getInt(cursor.getColumnIndex("down_status"));  
	             int type = cursor.getInt(cursor.getColumnIndex("type"));  
	             
	             Music starItem = new Music(sid, mid, name, actor, count, murl, mlrc, img01, img02, img03, time, down_status, type);
	             musicStar.add(starItem);
	        }
	        if (cursor != null&&!cursor.isClosed()) {
	            cursor.close();
	        }
		}
		return musicStar;
	}
	
	/** 查询下载的音乐 **/
	public ArrayList<Music> queryDownMusic(){
		ArrayList<Music> downMusic = new ArrayList<Music>();
		if(db != null && db.isOpen()){
			// Reads type-2 rows, leaving out those whose down_status is 2, the status that
			// deleteDownFailMusics deletes; newest first.
			Cursor cursor = db.rawQuery("select * from music_fav where type = ? and down_status != ? order by time desc", new String[]{2+"",2+""});
	        while (cursor.moveToNext()) {
	        	 int sid = cursor.getInt(cursor.getColumnIndex("sid"));  
	             int mid = cursor.getInt(cursor.getColumnIndex("mid"));  
	             String name = cursor.getString(cursor.getColumnIndex("mname"));  
	             String actor = cursor.getString(cursor.getColumnIndex("actor"));  
	             int count = cursor.getInt(cursor.getColumnIndex("count"));  
	             String murl = cursor.getString(cursor.getColumnIndex("murl"));  
	             String mlrc = cursor.getString(cursor.getColumnIndex("mlrc"));  
	             String img01 = cursor.getString(cursor.getColumnIndex("img01"));  
	             String img02 = cursor.getString(cursor.getColumnIndex("img02"));
	             String img03 = cursor.getString(cursor.getColumnIndex("img03"));
	             long time = cursor.getLong(cursor.getColumnIndex("time"));
	             int down_status = cursor.getInt(cursor.getColumnIndex("down_status"));  
	             int type = cursor.getInt(cursor.getColumnIndex("type"));  
	             
	             Music starItem = new Music(sid, mid, name, actor, count, murl, mlrc, img01, img02, img03, time, down_status, type);
	             downMusic.add(starItem);
	        }
	        if (cursor != null&&!cursor.isClosed()) {
	            cursor.close();
	        }
		}
		return downMusic;
	}
	
	/** 查询单个歌手下载的音乐 **/
	public ArrayList<Music> queryStarMusic(int id){
		ArrayList<Music> musicStar = new ArrayList<Music>();
        if(db != null && db.isOpen()){
			// Reads one singer's type-3 rows; there is no ORDER BY, so the order is whatever
			// SQLite returns.
			Cursor cursor = db.rawQuery("select * from music_fav where type = ? and sid = ?", new String[]{3+"",id+""});
	        while (cursor.moveToNext()) {
	        	 int sid = cursor.getInt(cursor.getColumnIndex("sid"));  
	             int mid = cursor.getInt(cursor.getColumnIndex("mid"));  
	             String name = cursor.getString(cursor.getColumnIndex("mname"));  
	             String actor = cursor.getString(cursor.getColumnIndex("actor"));  
	             int count = cursor.getInt(cursor.getColumnIndex("count"));  
	             String murl = cursor.getString(cursor.getColumnIndex("murl"));  
	             String mlrc = cursor.getString(cursor.getColumnIndex("mlrc"));  
	             String img01 = cursor.getString(cursor.getColumnIndex("img01"));  
	             String img02 = cursor.getString(cursor.getColumnIndex("img02"));
	             String img03 = cursor.getString(cursor.getColumnIndex("img03"));
	             long time = cursor.getLong(cursor.getColumnIndex("time"));
	             int down_status = cursor.getInt(cursor.getColumnIndex("down_status"));  
	             int type = cursor.getInt(cursor.getColumnIndex("type"));  
	             
	             Music starItem = new Music(sid, mid, name, actor, count, murl, mlrc, img01, img02, img03, time, down_status, type);
	             musicStar.add(starItem);
	        }
	        if (cursor != null&&!cursor.isClosed()) {
	            cursor.close();
	        }
		}
		return musicStar;
	}
	
	/** 查询单个歌手下载音乐中最大热度 **/
	public int queryStarMusicMaxHot(int id){
		int count = 0;
        if(db != null && db.isOpen()){
        	// An aggregate always returns exactly one row, so moveToFirst succeeds even when the
        	// singer has no rows; the filter is on sid only, so rows of every type count.
        	Cursor cursor = db.rawQuery("select max(count) max_hot from music_fav where sid = ?", new String[]{id+""});
        	if(cursor.moveToFirst()){
        		count = cursor.getInt(cursor.getColumnIndex("max_hot"));
        	}
        }else{
        	// A closed database gives 10000 here, not 0.
        	count = 10000;
        }
		return count;
	}
	
	/** 查询音乐收藏中最大热度 **/
	public int queryStarMusicFavMaxHot(){
		int count = 0;
        if(db != null && db.isOpen()){
        	// Only type-1 rows count here, while queryStarMusicMaxHot filters on sid.
        	Cursor cursor = db.rawQuery("select max(count) max_hot from music_fav where type = ?", new String[]{1+""});
        	if(cursor.moveToFirst()){
        		count = cursor.getInt(cursor.getColumnIndex("max_hot"));
        	}
        }else{
        	count = 10000;
        }
		return count;
	}
	
	/**
	 * 根据mid 更新对应下载状态
	 * @param mid 音乐id
	 * @return true : 更新成功 ， false : 更新失败
	 */
	public boolean updateDownMusic(int mid , int downstatue){
		ContentValues cv = new ContentValues();
    	cv.put("down_status", downstatue);
    	// Only type-2 rows for that mid change; the result is true even when no row matched, since
    	// update then returns 0.
    	int result = db.update("music_fav", cv, "mid = "+ mid + " and type = 2", null);
    	return result >= 0 ;
	}
	
	/**
	 * 根据mid 更新对应的热度
	 * @param mid 音乐id
	 * @return true : 更新成功 ， false : 更新失败
	 */
	public boolean updateMusicCount(int mid , int count){
		ContentValues cv = new ContentValues();
    	cv.put("count", count);
    	// There is no type filter, so the count changes at once in every row with this mid,
    	// favourite, download or library.
    	int result = db.update("music_fav", cv, "mid = "+ mid, null);    	
    	return result >= 0 ;
	}
	
/**-------------------4 音乐收藏的歌手标题方法------------------------*/

	/**
	 * 添加白领神曲标题
	 * @param artist 标题信息
	 */
	public long insertMusicStarTitle(Artist artist){
		long result = -1;

		ContentValues cv = new ContentValues();
		cv.put("starid", artist.getStarid());
		cv.put("starname", artist.getStarname());
		cv.put("img01", artist.getImg01());
		cv.put("img02", artist.getImg02());
		cv.put("img03", artist.getImg03());
		// Returns the new row id, or -1 when the database is closed or the insert fails, as the
		// other inserts do.
		if(db != null && db.isOpen()) {
			result = db.insert("music_star_title", null, cv);
		}		
		return result;
	}
	
	/** 删除音乐库下的特定音乐歌手 **/
	public int deleteMusicStarTitle(int id){
		// Removes every title row with this starid; the singer's songs in music_fav stay until
		// deleteMusics is called.
		return db.delete("music_star_title", "starid=?", new String[]{""+id});
	}
	
	/** 查询音乐库下的所有音乐歌手 **/
	public ArrayList<Artist> queryMusicStar(){
		ArrayList<Artist> musicStars = new ArrayList<Artist>();
        if(db != null && db.isOpen()){
			Cursor cursor = db.rawQuery("select * from music_star_title", null);
	        while (cursor.moveToNext()) {
	        	int starid = cursor.getInt(cursor.getColumnIndex("starid"));  
	        	String starname = cursor.getString(cursor.getColumnIndex("starname"));  
	        	String img01 = cursor.getString(cursor.getColumnIndex("img01"));
			    String img02 = cursor.getString(cursor.getColumnIndex("img02"));
			    String img03 = cursor.getString(cursor.getColumnIndex("img03"));
	        	// Artist takes the name before the id, unlike the column order read above.
	        	Artist starItem = new Artist(starname, starid, img01, img02, img03);
	        	musicStars.add(starItem);
	        }
	        if (cursor != null&&!cursor.isClosed()) {
	            cursor.close();
	        }
		}

		return musicStars;
	}
	
	/**
	 * 根据starid判断对应的音乐歌手头是否存在
	 * @param id 歌手id
	 * @return true : 存在 ， false : 不存在
	 */
	public boolean checkMusicStarTitleByID(int id){
		boolean flag = false;
		
		// Any row with this starid counts; the result does not depend on how many rows there are.
		String sql = "select * from music_star_title where starid='" + id + "'";
		if(db != null && db.isOpen()){
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = true;
            }
        }
		return flag;
	}
	
	/**
	 * 判断音乐歌手标题表是否为空
	 * @return true : 为空 ， false : 不为空
	 */
	public boolean checkMusicStarTitleNull(){
		// Starts true, so a closed database is reported as an empty title table, as
		// checkedMySortIsNull does.
		boolean flag = true;
		
		if(db != null && db.isOpen()){
            String sql = "select * from music_star_title";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = false;
            }
        }
		return flag;
	}
	
	
    /**
     * 关闭数据库
     */
    public void closeDB(){
    	// Only an open handle is closed, so a second call does nothing. Clearing dbTools makes the
    	// next getObj build a new instance and reopen the file, while older references keep a null
    	// db.
    	if(db != null && db.isOpen()){
    		db.close();
    		db = null;
    		dbTools = null;
    	}
    }
}
