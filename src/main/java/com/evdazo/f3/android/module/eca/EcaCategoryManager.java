/*
 * Caches e-commerce categories in SQLite, one table per module type, named eca_catagory_table_
 * followed by the module type. getCategoryFromServer fetches and parses the categories, records
 * the server's HasImage flag in preferences, and replaces the cached rows in a single transaction.
 * getCategoryList, with its first-level and second-level wrappers, reads back the children of a
 * given parent ID. createCategoryTable has to run first, because reads and saves assume the table
 * exists. All database work here synchronizes on one static lock.
 */
package com.evdazo.f3.android.module.eca;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcaCategoryManager {
	/**
	 * A shared monitor, so at most one of this class's database methods runs at a time across
	 * threads.
	 */
	private static Object dbLock = "dblock";
	
	/**
	 * 建立该模块的分类表（已有则不动），读写分类之前调用。
	 */
	public static void createCategoryTable(Context context, String moduleType) {
		synchronized (dbLock) {
			DataBaseHelper open = null;
			try {
				open = new DataBaseHelper(context);
				SQLiteDatabase db = open.getWritableDatabase();
				// The eca_has_img column defaults to 1, and getCV never writes it, so every saved
				// row reads back with showImg true.
				db.execSQL("CREATE TABLE IF NOT EXISTS eca_catagory_table_" + moduleType
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, eca_catagory_id TEXT, eca_catagory_name TEXT,"
						+ " eca_parent_id INTEGER, eca_order_num INTEGER, eca_description TEXT, eca_icon_url TEXT,"
						+ " eca_has_img INTEGER DEFAULT 1)");
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (open != null) {
					open.close();
				}
			}
		}
	}
	
	/**
	 * 从服务器获取分类信息
	 * @param context
	 * @param para
	 * @param moduleType
	 * @return
	 */
	public static List<EcaCategoryBean> getCategoryFromServer(Context context,JSONObject para,int moduleType){
		List<EcaCategoryBean> list = new ArrayList<EcaCategoryBean>();
		try {
			Response r = new Response();
			// The module type travels as a query parameter, and para is sent as the request body
			// passed to Response.execute.
			String path = Constants.GET_ECA_CATAGORY_PATH+"?ModuleType="+moduleType;
			JSONObject jo = r.execute(path, para);
			if (jo != null) {
				boolean result = jo.getBoolean("Result");
				if (result) {
					// 判断该分类下的商品是否包含图片
					PreferencesManager prefsMgr = new PreferencesManager(context);
					boolean hasImg = jo.getBoolean("HasImage");
					// The key includes the module type; for example, module type 3 gives
					// 602935_Eca_category_3_has_img.
					prefsMgr.savePreference("602935_Eca_category_"+moduleType+"_has_img", hasImg);
					
					JSONArray infoArray = jo.getJSONArray("Info");
					// A missing field throws and ends the loop. The exception is caught below, so
					// the beans parsed so far are returned but never saved.
					for (int i = 0; i < infoArray.length(); i++) {
						JSONObject o = infoArray.getJSONObject(i);
						String catagoryID = o.getString("CategoryID");// 分类ID
						String catagoryName = o.getString("CategoryName"); //分类名称
						int parentID = o.getInt("ParentID");//父分类ID
						int orderNum = o.getInt("OrderNum");//序列
						String description = o.getString("Description");//描述
						String iconUrl = o.getString("IconUrl");//图片地址
						
						EcaCategoryBean bean = new EcaCategoryBean(true,
								catagoryID,catagoryName,parentID,orderNum,description,iconUrl);
						list.add(bean);
					}
						
					// The count of saved rows is taken, but both branches are empty, so the parsed
					// list is returned whether or not the save worked.
					int isSaveSucc = saveCategoryListToDB(context,list,""+moduleType);
					if (isSaveSucc == 0) {
						
					} else {
						
					}
				} else {
					LogManager.d("EcaCategoryManager","服务器没有返回数据！！！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty list when the response is null, Result is false, or parsing fails
		// before the first bean.
		return list;
	}


	/**
	 * 获取一级分类信息
	 * @param context
	 * @param moduleType
	 * @return
	 */
	public static List<EcaCategoryBean> getFirstCategoryList(Context context,String moduleType) {
		// Parent ID 0 marks top-level categories.
		return getCategoryList(context,moduleType,0);
	}
	
	/**
	 * 获取二级分类信息
	 * @param context
	 * @param moduleType
	 * @return
	 */
	public static List<EcaCategoryBean> getSecondCategoryList(Context context, String moduleType,int categoryID) {
		return getCategoryList(context,moduleType,categoryID);
	}
	
	/**
	 * 获取指定父分类下的分类信息
	 * @param context
	 * @param moduleType
	 * @return
	 */
	public static List<EcaCategoryBean> getCategoryList(Context context, String moduleType,int categoryID) {
		List<EcaCategoryBean> ecaCategoryBeanList = null;
		synchronized (dbLock) {
			DataBaseHelper open = null;
			Cursor cur = null;
			try {
				open = new DataBaseHelper(context);
				ecaCategoryBeanList = new ArrayList<EcaCategoryBean>();
				cur = open.selectByConditionsAndOrder("eca_catagory_table_"+moduleType, "eca_parent_id=?",
						new String[] {String.valueOf(categoryID)}, "eca_order_num desc");
				if (cur.moveToFirst()) {
					while (!cur.isAfterLast()) {
						ecaCategoryBeanList.add(getEcaCatagoryByCursor(cur));
						cur.moveToNext();
					}
				}
			} catch (Exception e) {

			} finally {
				if (cur != null) {
					cur.close();
				}
				if (open != null) {
					open.close();
				}
			}
		}
		return ecaCategoryBeanList;
	}
	
	
	/**
	 * If a column read throws, the partly filled bean is still returned. A null cursor returns
	 * null.
	 */
	private static EcaCategoryBean getEcaCatagoryByCursor(Cursor cur) {
		EcaCategoryBean bean = null;
		if (cur != null) {
			try {
				bean = new EcaCategoryBean();
				bean.setCategoryID(cur.getString(cur.getColumnIndex("eca_catagory_id")));
				bean.setCategoryName(cur.getString(cur.getColumnIndex("eca_catagory_name")));
				bean.setOrderNum(cur.getInt(cur.getColumnIndex("eca_order_num")));
				bean.setDescription(cur.getString(cur.getColumnIndex("eca_description")));
				bean.setParentID(cur.getInt(cur.getColumnIndex("eca_parent_id")));
				int hasImg = cur.getInt(cur.getColumnIndex("eca_has_img"));
				// Any positive stored value means show images; 0 or a negative value hides them.
				if(hasImg > 0){
					bean.setShowImg(true);
				}else{
					bean.setShowImg(false);
				}
				bean.setIconUrl(cur.getString(cur.getColumnIndex("eca_icon_url")));
				
			} catch (Exception e) {
			}
		}
		return bean;
	}
	
	
	/**
	 * Deletes every row and then inserts the new ones. If anything throws, endTransaction runs
	 * without setTransactionSuccessful, so the old rows are kept and 0 is returned. Null beans are
	 * skipped and not counted.
	 */
	private static int saveCategoryListToDB(Context context,List<EcaCategoryBean> ecaCatagoryBeanList,String moduleType) {
		SQLiteDatabase db = null;
		int succ = 0;
		synchronized (dbLock) {
			DataBaseHelper open = null;
			try {
				open = new DataBaseHelper(context);
				db = open.getWritableDatabase();
				db.beginTransaction(); // 手动设置开始事务
				db.delete("eca_catagory_table_"+moduleType, null, null);
				for (EcaCategoryBean bean : ecaCatagoryBeanList) {
					if (bean != null) {
						ContentValues cv = getCV(bean);
						db.insert("eca_catagory_table_"+moduleType, null, cv);
						succ++;
					}
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				e.printStackTrace();
				succ = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				if (open != null) {
					open.close();
				}
			}
		}
		return succ;
	}
	
	/**
	 * showImg is not stored, so the column default decides it when the rows are read back.
	 */
	private static ContentValues getCV(EcaCategoryBean category){
		ContentValues cv = new ContentValues();
		cv.put("eca_catagory_id", category.getCategoryID());
		cv.put("eca_catagory_name", category.getCategoryName());
		cv.put("eca_parent_id", category.getParentID());
		cv.put("eca_order_num", category.getOrderNum());
		cv.put("eca_description", category.getDescription());
		cv.put("eca_icon_url", category.getIconUrl());
		return cv;
	}
}
