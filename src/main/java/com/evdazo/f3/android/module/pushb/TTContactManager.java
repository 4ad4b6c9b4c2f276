/*
 * Builds a shared map from mobile number to contact name out of the device's contacts and resolves
 * numbers back to names for display. initContactsList fills the static contactTable once under
 * lock by calling getLocalContact. That method takes the ContactsContract path on API level 5 and
 * later, and before that reads the older People provider plus several SIM URIs. Every path
 * normalises numbers with getFormatedMsisdn and keeps only those that isMsisdn accepts. On the
 * newer path each name is stored behind a spelled prefix and an underscore, which
 * getContactNameFromMsisdn strips again on lookup.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.util.LetterParser;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;

public class TTContactManager {

	private Context context;
	public static Boolean getContactFlag = false;

	/**
	 * Monitor that guards the check-and-fill of contactTable in initContactsList.
	 */
	public static String lock = new String("lock");

	// 联系人列表
	public static Hashtable<String, String> contactTable;
	private String tag = "TTContactManager";

	public TTContactManager(Context pContext) {
		this.context = pContext;
	}

	/***
	 * 获取联系人信息
	 * 
	 * @param pContactTable
	 * @return
	 */
	public Hashtable<String, String> getLocalContact(
			Hashtable<String, String> pContactTable) {
		LogManager.d("sdk version: " + Build.VERSION.SDK_INT);
		// An API level below 5 means the platform has no ContactsContract, so the older providers
		// are read in turn; because put replaces, a number found in a later source keeps the later
		// name.
		if (Build.VERSION.SDK_INT < 5) {
			getLocalContact16(pContactTable);
			// 增加SIM卡的读取
			String Contacts_URI = "content://contacts/phones";
			GetSimContact16(pContactTable, Contacts_URI);

			String strIccUri = "content://icc/adn";
			GetSimContact16(pContactTable, strIccUri);

			strIccUri = "content://sim/adn";
			GetSimContact16(pContactTable, strIccUri);

			String cIccUri = "content://icc/fdn";
			GetSimContact16(pContactTable, cIccUri);

			String cSimUri = "content://sim/fdn";
			GetSimContact16(pContactTable, cSimUri);
		} else {
			getLocalContact20(pContactTable);
		}
		return pContactTable;
	}

	/**
	 * 读取联系人号码（Android 2.0 及以上），字段名通过反射获取。
	 */
	public Hashtable<String, String> getLocalContact20(
			Hashtable<String, String> pContactTable) {
		LogManager.d(tag, "getLocalContact20");
		// Defaults used when the reflection below fails; each successful lookup replaces its
		// default.
		Uri peopleContentUri = Uri.parse("content://com.android.contacts/contacts");
		Uri phoneNumberUri = Uri.parse("content://com.android.contacts/contacts");

		String PhoneLookup = "display_name";
		String _ID = "_id";
		String _CONTACTID = "contact_id";
		String PhoneNUMBER = "data1";
		Object Target = new Object();
		try {
		
			// The constants are read through reflection, so this code has no compile-time
			// reference to ContactsContract; for static fields Field.get ignores the Target
			// argument.
			Class<?> Klass = Class.forName("android.provider.ContactsContract$PhoneLookup");
			Field fDisplayName = Klass.getField("DISPLAY_NAME");
			PhoneLookup = (String) fDisplayName.get(Target);
			Log.i(tag, "display name:" + PhoneLookup);

			Class<?> ContactsKlass = Class
					.forName("android.provider.ContactsContract$Contacts");
			Field fContactsContentUri = ContactsKlass.getField("CONTENT_URI");
			peopleContentUri = (Uri) fContactsContentUri.get(Target);
			Log.i(tag, "Contacts CONTENT_URI:" + peopleContentUri);
			Field f_ID = ContactsKlass.getField("_ID");
			_ID = (String) f_ID.get(Target);
			Log.i(tag, "Contacts _ID:" + _ID);

			Class<?> phoneNumberKlass = Class
					.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
			Field fPhoneNumberContentUri = phoneNumberKlass
					.getField("CONTENT_URI");
			phoneNumberUri = (Uri) fPhoneNumberContentUri.get(Target);
			Log.i(tag, "Phone CONTENT_URI:" + phoneNumberUri);
			Field fContactId = phoneNumberKlass.getField("CONTACT_ID");
			_CONTACTID = (String) fContactId.get(Target);
			Log.i(tag, "CONTACT_ID:" + _CONTACTID);

			Field fPhoneNumber = phoneNumberKlass.getField("NUMBER");
			PhoneNUMBER = (String) fPhoneNumber.get(Target);
			Log.i(tag, "PhoneNumber:" + PhoneNUMBER);
		} catch (SecurityException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(peopleContentUri, null, null,
				null, null);
		// For each contact, its phone rows are queried by contact id, and every number that passes
		// isMsisdn is stored with the spelled-name form from addPinYin; a contact with several
		// numbers gets one entry per number.
		while (cursor.moveToNext()) {
			TTContactInfo contacts = new TTContactInfo();
			contacts.contactName = cursor.getString(cursor
					.getColumnIndex(PhoneLookup));
			int contactId = cursor.getInt(cursor.getColumnIndex(_ID));
			Cursor phones = contentResolver.query(phoneNumberUri, null,
					_CONTACTID + "=?",
					new String[] { Integer.toString(contactId) }, null);
			while (phones.moveToNext()) {
				contacts.userNumber = getFormatedMsisdn(phones.getString(phones
						.getColumnIndex(PhoneNUMBER)));
				contacts.isChecked = false;
				// Hashtable rejects null keys and values, so both must be present before put.
				if(contacts.userNumber!=null&&contacts.contactName!=null){
				   String friendName = contacts.contactName;
				   if(isMsisdn(contacts.userNumber)){
                        pContactTable.put(contacts.userNumber, addPinYin(friendName));
				   }
				}
			}
			phones.close();
		}
		cursor.close();

		return pContactTable;
	}

	
	/**
	 * Same flow as the newer reader, but on the People provider, which holds one number per row;
	 * names are stored without the spelled prefix.
	 */
	private Hashtable<String, String> getLocalContact16(
			Hashtable<String, String> pContactTable) {
		Uri fPepleContentUri = Uri.parse("content://contacts/people");
		String fPepleNAME = "name";
		String fPepleNUMBER = "number";
		try {
			Object Target = new Object();
			Class<?> pepleKlass = Class
					.forName("android.provider.Contacts$People");
			Field fPepleResolver = pepleKlass.getField("CONTENT_URI");
			Field fPepleName = pepleKlass.getField("NAME");
			Field fPepleNumber = pepleKlass.getField("NUMBER");

			fPepleContentUri = (Uri) fPepleResolver.get(Target);
			Log.i(tag, "fPepleContentUri:" + fPepleContentUri);
			fPepleNAME = (String) fPepleName.get(Target);
			Log.i(tag, "fPepleNAME:" + fPepleNAME);
			fPepleNUMBER = (String) fPepleNumber.get(Target);
			Log.i(tag, "fPepleNUMBER:" + fPepleNUMBER);
		} catch (SecurityException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cusor = contentResolver.query(fPepleContentUri, null, null,
				null, null);
		while (cusor.moveToNext()) {
			TTContactInfo contacts = new TTContactInfo();
			contacts.contactName = cusor.getString(cusor
					.getColumnIndex(fPepleNAME));
			contacts.userNumber = cusor.getString(cusor
					.getColumnIndex(fPepleNUMBER));
			contacts.userNumber = getFormatedMsisdn(contacts.userNumber);
			contacts.isChecked = false;
			// An entry is kept only if it passes both StringUtil.IsUserNumber and isMsisdn.
			if(StringUtil.IsUserNumber(contacts.userNumber)){
				   if(contacts.userNumber!=null&&contacts.contactName!=null){
		                if(isMsisdn(contacts.userNumber)){
		                	pContactTable.put(contacts.userNumber, contacts.contactName);
		                }
					}
			}
			
		}

		cusor.close();
		return pContactTable;
	}

	/***
	 * 获取联系人信息2.0以下
	 */
	public Hashtable<String, String> GetSimContact16(
			Hashtable<String, String> pContactTable, String pIccUri) {
		// Reads the name and number columns from the given URI, such as a SIM list, and adds the
		// mobile numbers to the table. The Intent only carries the parsed Uri. A null cursor adds
		// nothing, and any exception is logged while the entries already added stay.
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(pIccUri));
			Uri uri = intent.getData();
			final ContentResolver contentResolver = context
					.getContentResolver();
			Cursor SimCursor = contentResolver.query(uri, null, null, null,
					null);
			if (SimCursor != null) {
				while (SimCursor.moveToNext()) {
					TTContactInfo contacts = new TTContactInfo();
					contacts.contactName = SimCursor.getString(SimCursor
							.getColumnIndex("name"));
					contacts.userNumber = SimCursor.getString(SimCursor
							.getColumnIndex("number"));
					contacts.userNumber = getFormatedMsisdn(contacts.userNumber);
					contacts.isChecked = false;
					if(contacts.userNumber!=null&&contacts.contactName!=null){
						   if(isMsisdn(contacts.userNumber)){
							   pContactTable.put(contacts.userNumber, contacts.contactName);
						   }
					}
				}
				SimCursor.close();
			}
		} catch (Exception e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}
		return pContactTable;
	}

	/**
	 * 判断是否为手机号码
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isMsisdn(String phone) {
		// Accepts numbers of at least 11 characters that start with 1, so an empty string fails. A
		// null phone would throw, which is why the callers shown pass the output of
		// getFormatedMsisdn, which is never null. Example: 13800001111 passes and 0105551234
		// fails.
		return phone.length() >= 11 && phone.startsWith("1");
	}

	/**
	 * Removes hyphens and a leading +86 or 86, and turns null into an empty string; spaces are
	 * kept. Example: +86-138-0000-1111 becomes 13800001111.
	 */
	public static String getFormatedMsisdn(String phone) {
		if (phone != null) {
			phone = phone.replaceAll("-","");
			if (phone.startsWith("+86")){
				phone = phone.substring(3);
			} else if (phone.startsWith("86")){
				phone = phone.substring(2);
			} else if (phone.startsWith("86")){
				phone = phone.substring(2);
			}
		} else {
			phone = "";
		}
		return phone;
	}
	
	/**
	 * Loads contacts only when ClientConfig.GP_Show_NewMessage is 1 and the table is null or
	 * empty; holding lock makes concurrent callers load only once. If loading throws, the entries
	 * added before the failure stay, and an empty table makes the next call load again.
	 */
	public void initContactsList() {
		LogManager.d(tag, "initContactsList");
		if (ClientConfig.GP_Show_NewMessage == 1) {
			synchronized (lock) {
				if (contactTable != null && !contactTable.isEmpty()) {
					LogManager.d(tag, "contact has value");
				} else {
					LogManager.d(tag, "contact is empty, get contact");
					contactTable = new Hashtable<String, String>();
					try {
						contactTable = getLocalContact(contactTable);
					} catch (Exception e) {
						LogManager.logEx(e);
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * Puts LetterParser's spelling and an underscore in front of the name;
	 * getContactNameFromMsisdn relies on that underscore to recover the name.
	 */
	private String addPinYin(String cotactName) {
		boolean flag = true;
		if (cotactName != null) {
			return LetterParser.getSpell(cotactName, flag) + "_" + cotactName;
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the stored name after its first underscore, the number itself when no name is known,
	 * or a fixed fallback label when the number is null or empty. It reads contactTable without
	 * taking lock. Example: a stored value "X_Name" yields "Name"; a name without an underscore is
	 * returned whole, because indexOf gives -1.
	 */
	public static String getContactNameFromMsisdn(String msisdn) {
		String contactName = "";
		if (null != contactTable && !contactTable.isEmpty() && msisdn != null) {
			contactName = contactTable.get(msisdn);
		}
		if(contactName != null && !"".equals(contactName)){
			int index = contactName.indexOf("_");
			msisdn = contactName.substring(index + 1);
		} else if(msisdn == null || "".equals(msisdn)){
			msisdn = "F3用户";
		}
		return msisdn;
	}
	
	/**
	 * 根据号码列表（逗号分隔）获取名字
	 * 
	 * @param str
	 * @return
	 */
	public static String getContactNamesFromMsisdns(String str) {
		// Resolves each comma-separated number and joins the results with commas. Example: "A,B"
		// with only A known gives "NameA,B". An empty piece between commas resolves to the
		// fallback label, and null or empty input gives an empty string.
		String name = "";
		if (str != null && !str.equalsIgnoreCase("")) {
			if (str.indexOf(",") > -1) {
				String[] strs = str.split(",");
				for (int i = 0; i < strs.length; i++) {
					if (!name.equalsIgnoreCase("")) {
						name += ",";
					}
					name += getContactNameFromMsisdn(strs[i]);
				}
			} else {
				name = getContactNameFromMsisdn(str);
			}
		}

		return name;
	}
	
	/**
	 * 中文排序
	 * 
	 */
	public static class ComparatorChinese implements Comparator {
		/**
		 * Orders TTContactInfo objects by contactName using Chinese collation rules, fetching a
		 * Collator on each comparison.
		 */
		public int compare(Object object1, Object object2) {
			String s1 = ((TTContactInfo) object1).contactName;
			String s2 = ((TTContactInfo) object2).contactName;
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
			return cmp.compare(s1, s2);
		}
	}

	/**
	 * 英文排序
	 * 
	 */
	public static class ComparatorEnglish implements Comparator {
		/**
		 * Same ordering, using US English collation rules.
		 */
		public int compare(Object object1, Object object2) {
			String s1 = ((TTContactInfo) object1).contactName;
			String s2 = ((TTContactInfo) object2).contactName;
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.US);
			return cmp.compare(s1, s2);
		}
	}

}
