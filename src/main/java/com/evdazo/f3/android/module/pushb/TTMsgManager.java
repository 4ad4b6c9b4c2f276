/*
 * Turns push notifications into rows of the SQLite table t_msg, fetches each message's info XML
 * and zip package into a per-message folder under Constants.TT_STORE, and offers the queries,
 * updates, deletions and screen launches built on those rows. A notification goes through
 * receiveMessage, which builds a message with getMessageFromContent, skips it when its push id is
 * already stored, inserts it with saveMessage and broadcasts it. downloadMessage then fetches
 * NMSInfo.xml via getMessageInfo, copies its fields into the row with updateMessageByXml,
 * downloads and unpacks the zip with downZipFile, caches resources with downloadResource, and
 * writes status, try count and size back. The integer status column drives the lists, counts and
 * broadcasts further down. saveMessage, updateMessageById, deleteMessage and deleteMsgLongTime
 * serialize their writes on the shared dbLock monitor, while the query methods open their own
 * DataBaseHelper without it.
 */
package com.evdazo.f3.android.module.pushb;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.OClientUser;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.HttpBreakpointOperater;
import com.evdazo.f3.android.util.base.HttpUtils;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.base.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TTMsgManager {

	/**
	 * Passed as the third argument of every HttpBreakpointOperater.download call made by
	 * downZipFile.
	 */
	private static final int cacheSize = 1024;
	/**
	 * Monitor shared by saveMessage, updateMessageById, deleteMessage and deleteMsgLongTime, so
	 * their database writes through this class run one at a time; the query methods do not take
	 * it.
	 */
	public static final Object dbLock = "lock";
	public static Hashtable<String, Bitmap> hashIcon = null;
	
	/**
	 * Builds a message from the notification text, stamps it with the sender, the notification
	 * source and type 0, and stores it only when no row with the same push id exists.
	 * Notifications with null or empty content or a null sender are only logged. A duplicate push
	 * id causes neither an insert nor a broadcast, so a notification delivered twice leads to one
	 * download.
	 */
	public static void receiveMessage(Context context, TTMessageNotify notify) {
		if (notify != null && notify.getMsgContent() != null
				&& !"".equals(notify.getMsgContent())
				&& notify.getFromUserId() != null) {

			TTMessage ttmsg = getMessageFromContent(context, notify.getMsgContent());

			ttmsg.setFromUserId(notify.getFromUserId());
			// The notification source becomes an 'f' query parameter, e.g. '?WID=ab12&...' turns
			// into '?WID=ab12&...&f=3'; getMessageInfo later splits this string into request
			// arguments, and downloadMessage appends it to the fallback download URL.
			ttmsg.setUrl(ttmsg.getUrl() + "&f=" + notify.getNotifFrom());

			ttmsg.setType(0);
			ttmsg.setNotifyFrom(notify.getNotifFrom());

			if(!exisMessage(context, ttmsg)){
				// A fresh folder name is taken just before the insert; downloadMessage uses it
				// both for the package folder and, with an 'x' suffix, for the folder holding
				// NMSInfo.xml.
				ttmsg.setFolderName(StringUtil.getTTFolderName());
				ttmsg = saveMessage(context, ttmsg);
				LogUtil.d("TTMsgManager", "insert msg,msgID:" + ttmsg.getId());
				// saveMessage has just set the new row id on the object, and downloadMessage
				// refuses any message whose id is not positive, so the broadcast must follow the
				// insert.
				sendBroadcastDownlaodMessage(context, ttmsg);
			}
		} else {
			LogUtil.d("TTMsgManager", "ttUdpMsg content is null");
		}

	}
	
	/**
	 * Re-queues a message for download. Try number 1 means downloadMessage no longer takes the
	 * manual-download early return, which needs a try number below 1, but still falls back to the
	 * server URL, which needs fewer than 3 tries. The row is rewritten with status 50, the inbox
	 * is asked to refresh, and the download broadcast is sent again; a null message does nothing.
	 */
	public static void continueDownloadMsg(Context context,TTMessage ttmsg) {
		if(ttmsg != null){
			ttmsg.setTryNumber(1);
			ttmsg.setStatus(50);
			saveMessage(context, ttmsg);
			context.sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
			sendBroadcastDownlaodMessage(context,ttmsg);
		}
	}


	/**
	 * Only sends the broadcast, with the message serialized into the extras under the key
	 * 'TTMessage'; no download happens in this method.
	 */
	public static void sendBroadcastDownlaodMessage(Context context,
			TTMessage ttmsg) {
		Intent intent = new Intent();
		intent.setAction(
				"com.evdazo.tt.ec602935.android.braodcast_pushb_action_receive_msg");
		Bundle bundle = new Bundle();
		bundle.putSerializable("TTMessage", ttmsg);
		LogUtil.d("TTMsgManager", "sendBroadcast: " + "com.evdazo.tt.ec602935.android.braodcast_pushb_action_receive_msg");
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	/**
	 * 下载消息内容
	 * */
	public static TTMessage downloadMessage(Context context, TTMessage ttmsg) {
		// Downloads a saved message in up to 20 passes; a message that is null or has no positive
		// row id comes back untouched. Each pass makes sure the folder exists, fetches and applies
		// NMSInfo.xml when it is absent, then downloads the zip from the info file's CDNUrlFromV09
		// value or from the interface server. A definite result writes try_number, status and size
		// to the row and returns; only a -1 download result before the last pass, or an exception,
		// moves on to the next pass.
		if (ttmsg != null && ttmsg.getId() > 0) {
			
			// 广播界面刷新消息
			BroadcastSender sender = new BroadcastSender(context);
			sender.broadcast("com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
			
			String downloadUrl = "";
			final int TRY_COUNT = 20;
			// Read once per call with default 1; a value of 0 turns the first attempt for each
			// message into a metadata-only fetch, see the check below.
			int downLoadFlag = new PushbPreferences(context).getInt(
					"AUTODOWNLOAD_FLAG_PREFERENCE", 1);

			for (int i = 0; i < TRY_COUNT; i++) {
				try {
					FileUtils.createDirs(
							Constants.TT_STORE + ttmsg.getFolderName(), true);
				} catch (IOException e1) {
					LogManager.logEx(e1);
				}

				try {
					LogUtil.d("第" + i + "次下载");
					// Worked example: folder name 'F1' gives TT_STORE + 'F1x/NMSInfo.xml', while
					// the zip below is 'F1.zip' and unpacks into 'F1/', so the info file lives
					// beside the package folder, not inside it.
					String XmlPath = Constants.TT_STORE + ttmsg.getFolderName()
							+ "x" + File.separator + "NMSInfo.xml";
					LogManager.logSysInfo("push  XmlPath====" + XmlPath);
					// The info file is requested only while it is missing, so later passes and
					// later calls reuse the copy on disk and neither refetch it nor rerun
					// updateMessageByXml.
					if (!new File(XmlPath).exists()) {
						getMessageInfo(context, ttmsg);// 消息报文信息 写入 ---
														// NMSInfo.xml
						if (new File(XmlPath).exists()) {
							updateMessageByXml(context, ttmsg, XmlPath); // 更新消息
							// 广播界面刷新消息
							sender = new BroadcastSender(context);
							sender.broadcast("com.evdazo.tt.ec602935.REFRESH_INBOX_LIST");
							
						}
					}

					// With the preference at 0 and no earlier try, the message is parked with
					// status 70 and try_number 1 and no zip is fetched; a message reloaded from
					// the row, or one passed through continueDownloadMsg, gets past this check.
					if (downLoadFlag == 0 && ttmsg.getTryNumber() < 1) {// 手动下载，判断下载
						ContentValues values = new ContentValues();
						ttmsg.setStatus(70);
						values.put("status", String.valueOf(70));
						values.put("try_number", 1);
						updateMessageById(context, ttmsg.getId(), values);
						return ttmsg;
					}
					
					final String CDNUrlFromV09 = "CDNUrlFromV09";
					// downloadUrl is declared outside the loop: when the info document parses, it
					// is overwritten with the tag's text, or '' when the tag is absent; when the
					// document is null it keeps the previous pass's value.
					Document document = HttpUtils.getXmlToDoc(XmlPath, "utf-8");
					if (document != null) {
						downloadUrl = getValueFromDocByTag(document, CDNUrlFromV09);
					}
					
				} catch (DOMException e) {
					LogManager.logEx(e);
				} catch (Exception e) {
					LogManager.logEx(e);
					e.printStackTrace();
				}

				try {
					// An empty URL falls back to interface server + receive path + the stored
					// query string, but only while the try number is below 3; from the third try
					// on, an empty URL is passed to downZipFile unchanged.
					if (downloadUrl.equalsIgnoreCase("")) {
						if (ttmsg.getTryNumber() < 3) {
							downloadUrl = Constants
									.getModuleInterfaceServer(context)
									+ Constants.PUSHB_INTERFACE_RECEIVENMS
									+ ttmsg.getUrl();
						}
					}
					
					String zipPath = Constants.TT_STORE + ttmsg.getFolderName()
							+ ".zip";
					LogUtil.d(TTMsgManager.class, "downloadUrl:" + downloadUrl);
					// flag is the downloaded zip's size in bytes, -1 when the download failed, or
					// -2 when the download worked but unpacking did not.
					long flag = downZipFile(downloadUrl, zipPath);

					// Outcomes: -2 ends at once with status 60; -1 sleeps 3 seconds and starts the
					// next pass, except on the last of the 20 passes, where it ends with status
					// 60; a size ends with status 80 after the resources are fetched. Steady -1
					// results mean 19 sleeps, about 57 seconds.
					if (flag == -2) {
						ttmsg.setStatus(60);
					} else if (flag == -1) {
						if (i < TRY_COUNT - 1) {
							Thread.sleep(3 * 1000);
							continue;
						} else {
							ttmsg.setStatus(60);
						}
					} else {
						// The boolean from downloadResource is not checked, so a failed resource
						// download still ends with status 80.
						downloadResource(context, ttmsg);
						ttmsg.setStatus(80);

					}
					// Only the row gets the incremented try count; the returned object keeps its
					// old try number. Example: try number 0 and a 5120-byte zip write try_number
					// 1, status '80' and size 5120, while a failure writes its -1 or -2 into size.
					ContentValues values = new ContentValues();
					values.put("try_number", ttmsg.getTryNumber() + 1);
					values.put("status", String.valueOf(ttmsg.getStatus()));
					values.put("size", flag);
					updateMessageById(context, ttmsg.getId(), values);
					return ttmsg;

				} catch (Exception ex) {
					LogManager.logEx(ex);
					try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ttmsg;
	}
	
	/**
	 * 下载消息依赖资源
	 * 
	 * @return 执行成功／失败
	 */
	public static boolean downloadResource(Context context, TTMessage ttmsg) {
		// Reads NMSConfig.xml from the unpacked package and, for each Resource of Type
		// 'localcache', downloads its Url into Constants.TT_LOCAL_CACHE under its LCName unless
		// that file already exists. Returns true when the package has no config file; otherwise it
		// returns the result of the last download attempted, or false when none was attempted. An
		// entry lacking an attribute throws inside its own try, is logged, and the loop goes on
		// with the next entry.
		boolean flag = false;
		String resourceXMLPath = Constants.TT_STORE + ttmsg.getFolderName()
				+ "/NMSConfig.xml";
		try {
			if (!new File(resourceXMLPath).exists()) {
				flag = true;
			} else {
				Document xmlDoc = HttpUtils.getXmlToDoc(resourceXMLPath,
						"utf-8");
				if (xmlDoc != null) {
					NodeList resource = xmlDoc
							.getElementsByTagName("Resource");
					if (resource != null && resource.getLength() > 0) {
						for (int i = 0; i < resource.getLength(); i++) {
							try {
								String localcacheName = "";
								String resourceUrl = "";
								Node attribute = resource.item(i);
								String resouceType = attribute.getAttributes()
										.getNamedItem("Type").getNodeValue();
								if ("localcache"
										.equalsIgnoreCase(resouceType)) {
									localcacheName = attribute.getAttributes()
											.getNamedItem("LCName")
											.getNodeValue();
									File localcacheFile = new File(
											Constants.TT_LOCAL_CACHE
													+ localcacheName);
									// The cached file is written only when its canonical path lies
									// inside the cache directory, so an LCName such as '../a.png'
									// is skipped; a file already cached for an earlier message is
									// not fetched again.
									if (isInsideDir(Constants.TT_LOCAL_CACHE,
											localcacheFile)
											&& !localcacheFile.exists()) {
										resourceUrl = attribute
												.getAttributes()
												.getNamedItem("Url")
												.getNodeValue();

										FileUtils.createDir(
												Constants.TT_LOCAL_CACHE, true);
										flag = getRemoteFile(
												resourceUrl,
												Constants.TT_LOCAL_CACHE
														+ localcacheName);
									}
								}
							} catch (Exception e) {
								LogManager.logEx(e);
							}

						}

					}

				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		return flag;
	}

	/**
	 * Compares canonical paths, which resolve '..' segments, and requires a separator after the
	 * base. With base '/data/cache', a target '/data/cache/a.png' is inside, but
	 * '/data/cache2/a.png' is not, and neither is the base directory itself.
	 */
	private static boolean isInsideDir(String baseDir, File file)
			throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	/**
	 * 指定网络url，下载压缩包到指定文件并解压
	 * 
	 * @param 需要下载的url
	 *            ,指定的文件地址
	 * @return 压缩包大小，-1 下载失败，-2 解压失败
	 * */
	private static synchronized long downZipFile(String url, String filePath) {
		// Synchronized on the class, so at most one zip download and unpack runs at a time across
		// all callers. The unpack folder is the zip path without its extension: '/store/F1.zip'
		// gives '/store/' + 'F1' + '/'. A file name without '.' throws after the download, and the
		// result is left at -2.
		long flag = -1;
		LogUtil.d(TTMsgManager.class, "开始下载: " + filePath);
		LogUtil.d(TTMsgManager.class, "url:" + url);

		try {
			HttpBreakpointOperater httpBreakpointOper = new HttpBreakpointOperater();
			boolean isDownSucess = httpBreakpointOper.download(url, filePath,
					cacheSize);

			if (isDownSucess) {
				// Set before unpacking so that any failure or exception from here on reports -2,
				// the unpack failure, rather than -1.
				flag = -2;
				String[] tempStrs = filePath.split("/");
				String floderPath = filePath.substring(0,
						filePath.lastIndexOf("/") + 1)
						+ tempStrs[tempStrs.length - 1].substring(0,
								tempStrs[tempStrs.length - 1].lastIndexOf("."))
						+ "/";

				FileUtils.createDirs(floderPath, true);

				LogUtil.d(TTMsgManager.class, "解压目录: " + floderPath);

				boolean isSucess = ZipUtil.decompression(filePath, floderPath);
				if (isSucess) {
					
					// 设置抓取图片到的目录，适配器把该目录下的图片加入媒体饮用去了
					try {
						String newPath = floderPath + "images/";
						// An empty .nomedia file is the Android convention that makes the media
						// scanner skip the images folder; failing to write it is logged and does
						// not change the result.
						if (new File(newPath).exists()) {
							FileUtils.writeFile("", floderPath + "images/.nomedia", null);
						}
						
					} catch (Exception e) {
						LogManager.logEx(e);
					}
					
					
					// The length is read before the zip is deleted, so the returned size is that
					// of the downloaded archive, not of the unpacked files.
					File file = new File(filePath);
					flag = file.length();
					LogUtil.d(TTMsgManager.class, "F3包大小: " + file.length());
					file.delete();
				}
			} else {
				flag = -1;
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
		}

		return flag;
	}

	/**
	 * 指定网络url，写到指定文件目录
	 * 
	 * @param 需要下载的url
	 *            ,指定的文件地址
	 * @return 下载是否成功
	 * */
	public static boolean getRemoteFile(String remoteUrlPath, String filePath) {
		// Downloads a URL into a file by copying the stream from URL.getContent one byte at a
		// time, creating parent folders and replacing any existing file first. Any exception,
		// including a content object that is not an InputStream, gives false, and errors while
		// closing are ignored. A null stream still yields true with an empty file.
		InputStream in = null;
		FileOutputStream out = null;
		boolean isSuccess = false;
		LogUtil.d(TTMsgManager.class, "开始下载: " + filePath);
		LogUtil.d(TTMsgManager.class, "url:" + remoteUrlPath);
		try {
			in = (InputStream) new URL(remoteUrlPath).getContent();
			File file = new File(filePath);
			FileUtils.createDirs(file.getParent(), true);
			if (file.exists()) {
				file.delete();
			}
			out = new FileOutputStream(file);
			if (in != null) {
				int result;
				while ((result = in.read()) != -1) {
					out.write(result);
				}
			}
			isSuccess = true;
		} catch (Exception ex) {
			LogManager.logEx(ex);
			isSuccess = false;
		}finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
		return isSuccess;
	}

	/**
	 * 从服务器获取消息的XML信息，写入 NMSInfo.xml
	 * */
	public static TTMessage getMessageInfo(Context context, TTMessage ttmsg) {
		// Turns the stored query string into request arguments and asks the interface server to
		// write the message's info XML into the 'x' folder. Example:
		// '?WID=ab12&LoginMsisdn=139&f=3' gives WID=ab12, LoginMsisdn=139 and f=3, plus
		// NMSPackageType from preferences, default 2. A segment such as 'a=' or 'a' splits into
		// one element, so pair[1] throws; that exception is not an IOException and reaches the
		// caller. The same object is returned in every case, and success shows only as the file
		// existing, which downloadMessage checks.
		Boolean isDown = false;
		try {
			Hashtable<String, String> argHT = new Hashtable<String, String>();
			String urlPar = ttmsg.getUrl();
			if (urlPar.startsWith("?"))
				urlPar = urlPar.substring(1);
			String arrPar[] = urlPar.split("&");
			for (int i = 0; i < arrPar.length; i++) {
				String pair[] = arrPar[i].split("=");
				argHT.put(pair[0], pair[1]);
			}

			argHT.put("NMSPackageType", new PushbPreferences(context).getInt(
					"PACKAGETYPE_PREFERENCE",
					2)
					+ "");

			String XmlPath = Constants.TT_STORE + ttmsg.getFolderName() + "x"
					+ File.separator + "NMSInfo.xml";
			FileUtils.createDirs(Constants.TT_STORE + ttmsg.getFolderName()
					+ "x", true);

			final int TRY_COUNT = 5;
			// Passes 0 to 2 send a request; passes 3 and 4 only recheck the last result, so at
			// most three requests are made, and the loop ends at the first success.
			for (int i = 0; i < TRY_COUNT; i++) {
				if (i < TRY_COUNT - 2) {
					LogUtil.d(TTMsgManager.class,
							"调用主服务器获取F3消息的XML信息");
					isDown = HttpUtils.getHttpResponseToFile(Constants
							.getModuleInterfaceServer(context)
							+ Constants.PUSHB_INTERFACE_ReceiveNMS_XMLINFO,
							argHT, XmlPath);
				}
				
				if (isDown) {
					return ttmsg;
				}
			}

		} catch (IOException ex) {
			LogManager.logEx(ex);
		}

		return ttmsg;
		
	}

	/**
	 * Status 80 sends one broadcast, and status 70 or 60 sends two, including an inbox refresh;
	 * any other status, or a null message, sends nothing.
	 */
	public static void broadcastReceiveStatus(Context context, TTMessage ttmsg) {
		if (ttmsg != null) {
			if (ttmsg.getStatus() == 80) {
				context.sendBroadcast(new Intent(
						"com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message"));
			} else if (ttmsg.getStatus() == 70
					|| ttmsg.getStatus() == 60) {
				context.sendBroadcast(new Intent(
						"com.evdazo.tt.ec602935.android.braodcast_action_received_new_message"));
				context.sendBroadcast(new Intent(
						"com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
			}
		}
	}

	/**
	 * 根据消息内容返回一个新消息
	 * @param content
	 * @return 新消息
	 */
	public static TTMessage getMessageFromContent(Context context,
			String content) {
		TTMessage ttMessage = null;
		try {
			if (content != null) {
				PreferencesManager preferencesManager = new PreferencesManager(
						context);
				ttMessage = new TTMessage();
				ttMessage.setFolderName(StringUtil.getTTFolderName());
				String userId = preferencesManager.getUserId("");
				String url = content.substring(content.indexOf("http://")); 
				String pushId = url.substring(
										url.lastIndexOf("/") + 1,
										url.lastIndexOf("."));
				String urlParam = "?WID="+pushId + "&LoginMsisdn="
										+ userId + "&MD5Verify=MD5_VERIFY_PLACEHOLDER";
				
				ttMessage.setMailId(pushId);
				if(content.indexOf("http://") > 1){
				}
				ttMessage.setUrl(urlParam);
				ttMessage.setReceived(true);
				ttMessage.setFromUserId("");
				ttMessage.setSubject("摘要获取中");
				ttMessage.setTime(System.currentTimeMillis());
				ttMessage.setRead(false);
				ttMessage.setTryNumber(0); 
				ttMessage.setStatus(50);
				ttMessage.setContent(content);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		return ttMessage;
	}

	/**
	 * True only when the message has a push id and a stored row with that push id has a positive
	 * id; lookup errors count as not existing.
	 */
	public static boolean exisMessage(Context context, TTMessage ttMessage) {
		boolean isExist = false;
		if (ttMessage != null && ttMessage.getMailId() != null) {
			TTMessage tempTT = getMessagebyPushID(context,
					ttMessage.getMailId());
			if (tempTT != null && tempTT.getId() > 0) {
				isExist = true;
			}
		}
		return isExist;
	}
	/**
	 * 通过pushId获取消息
	 * */
	public static TTMessage getMessagebyPushID(Context context, String pushId) {
		// Returns the first row whose push_id matches, or null when there is none or the query
		// fails; getMessageByPushcode runs the same query.
		TTMessage item = null;
		Cursor cursor = null;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByColumnName("t_msg",
					"push_id", pushId);
			if (cursor.moveToFirst()) {
				item = getMessageFromCursor(cursor);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return item;
	}

	/**
	 * 以消息ID获取消息
	 * */
	public static TTMessage getMessagebyMsgID(Context context, String msgId,
			Boolean isReceived) {
		// Matches on msg_id and the received flag, '1' for true and '0' for false, and leaves out
		// rows with status 45; returns the first match or null.
		TTMessage item = null;
		Cursor cursor = null;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions(
					"t_msg", "msg_id= ?  and "
							+ "is_received= ?"
							+ " and status<> ?", 
						new String[] {msgId,
							isReceived ? "1" : "0", String.valueOf(45)});
			if (cursor.moveToFirst()) {
				item = getMessageFromCursor(cursor);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return item;
	}
	
	public static String  getSendReportMsgIds(Context context){
		// Collects the msg_ids of sent rows (is_received 0) with status above 20 and below 45,
		// is_report 1, and a time within the last 48 hours, i.e. after now minus 172,800,000 ms.
		// Rows whose to_user_id holds a comma are passed over, as are empty ids. The result is
		// comma-joined, e.g. 'a1' then 'a1,b2', and '' when nothing matches or the query fails.
		String msgIds = "";
		Cursor cursor = null;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions(
					"t_msg", "is_received= ?"
							+ " and status< ?"
							+ " and status> ?"
							+ " and is_report= ?"
							+ " and time> ?" , 
						new String[] { "0", 
					String.valueOf(45), 
					String.valueOf(20), "1", String.valueOf(System.currentTimeMillis() - 1000 * 60 * 60 * 48)
					});
			if (cursor != null && cursor.moveToFirst()) {
				while ( !cursor.isAfterLast() ) {
					
					String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
						
					String userIds = cursor.getString(cursor.getColumnIndex("to_user_id"));
					
					if (userIds != null && userIds.contains(",")) {
						// group send msg
					}else if (msgId != null && !"".equalsIgnoreCase(msgId)) {
						if ("".equalsIgnoreCase(msgIds)) {
							msgIds = msgId;
						}else {
							msgIds = msgIds + "," + msgId;
						}
					}
					cursor.moveToNext();
				}
			}
			
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return msgIds;
	}
	/**
	 * 以消息ID获取消息
	 * */
	public static TTMessage getMessage(Context context, String msgId) {
		// Looks up by msg_id alone, without the received and status filters of getMessagebyMsgID.
		TTMessage item = null;
		Cursor cursor = null;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByColumnName("t_msg",
					"msg_id", msgId);
			if (cursor.moveToFirst()) {
				item = getMessageFromCursor(cursor);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return item;
	}

	/**
	 * 以pushcode,获取消息
	 * */
	public static TTMessage getMessageByPushcode(Context context, String pushCode) {
		TTMessage item = null;
		Cursor cursor = null;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByColumnName("t_msg",
					"push_id", pushCode);
			if (cursor.moveToFirst()) {
				item = getMessageFromCursor(cursor);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return item;
	}

	/**
	 * 以消息主键ID获取消息
	 */
	public static TTMessage getMessageByPrimary(Context context, String id) {
		// The primary key arrives as a string and is matched against the _id column.
		TTMessage item = null;
		DataBaseHelper db = null;
		Cursor cursor = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByColumnName("t_msg",
					"_id", id);
			if (cursor.moveToFirst()) {
				item = getMessageFromCursor(cursor);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return item;
	}

	/**
	 * Appends to the caller's list every received row with status 90, the status
	 * getMessageFromCursor reports as read; the list is not cleared first.
	 */
	public static void getReflushMsgList(Context context,
			List<TTMessage> messageList) {
		Cursor cursor = null;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions("t_msg",
					"is_received= ?" + " and "
							+ "status= ?",
					new String[] { "1", String.valueOf(90) });

			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TTMessage item = new TTMessage();
					messageList.add(getMessageFromCursor(cursor));
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 以消息的类型获取消息
	 * */
	public static void getMessagesByMsgType(Context context, String msgType,
			List<TTMessage> messageList) {

		// Appends every row with the given type_id, received or sent, to the caller's list.
		Cursor cursor = null;
		if (messageList == null) {
			messageList = new ArrayList<TTMessage>();
		} 
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions("t_msg",
					"type_id= ?",
					new String[] { msgType });

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TTMessage item = new TTMessage();
					messageList.add(getMessageFromCursor(cursor));
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取收取消息列表
	 * **/
	public static void getReceivedMessages(Context context,
			List<TTMessage> messageList) {

		// Appends every received row to the caller's list in the cursor's order.
		Cursor cursor = null;
		if (messageList == null) {
			messageList = new ArrayList<TTMessage>();
		}
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			cursor = db.selectByConditions("t_msg",
					"is_received= ? ",
					new String[] { String.valueOf(1) });
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TTMessage item = new TTMessage();
					messageList.add(getMessageFromCursor(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取消息列表
	 * **/
	public static void getMessageList(Context context,
			List<TTMessage> messageList) {

		// An empty selection string selects all rows of t_msg, which are appended to the caller's
		// list.
		Cursor cursor = null;
		if (messageList == null) {
			messageList = new ArrayList<TTMessage>();
		}
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			cursor = db.selectByConditions("t_msg", "",
					null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TTMessage item = new TTMessage();

					messageList.add(getMessageFromCursor(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Reads one page, newest _id first, and returns whether more rows follow. It asks for pageSize
	 * + 1 rows starting at startPosition and keeps only pageSize of them; the extra row only sets
	 * the result. Example: pageSize 10 and startPosition 20 send limit '20,11', SQLite offset 20
	 * and count 11; rows 1 to 10 are added, and the eleventh makes the method return true. A null
	 * or empty msgType leaves the selection empty, so all types are paged.
	 */
	public static boolean getMessageList(Context context,
			List<TTMessage> messageList, String msgType, int pageSize,
			int startPosition) {

		Cursor cursor = null;

		boolean hasMore = false;

		DataBaseHelper db = new DataBaseHelper(context);
		try {
			if (messageList == null) {
				messageList = new ArrayList<TTMessage>();
			}
			String condition = "";
			String[] selectionArgs = null;

			if (!StringUtil.isNullOrEmpty(msgType)) {
				condition = "type_id= ?";
				selectionArgs = new String[] { msgType };
			}

			int startIndex = startPosition;
			int endIndex = pageSize + 1;
			String sortOrder = "_id DESC ";

			cursor = db.getWritableDatabase().query(true,
					"t_msg", null, condition, selectionArgs, null,
					null, sortOrder, startIndex + "," + endIndex);

			// fetchedRows starts at 1, so the check below first succeeds on row pageSize + 1,
			// after pageSize rows have been added.
			int fetchedRows = 1;
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					if (fetchedRows >= endIndex) {
						hasMore = true;
						break;
					}

					TTMessage item = new TTMessage();
					messageList.add(getMessageFromCursor(cursor));

					fetchedRows++;
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return hasMore;
	}

	/**
	 * 根据消息的类型获取未读消息个数(非读操作)
	 * **/
    public static int getNoReadCountByMsgType(Context context, String typeId) {
		// Counts received rows with status 80 and the given type_id by the cursor's row count;
		// returns 0 on any error.
		Cursor cursor = null;
		int count = 0;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions("t_msg",
					"is_received= ? and ("
							+ "status = ? "
							+ ")" + " and type_id"
							+ "= ?", 
					new String[] { String.valueOf(1),
							String.valueOf(80), String.valueOf(typeId) });
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 根据发件人获取未读消息个数(非读操作)
	 * **/
	public static int getNoReadCountByUserId(Context context, String userId) {
		// Same count as getNoReadCountByMsgType, but filtered on the sender in from_User_id.
		Cursor cursor = null;
		DataBaseHelper db = null;
		int count = 0;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions("t_msg",
					"is_received= ? and ("
							+ "status = ? "
							+ ")" + " and from_User_id"
							+ "= ?", 
					new String[] { String.valueOf(1),
							String.valueOf(80), String.valueOf(userId) });
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 获取个人消息的未读消息个数(非读操作)
	 * **/
    public static int getPersonalNoReadCount(Context context) {
		// Same count with type_id fixed at 2.
		Cursor cursor = null;
		int count = 0;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions("t_msg",
					"is_received= ? and ("
							+ "status = ? "
							+ ")" + " and type_id"
							+ "= ?", 
					new String[] { String.valueOf(1),
							String.valueOf(80), String.valueOf(2) });
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	/**
	 *获取 未下载 成功的消息 
	 * @return
	 */
	public static ArrayList<TTMessage> getDownloadingMsg(Context context){
		// Returns the received rows with status 50, or null rather than an empty list when none
		// match or the query fails, so callers must check for null.
		ArrayList<TTMessage> list = null;
		Cursor cursor = null;
		DataBaseHelper db = new DataBaseHelper(context);
		try{
			cursor = db.selectByConditions("t_msg",
					"is_received= ?" + " and "
							+ "status= ?",
							new String[] { String.valueOf(1),
									String.valueOf(50)});

			if (cursor != null && cursor.moveToFirst()) {
				list = new ArrayList<TTMessage>();
				while (!cursor.isAfterLast()) {
					TTMessage item = new TTMessage();
					list.add(getMessageFromCursor(cursor));
					
					cursor.moveToNext();
				}
			}
		}catch(Exception ex){
			LogManager.logEx(ex);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			
			if(db != null){
				db.close();
			}
		}
		
		return list;
	}

	/**
	 * 保存消息状态和更新
	 * **/
	public static TTMessage saveMessage(Context context, TTMessage item) {

		// Inserts the message when its id is 0 or less and writes the new id back; otherwise it
		// updates the row with that id, and either way it returns the same object. Null text
		// fields are left out, so an update keeps what the row already holds. time, is_received,
		// notify_from, is_report, msg_edit_type, attachmentid, attachments, try_number, status,
		// type_id, is_private and forward_id are written on every call. Errors are logged, and the
		// object comes back without a new id.
		DataBaseHelper db = null;

		synchronized (dbLock) {

			if (item != null) {
				try {
					db = new DataBaseHelper(context);
					ContentValues values = new ContentValues();
					if (item.getTtId() != null)
						values.put("msg_id",
								item.getTtId());
					if (item.getFolderName() != null)
						values.put("folder_Name",
								item.getFolderName());
					if (item.getMailId() != null)
						values.put("push_id",
								item.getMailId());
					if (item.getUrl() != null)
						values.put("url",
								item.getUrl());
					values.put("is_received",
							item.isReceived());
					if (item.getFromUserId() != null) {
						values.put("from_User_id",
								item.getFromUserId());
					}
					if (item.getToUserId() != null) {
						values.put("to_user_id",
								item.getToUserId());
					}
					if (item.getContactName() != null) {
						values.put("contact_name",
								item.getContactName());
					}

					if (item.getSubject() != null) {
						values.put("subject",
								item.getSubject());
					}
					if (item.getContent() != null) {
						values.put("content",
								item.getContent());
					}
					// A time of 0 or less is replaced with the current time in milliseconds, taken
					// from android.text.format.Time.
					if (item.getTime() > 0)
						values.put("time",
								item.getTime());
					else {
						Time nowTime = new Time();
						nowTime.setToNow();
						values.put("time",
								nowTime.toMillis(true));
					}
					values.put("notify_from",
							item.getNotifyFrom());
					if (item.getReMark() != null)
						values.put("remark",
								item.getReMark());
					if (item.isReport()) {
						values.put("is_report", 1);
					}else {
						values.put("is_report", 0);
					}
					if (item.getEditType() > 0) {
						values.put("msg_edit_type",
								item.getEditType());
					} else {
						values.put("msg_edit_type", 0);
					}
					if (item.getAttachmentId() != null) {
						values.put("attachmentid",
								item.getAttachmentId());
					} else {
						values.put("attachmentid",
								"");
					}
					if (item.getAttachments() != null) {
						values.put("attachments",
								item.getAttachments());
					} else {
						values.put("attachments", "");
					}

					values.put("try_number",
							item.getTryNumber());
					values.put("status",
							item.getStatus());

					values.put("type_id",
							item.getType());

					values.put("is_private",
							item.getIsPrivate());
					values.put("forward_id",
							item.getForwardId());

					// Size is written only when positive, so saving a message whose size is still
					// 0 does not wipe a size stored by downloadMessage.
					if (item != null && item.getSize() > 0) {
						values.put("size",
								item.getSize());
					}

					long id = 0;
					if (item.getId() > 0) {
						db.updateById("t_msg",
								item.getId(), values);
						id = item.getId();
					} else {
						id = db.insert("t_msg", values);
						// The row id is narrowed to int to fit the message's id field.
						item.setId((int) id);
					}
				} catch (Exception ex) {
					LogManager.logEx(ex);
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}

		return item;
	}

	/**
	 * 更新消息状态
	 * **/
	public static void updateMessageById(Context context, int id,
			ContentValues values) {

		// Writes the given columns to the row with that _id under dbLock; failures are logged and
		// not reported to the caller.
		DataBaseHelper db = null;

		synchronized (dbLock) {

			try {
				db = new DataBaseHelper(context);
				db.updateById("t_msg", id, values);

			} catch (Exception ex) {
				LogManager.logEx(ex);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

	}

	/**
	 * Single-column form used by lockMessage and setReadMessage; the value is stored as given,
	 * e.g. status '90'.
	 */
	public static void updateMessageById(Context context, int id, String key,
			String value) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		updateMessageById(context, id, values);
	}

	/**
	 * Maps the cursor's current row to a new message and does not move the cursor. The read flag
	 * is derived, true only for status 90, and is_received, is_lock and is_report count as true
	 * only when equal to 1. A column missing for getColumnIndexOrThrow throws
	 * IllegalArgumentException, which is logged; later fields keep their defaults, and the partly
	 * filled message is still returned.
	 */
	public static TTMessage getMessageFromCursor(Cursor cursor) {

		TTMessage item = new TTMessage();
		try {
			item.setId(cursor.getInt(cursor
					.getColumnIndexOrThrow("_id")));
			item.setTtId(cursor.getString(cursor
					.getColumnIndexOrThrow("msg_id")));
			item.setFolderName(cursor
					.getString(cursor
							.getColumnIndexOrThrow("folder_Name")));
			item.setMailId(cursor.getString(cursor
					.getColumnIndexOrThrow("push_id")));
			item.setUrl(cursor.getString(cursor
					.getColumnIndexOrThrow("url")));

			if (cursor.getInt(cursor
					.getColumnIndex("is_received")) == 1) {
				item.setReceived(true);
			} else {
				item.setReceived(false);
			}

			item.setFromUserId(cursor
					.getString(cursor
							.getColumnIndexOrThrow("from_User_id")));
			item.setToUserId(cursor
					.getString(cursor
							.getColumnIndexOrThrow("to_user_id")));
			item.setContactName(cursor
					.getString(cursor
							.getColumnIndexOrThrow("contact_name")));
			item.setSubject(cursor.getString(cursor
					.getColumnIndexOrThrow("subject")));
			item.setTime(cursor.getLong(cursor
					.getColumnIndexOrThrow("time")));

			if (cursor.getInt(cursor
					.getColumnIndex("status")) == 90) {
				item.setRead(true);
			} else {
				item.setRead(false);
			}

			item.setTryNumber(cursor.getInt(cursor
					.getColumnIndexOrThrow("try_number")));

			item.setStatus(cursor.getInt(cursor
					.getColumnIndexOrThrow("status")));

			item.setType(cursor.getInt(cursor
					.getColumnIndexOrThrow("type_id")));
			item.setSize(cursor.getLong(cursor
					.getColumnIndexOrThrow("size")));

			item.setContent(cursor
					.getString(cursor
							.getColumnIndexOrThrow("content")));
			item.setIsPrivate(cursor.getInt(cursor
					.getColumnIndexOrThrow("is_private")));
			item.setForwardId(cursor.getString(cursor
					.getColumnIndexOrThrow("forward_id")));

			if(cursor.getInt(cursor
					.getColumnIndex("is_lock")) == 1){
				item.setLocked(true);
			}else{
				item.setLocked(false);
			}
			if(cursor.getInt(cursor
					.getColumnIndex("is_report")) == 1){
				item.setReport(true);
			}else{
				item.setReport(false);
			}
			item.setEditType(cursor
					.getInt(cursor
							.getColumnIndex("msg_edit_type")));
			item.setAttachmentId(cursor
					.getString(cursor
							.getColumnIndexOrThrow("attachmentid")));
			item.setAttachments(cursor
					.getString(cursor
							.getColumnIndexOrThrow("attachments")));
			item.setNotifyFrom(cursor.getInt(cursor
					.getColumnIndexOrThrow("notify_from")));
			item.setReMark(cursor
					.getString(cursor
							.getColumnIndexOrThrow("remark")));
		} catch (IllegalArgumentException ex) {
			LogManager.logEx(ex);
		}
		return item;
	}

	/**
	 * 根据XML更新数据库中的消息信息
	 * **/
	public static TTMessage updateMessageByXml(Context context, TTMessage item,
			String xmlPath) {
		// Copies the fields of an NMSInfo.xml file into the row, and also sets the msg id and
		// report flag on the message itself. Text fields become '' when their tag is missing, and
		// integer fields 0 when missing or not a whole number. Any other exception sets status 70
		// on the returned object only, since values carries no status column, and the values
		// gathered so far are still written.
		ContentValues values = new ContentValues();

		try {

			Document nmsInfoDoc = HttpUtils.getXmlToDoc(xmlPath, "utf-8");
			if (nmsInfoDoc != null) {
				// 消息ID
				final String msgId = "MSGID";
				String msgIdStr = getValueFromDocByTag(nmsInfoDoc, msgId);
				values.put("msg_id", msgIdStr);
				item.setTtId(msgIdStr);

				// 模版类型ID
				final String msgTypeId = "MsgTypeID";
				int msgTypeIdInt = getValueFromDocByTag(nmsInfoDoc, msgTypeId,
						0);
				values.put("type_id", msgTypeIdInt);

				// 发件人
				final String fromMsisdn = "FromMsisdn";

				String fromMsisdnStr = getValueFromDocByTag(nmsInfoDoc,
						fromMsisdn);
				values.put("from_User_id",
						fromMsisdnStr);

				// 主题
				final String subjectString = "Subject";
				String subjectStr = getValueFromDocByTag(nmsInfoDoc,
						subjectString);
				values.put("subject", subjectStr);

				// 联系人名字
				final String ecName = "ECName";
				String ecNameStr = getValueFromDocByTag(nmsInfoDoc,
						ecName);
				values.put("contact_name", ecNameStr);

				// 是否: 私聊 0/非 1保密
				final String privateStr = "Private";
				int privateInt = getValueFromDocByTag(nmsInfoDoc, privateStr, 0);
				values.put("is_private", privateInt);

				// 时间
				final String sendTimeStr = "SendTime";
				// SendTime is parsed as "yyyy-M-d HH:mm:ss". A value that does not parse leaves
				// the time column unchanged but does not stop the other fields.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-M-d HH:mm:ss");

				// 报告标识
				final String reportStr = "Report";
				// Example: <Report>1</Report> stores 1 and marks the message as reporting; '0', a
				// missing tag or 'yes' all give 0 and false.
				int reportInt = getValueFromDocByTag(nmsInfoDoc, reportStr, 0);
				values.put("is_report", reportInt);
				if (reportInt == 1) {
					item.setReport(true);
				}else {
					item.setReport(false);
				}

				try {
					String sendTimeXml = getValueFromDocByTag(nmsInfoDoc, sendTimeStr);
					Date date = sdf.parse(sendTimeXml);
					long time = date.getTime();
					values.put("time", time);
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				// msg 模版的 版本
				final String MsgTypeVersion = "MsgTypeVersion";
				int MsgTypeVersion_Int = getValueFromDocByTag(nmsInfoDoc,
						MsgTypeVersion, 0);
				// Passes the template type id and its version, both 0 when their tags are missing,
				// to TTMsgTypeManager.updateMsgTypeFromServer.
				TTMsgTypeManager.updateMsgTypeFromServer(context, msgTypeIdInt, MsgTypeVersion_Int);
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
			item.setStatus(70);
		}
		// Runs even when the document is null or parsing failed, with whatever values were
		// gathered, keyed by the message's row id.
		updateMessageById(context, item.getId(), values);
		return item;
	}

	/**
	 * Fills the package's HTML pages. Each Var element of the temporary NMSInfo.xml maps '$Name$'
	 * to its Value, and each 'localcache' Resource of NMSConfig.xml maps its Url to
	 * '../LocalCache/' + LCName. ReplaceInDir then rewrites the .htm files under the package
	 * folder, after which the info file is copied into the package folder and the 'x' folder is
	 * deleted. Returns false only when an exception escapes the replacement step, and then the
	 * copy and cleanup are skipped.
	 */
	public static boolean replaceMsgInfo(Context context, TTMessage item) {
		boolean flag = true;

		String tempXMLPath = Constants.TT_STORE + item.getFolderName()
				+ "x";
		String tempNMSinfoPath = tempXMLPath + "/NMSInfo.xml";
		String nmsinfoPath = Constants.TT_STORE + item.getFolderName()
				+ "/NMSInfo.xml";
		String resourceXMLPath = Constants.TT_STORE + item.getFolderName()
				+ "/NMSConfig.xml";
		try {
			Document nmsinfoXmlDoc = HttpUtils.getXmlToDoc(tempNMSinfoPath,
					"utf-8");
			Document resourceXmlDoc = HttpUtils.getXmlToDoc(resourceXMLPath,
					"utf-8");
			ContentValues values = new ContentValues();
			if (nmsinfoXmlDoc != null) {
				NodeList nmsVar = nmsinfoXmlDoc.getElementsByTagName("Var");
				if (nmsVar != null && nmsVar.getLength() > 0) {
					for (int i = 0; i < nmsVar.getLength(); i++) {
						// Example: <Var Name='Title' Value='Hi'/> turns every '$Title$' in the
						// pages into 'Hi'.
						String key = "$"
								+ nmsVar.item(i).getAttributes()
										.getNamedItem("Name").getNodeValue()
								+ "$";
						String value = nmsVar.item(i).getAttributes()
								.getNamedItem("Value").getNodeValue();

						LogUtil.d(TTMsgManager.class, key + "=" + value);
						values.put(key, value);
					}
				}
			}

			if (resourceXmlDoc != null) {
				NodeList resource = resourceXmlDoc
						.getElementsByTagName("Resource");
				if (resource != null && resource.getLength() > 0) {

					for (int i = 0; i < resource.getLength(); i++) {
						try {
							String key = "";
							String value = "";

							String localcacheName = "";

							Node attribute = resource.item(i);
							String resouceType = attribute.getAttributes()
									.getNamedItem("Type").getNodeValue();
							if ("localcache"
									.equalsIgnoreCase(resouceType)) {
								localcacheName = attribute.getAttributes()
										.getNamedItem("LCName").getNodeValue();
								key = attribute.getAttributes()
										.getNamedItem("Url").getNodeValue();
								// The replacement is relative to the package folder; ReplaceInDir
								// adds one '../' for each subfolder level.
								value = "../LocalCache/" + localcacheName;
								values.put(key, value);
							}
						} catch (Exception ex) {
							LogManager.logEx(ex);
						}
					}
				}
			}
			
			// With nothing to replace the pages are left alone, but the info file is still moved
			// below.
			if(values.size() > 0){
				ReplaceInDir(Constants.TT_STORE + item.getFolderName(), values, 0);
			}
		} catch (Exception ex) {
			flag = false;
			LogManager.logEx(ex);
			return flag;
		}

		// Reached only when the replacement step did not throw; a failed copy or delete is logged,
		// and the result stays true.
		try{
			// 替换
			FileUtils.copyFile(tempNMSinfoPath, nmsinfoPath, true);
			FileUtils.deleteDir(tempXMLPath);
		}catch(Exception ex){
			LogManager.logEx(ex);
		}
		return flag;
	}
	
	/**
	 * Text of the first element with the tag, or '' when absent.
	 */
	public static String getValueFromDocByTag(Document nmsInfoDoc, String tag){
		return getValueFromDocByTag(nmsInfoDoc, tag, "");
	}
	
	/**
	 * Returns the node value of the first child of the first element named tag, e.g. 'Hi' for
	 * <Subject>Hi</Subject>. An empty element, a missing tag, a null document or an empty tag give
	 * defaultValue. If that first child is an element, DOM gives it a null node value, so null is
	 * returned.
	 */
	public static String getValueFromDocByTag(Document nmsInfoDoc, String tag, String defaultValue){
		try {
			if (nmsInfoDoc != null && tag != null && !"".equalsIgnoreCase(tag) ) {
				NodeList nodeList = nmsInfoDoc.getElementsByTagName(tag);
	
				if (nodeList != null && nodeList.getLength() > 0) {
	
					Node attribute = nodeList.item(0);
					if(attribute != null && attribute.hasChildNodes() && attribute.getFirstChild() != null){
						defaultValue = attribute.getFirstChild().getNodeValue();
					}
				}
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
		}
		
		return defaultValue;
	}
	
	/**
	 * Parses the tag's text with Integer.parseInt: '12' gives 12, while '', '1.0' or ' 5' give
	 * defaultValue, and the parse error is logged.
	 */
	public static int getValueFromDocByTag(Document nmsInfoDoc, String tag, int defaultValue){
		try {
			String valueStr = getValueFromDocByTag(nmsInfoDoc, tag);
			
			if(valueStr!=null && !"".equalsIgnoreCase(valueStr)){
				defaultValue = Integer.parseInt(valueStr);
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
		}
		
		return defaultValue;
	}
	
	
	/**
	 * Recursively rewrites files whose lower-cased name contains '.htm', so '.html' and '.HTM'
	 * count, replacing each key by plain text replacement in the order ContentValues yields them.
	 * floor is the depth below the starting folder: a value containing '../' gets floor extra
	 * '../' prefixes, so '../LocalCache/a.png' becomes '../../LocalCache/a.png' one level down.
	 * Files are read and written as UTF-8, and an error on one file is logged while the rest are
	 * still processed.
	 */
	public static void ReplaceInDir(String filePath, ContentValues values, int floor){
		try {
			File file = new File(filePath);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File backFile : files) {
						try {
							if (backFile.isFile()) {
								if(backFile.getName().toLowerCase().contains(".htm")){
									String fileContent = FileUtils.readFile(backFile.getPath(), "utf-8");
									
									for (Map.Entry<String, Object> entry : values.valueSet()) {
										String value = entry.getValue().toString();
										if(floor > 0 && value.contains("../")){
											for (int i = 0; i < floor; i++) {
												value = "../" + value;
											}
										}
										
										fileContent = fileContent.replace(entry.getKey(), value);
									}
									
									FileUtils.writeFile(fileContent, backFile.getPath(), "utf-8");
								}
							}else if (backFile.isDirectory()) {
								ReplaceInDir(backFile.getPath(), values, floor+1);
							}
						} catch (Exception e) {
							LogManager.logEx(e);
						}
					}
				}
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
		}
		
	}

	/**
	 * Under dbLock, removes the folder named in the row's folder_Name and then deletes the row; a
	 * failure while reading the folder name or deleting the folder is logged, and the row is still
	 * deleted.
	 */
	public static void deleteMessage(Context context, int id) {

		DataBaseHelper db = null;
		synchronized (dbLock) {
			try {
				db = new DataBaseHelper(context);

				LogUtil.d("delete msg: " + String.valueOf(id));
				LogManager.logUserAction(context, "delete msg");

				Cursor cursor = db.selectById("t_msg", id);
				try {
					if (cursor != null) {
						String folderPath = Constants.TT_STORE
								+ cursor.getString(cursor
										.getColumnIndex("folder_Name"));
						LogUtil.d("folder:" + folderPath);
						FileUtils.deleteDir(folderPath);
					}
				} catch (Exception ex) {
					LogManager.logEx(ex);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				db.delete("t_msg", id);
			} catch (Exception ex) {
				LogManager.logEx(ex);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Deletes the rows with the given _ids in one transaction. The transaction is marked
	 * successful only after all deletes, so endTransaction in the finally block commits all of
	 * them, or none after any exception, in which case the method returns false. Message folders
	 * are not removed here, and dbLock is not taken.
	 */
	public static boolean deleteMessages(Context context, List<String> ids) {
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DataBaseHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (String id : ids) {
				String sql = "delete from t_msg where _id=?";
				db.execSQL(sql, new Object[] { id });
			}

			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			if (db != null) {
				db.endTransaction();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return false;
	}

	/**
	 * Scratch list of folder paths, created on first use and cleared at the start of each
	 * deleteMsgLongTime call.
	 */
	static List<String> listFolder = null;

	/**
	 * Deletes each folder in order; the try surrounds the whole loop, so the first exception stops
	 * the remaining deletions.
	 */
	public static void deleteFolders(List<String> listFoder) {
		try {
			for (String folder : listFoder) {
				FileUtils.deleteDir(folder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取收取消息数
	 * **/
	public static int getReceivedMsgCount(Context context) {

		// Counts rows with is_received 1; 0 on error.
		Cursor cursor = null;
		int count = 0;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.selectByConditions("t_msg",
					"is_received= ?",
					new String[] { "1" });
			if (cursor != null) {
				count = cursor.getCount();
			}

		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;

	}

	/**
	 * 获取消息总数
	 * **/
	public static int getMsgCount(Context context) {

		// Counts every row of t_msg; 0 on error.
		Cursor cursor = null;
		int count = 0;
		DataBaseHelper db = null;
		try {
			db = new DataBaseHelper(context);
			cursor = db.select("t_msg");
			if (cursor != null) {
				count = cursor.getCount();
			}

		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;

	}

	/**
	 * 删除超过指定天数的未锁定消息
	 * */
	public static boolean deleteMsgLongTime(Context context, int delInterval) {
		// Deletes messages older than delInterval days that are not locked, i.e. whose is_lock is
		// null or 0, then removes their folders on a background thread. Returns true once the
		// DELETE statement has run, even if no row matched, and false on any earlier error.
		Cursor cursor = null;
		boolean flag = true;
		boolean flag2 = false;
		DataBaseHelper db = null;
		
		synchronized (dbLock) {
			try {
				if (listFolder == null) {
					listFolder = new ArrayList<String>();
				}else {
					listFolder.clear();
				}
				
				db = new DataBaseHelper(context);
				// delInterval is widened to long before multiplying: 30 days is 2,592,000,000 ms,
				// beyond the int maximum of 2,147,483,647, so int arithmetic would wrap.
				long deleteTime = System.currentTimeMillis() - (long) delInterval*24*1000 * 60 * 60;
				
				String[] args = new String[] { String.valueOf(deleteTime), "0" };
				
				cursor = db.selectByConditions("t_msg",
						"time< ? "
								+ " and (is_lock is null or "
								+ "is_lock= ?"+")" , args);
				
				if (cursor != null && cursor.moveToFirst()) {
					while ( !cursor.isAfterLast() ) {
						String folderPath = cursor.getString(cursor.getColumnIndex("folder_Name"));
						if (folderPath != null && !folderPath.equalsIgnoreCase("")) {
							listFolder.add(Constants.TT_STORE + folderPath);
						}
						cursor.moveToNext();
					}
				}
				// The DELETE reuses the SELECT's condition and args, so it removes the rows whose
				// folders were just collected.
				String SQL = "DELETE FROM t_msg where time< ? "+
				" and (is_lock is null or is_lock= ?"+")";
				db.getWritableDatabase().execSQL(SQL, args);
				flag2 = true;
				// Folders are removed on a background thread so the database lock is not held
				// during file deletion. The thread reads its own copy of the static listFolder,
				// which the next call to this method clears.
				final List<String> folders = new ArrayList<String>(listFolder);
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteFolders(folders);
					}
				}).start();
			} catch (Exception e) {
				flag = false;
				LogManager.logEx(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return flag2;
	}

	public static void newMessage(Activity currentActivity,
			Class<?> activityType) {
		// Opens the compose screen only when the current user has a non-empty msisdn; otherwise a
		// short toast asks the user to retry later, and nothing starts.
		OClientUser me = Engine.getMe(currentActivity);
		
		if(me == null || me.getMsisdn() == null || "".equals(me.getMsisdn())){
			Toast.makeText(currentActivity, "用户信息未同步，请稍候再试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(currentActivity, activityType);
		currentActivity.startActivity(intent);
	}

	/**
	 * Opens the message with isOpen true.
	 */
	public static void viewMessage(Activity activity, TTMessage ttMessage,
			Class<?> activityType) {
		viewMessage(activity, ttMessage, activityType, true);
	}

	public static void viewMessage(Activity activity, TTMessage ttMessage,
			Class<?> activityType, Boolean isOpen) {
		// Received messages are opened with an 'item' extra holding the message and a 'from' extra
		// holding the calling activity's class name when isOpen is true, and the view is logged
		// either way. Sent messages only show a toast when their status is 20; other statuses do
		// nothing.
		if (ttMessage.isReceived()) {
			try {
				if (isOpen) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", ttMessage);
					bundle.putString("from", activity.getClass().getName());
					intent.putExtras(bundle);
					intent.setClass(activity.getApplicationContext(),
							activityType);
					activity.startActivity(intent);
				}
				LogManager.logUserView(activity, "3", ttMessage.getMailId(),
						ttMessage.getTtId());
			} catch (Exception e) {
				LogManager.logEx(e);
				LogUtil.e(TTMsgManager.class, e.toString());
			}
		} else {
			if (ttMessage.getStatus() == 20) {
				Toast.makeText(activity, "发送中,请稍后", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void lockMessage(Activity currentActivity, int id, int status) {
		try {
			// is_lock is stored as the string of status; deleteMsgLongTime spares rows whose
			// is_lock is neither null nor 0, and getMessageFromCursor reports locked only for 1.
			updateMessageById(currentActivity, id,
					"is_lock", String.valueOf(status));
			Engine.getInstance()
			.getBroadcastSender(currentActivity)
			.broadcast("com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	public static void setReadMessage(Activity currentActivity, int id,
			int status) {
		try {
			// Writes status directly: 90 makes getMessageFromCursor report the message as read and
			// puts it into getReflushMsgList, while 80 puts it back into the status-80 counts.
			updateMessageById(currentActivity, id,
					"status", String.valueOf(status));
			Engine.getInstance()
			.getBroadcastSender(currentActivity)
			.broadcast("com.evdazo.tt.ec602935.pushb.refresh_inbox_list");
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}
	
	/**
	 * 转换消息的substring，由[/img=]转换成[图片]，[/fac=]转换成[表情]
	 * @param substring
	 */
	public static String formatSubject(String substring){
		// Example: 'Hi[/img=a.png][/fac=smile]' becomes 'Hi[图片][表情]'. An img tag may hold any
		// characters but ']', while a fac tag must hold only word characters, so '[/fac=a-b]'
		// stays as it is. Null or empty input is returned unchanged.
		if (substring != null && !"".equals(substring)) {
			Pattern p = Pattern.compile("\\[/img=[^\\]]*\\]");
			Matcher m = p.matcher(substring);
			substring = m.replaceAll("[图片]");

			p = Pattern.compile("\\[/fac=\\w*\\]");
			m = p.matcher(substring);
			substring = m.replaceAll("[表情]");
		}
		return substring;
	}
}
