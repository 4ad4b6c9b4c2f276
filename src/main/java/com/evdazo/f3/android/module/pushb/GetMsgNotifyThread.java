/*
 * Polls the push server for new messages on a background thread, optionally only inside user-set
 * time windows. getMessageNotify holds the static threadLock while it checks the schedule, posts
 * getPar's fields up to five times, and parses the reply. The parser stores each message, runs
 * server commands through excuteCmd and syncs sent-message statuses through setSendStatus. It also
 * writes strResultMessage, which the final broadcast sends after the lock is released.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.UploadFileThread;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ThreadManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取消息提示线程
 */
public class GetMsgNotifyThread extends Thread {
	
	/**
	 * One window from the time rule: start and end are today's date at the given hour and minute,
	 * and inerval is the minute step tested against the start minute.
	 */
	class ScheduleNotifyModel {
		Date startTime;
		Date endTime;
		int inerval;
		
		public Date getStartTime() {
			return startTime;
		}
		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}
		public Date getEndTime() {
			return endTime;
		}
		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}
		public int getInerval() {
			return inerval;
		}
		public void setInerval(int inerval) {
			this.inerval = inerval;
		}
		
	}
	
	/**
	 * Static, so every instance locks on this one object; new String keeps it apart from any
	 * interned "lock" literal.
	 */
	public static String threadLock = new String("lock");
	// 标识线程是否在运行中
	public static boolean isMsgThreadStop = false;
	// 上下文对象
	private Context context;
	// 是否加入时间判断, 由push消息主动触发时
	private Boolean checkTimeFlag = false;
	// 接口地址
	private String interfaceUrl = "";
	
	/**
	 * Starts as the server-error text and is replaced only when a reply parses with a true result.
	 */
	private String strResultMessage = "";
	
	private PreferencesManager preferenceManager;
	
	private boolean isFromList = false;
	
	public GetMsgNotifyThread(Context context, String threadkey, Boolean checkTimeFlag, boolean isFromList) {
		this.context = context;
		this.checkTimeFlag = checkTimeFlag;
		this.preferenceManager = new PreferencesManager(context);
		this.isFromList = isFromList;
		this.strResultMessage = (String)context.getResources().getText(R.string.msg_error_server);
	}

	@Override
	public void run() {		
		getMessageNotify();
	}
	
	/**
	 * 解析时间规则，格式为 "开始时间,结束时间,间隔|..."，时间为 HH:mm
	 */
	public List<ScheduleNotifyModel> getSchedule(String scheduleRule) {
		List<ScheduleNotifyModel> listSchedule = null;
    	try {
    		
    		// A null or empty rule returns null, not an empty list.
    		if (scheduleRule == null || scheduleRule.equalsIgnoreCase("")) {
 				return null;
    		}

    		listSchedule = new ArrayList<GetMsgNotifyThread.ScheduleNotifyModel>();
    		// "08:00,12:00,5|14:00,18:00,10" gives two windows; an entry with fewer than three
    		// parts, or a time without a colon, throws and is skipped.
    		String[] rules = scheduleRule.split("\\|");
    		for (int i = 0; i < rules.length; i++) {
    			try {
    				String[] time = rules[i].split(",");
    				ScheduleNotifyModel model = new ScheduleNotifyModel();
    				model.setStartTime(getDate(time[0]));
    				model.setEndTime(getDate(time[1]));
    				model.setInerval(StringUtil.convertToInt(time[2], 3));
    				listSchedule.add(model);
    			}
    			catch (Exception ex) {
    				
    			}
    		}
    		
    	} catch (Exception e) {
    	   
    	}
    	return listSchedule;
	}
	
	private Date getDate(String time) {

	    // Seconds and milliseconds keep the current clock, so "09:30" read at 10:15:42 gives today
	    // at 09:30:42.
	    Date date = new Date(System.currentTimeMillis());
		String [] h_m = time.split(":");
		
		date.setHours(StringUtil.convertToInt(h_m[0], 0));
		date.setMinutes(StringUtil.convertToInt(h_m[1], 0));
		return date;
	}

	/**
	 * 获取消息提醒内容
	 */
	public void getMessageNotify() {
		
		try {
			
			Intent intent = null;
			if (this.isFromList) {
				intent = new Intent("com.evdazo.tt.ec602935.pushb.broadcast_refresh_nofigy");
			}
			else {
				intent = new Intent("com.evdazo.tt.ec602935.pushb.broadcast_refresh_icon");
			}
			// Loads Constants when the module server address is still empty, before
			// getModuleInterfaceServer is used.
			if ("".equalsIgnoreCase(com.evdazo.f3.android.corea.manager.Constants.MODULE_INTERFACE_SERVER)) {
				com.evdazo.f3.android.corea.manager.Constants.InitValue(context);
			}

			// 同一时间只有一个线程在访问数据库
			synchronized (threadLock) {
				try {
					// 本次检测的时间
					long lastScanTime = System.currentTimeMillis();
					
					// Without checkTimeFlag every call is allowed; with it, a request needs a
					// matching window.
					boolean isAllow = true;
					
					// 判断是不是在允许的时间段中
					if (this.checkTimeFlag) {
						isAllow = false;
						// A stored 0 leaves isAllow false, so no request is made but the broadcast
						// still goes out with the server-error text.
						if (preferenceManager.getInt("AUTOPUSH_FLAG_PREFERENCE", 1) != 0) {
							List<ScheduleNotifyModel> listSchedule = null;
							listSchedule = getSchedule(preferenceManager.getHttpPullTimeRule());
							Date currentDate = new Date(System.currentTimeMillis());
							for (ScheduleNotifyModel model : listSchedule) {
								// Both bounds are exclusive, and only minute-of-hour is compared:
								// window 08:10-12:00 with step 5 allows 09:25 (25-10=15, 15%5=0)
								// but not 09:07 (-3%5=-3).
								if (currentDate.after(model.startTime) && currentDate.before(model.endTime)) {
									int timeDif = currentDate.getMinutes() - model.startTime.getMinutes();
									if (timeDif % model.inerval == 0) {
										isAllow = true;
										break;
									}
								}
							}
						}
					}
					
					if (isAllow) {
						Response parser = new Response() {
						    @Override
						    public Response parseXML(Document doc) {
						    	Response r = new Response();
								try {
									if (doc == null) {
										r.setResult(false);
										r.setNotice("服务器无响应");
									}
									else {
										getDefaultNode(doc, r);
									}
									
									if (r != null && r.isResult()) {
										//解析自己的东东
										NodeList nmslist = doc.getElementsByTagName("NMSPush");
										
										// Three NMSPush nodes give "您有 3 条新消息". A node lacking
										// From or Content throws, skipping the remaining nodes,
										// excuteCmd and setSendStatus, while r keeps its true
										// result.
										if (nmslist != null && nmslist.getLength() > 0) {
											strResultMessage = "您有 " + nmslist.getLength() + " 条新消息";
											for (int i = 0; i < nmslist.getLength(); i++) {
												Node node = nmslist.item(i);
												TTMessageNotify notifyModel = new TTMessageNotify();
												notifyModel.setFromUserId(node.getAttributes().getNamedItem("From").getNodeValue());
												notifyModel.setMsgContent(node.getAttributes().getNamedItem("Content").getNodeValue());
												notifyModel.setNotifFrom(TTMessageNotify.NOTIFY_FROM_SEARCH);
												TTMsgManager.receiveMessage(context, notifyModel);
												// This runs inside threadLock, so every message adds
												// 500 ms to the time the lock is held.
												Thread.sleep(500);
											}
										}else{
											strResultMessage = "您暂时没有新消息";
										}
										// 执行命令
										excuteCmd(doc);
										// 设置自己发出的状态
										setSendStatus(doc);
									}
								} catch(Exception ex) {}
						    	return r;
						    }
						};
						Response response = parser;

						int retry = 0;
						
						// A true result saves lastScanTime and stops, and a false result retries
						// at once. Only a null response waits 20 s first. When execute throws,
						// response keeps its previous value, at first the parser itself.
						while (retry < 5) {
							try {
								interfaceUrl = Constants.getModuleInterfaceServer(context) + Constants.PUSHB_INTERFACE_GETMSGNOTIFY;
								// Every attempt reads its reply with the parser above.
								response = parser.execute(interfaceUrl, getPar(), 30000);
							} catch (Exception ex) {
								
							}
							if (response != null) {
								if (response.isResult()) {
									preferenceManager.setLastScanTime(lastScanTime);
									break;
								}
								else {
									if (response.getNotice() != null) {

									}
								}
							} else {
								try {
									sleep(20000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							retry++;
						}

						try {
							ThreadManager.removeThread(Thread.currentThread().getName());
						} catch(Exception ex) {}
					}

				} catch (Exception ex) {
					
				}
			}
			
			// Sent whether or not a request was allowed or succeeded.
			Bundle bundle = new Bundle();
			bundle.putString("msg", this.strResultMessage);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		} catch(Exception ex) {
			
		}
	}
	
	private ContentValues getPar() {
		ContentValues ctv = new ContentValues();			
		try {
			//这里可以添加额外消息参数，可以通过修改 ReportMsgId 参数来 判断是否要求返回消息状态通知 TTMsgManager.getSendReportMsgIds()
			ctv.put("LoginMsisdn", preferenceManager.getUserId(""));
			ctv.put("ECID", "602935");
			ctv.put("SearchType","1");
			// Report ids come from TTMsgManager only when the send-report preference is on;
			// otherwise the field is empty.
			ctv.put("ReportMsgId", preferenceManager.getSendReportStatus() ? TTMsgManager.getSendReportMsgIds(context) : "");
			ctv.put("DaySpan", "3");

			// 接口安全验证
			ctv.put("MD5Verify", "abc123iu");
		} catch(Exception ex) {}
		return ctv;
	}
	/**
	 * 执行命令
	 * @param doc
	 */
	private void excuteCmd(Document doc) {
		if (doc != null) {
			try {
				NodeList cmdlist = doc.getElementsByTagName("Cmd");
				if (cmdlist != null && cmdlist.getLength() > 0) {
					// Each command has its own catch, so a bad node doesn't stop later ones.
					// CMD_RESET_SERVER calls GetClientParams.run() directly, on this thread, under
					// threadLock.
					for (int i = 0; i < cmdlist.getLength(); i++) {
						try {
							Node node = cmdlist.item(i);
							// The name is the first child's text, matched case-insensitively; a
							// node with no child throws and is skipped.
							String cmdName = node.getFirstChild().getNodeValue();
							if ("CMD_UPLOAD_SYSTEM_LOG".equalsIgnoreCase(cmdName)) {
								String id = node.getAttributes().getNamedItem("Id").getNodeValue();
								new UploadFileThread(context, LogManager.getSysLogFile().getPath(), id, "log").start();
							}
							else if ("CMD_UPLOAD_VIEW_LOG".equalsIgnoreCase(cmdName)) {
				        		new SendLogTask(context).execute("");
							}
							else if ("CMD_UPLOAD_ACTION_LOG".equalsIgnoreCase(cmdName)) {
				        		new SendLogTask(context).execute("");
							}
							else if ("CMD_SYNC_INFO_CENTER".equalsIgnoreCase(cmdName)) {
								// 推送消息
							}
							else if ("CMD_CHECK_UPDATE".equalsIgnoreCase(cmdName)) {
								// 检测更新
							}
							else if ("CMD_RESET".equalsIgnoreCase(cmdName)) {
				    			// 清空用户资料
				    			preferenceManager.resetUserInfo();
							}
							else if ("CMD_RESET_SERVER".equalsIgnoreCase(cmdName)) {
				    			// 重置服务器地址
				    			new GetClientParams(context).run();
							}
						} catch (Exception ex) {
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * 显示发送状态
	 * @param doc
	 */
	private void setSendStatus(Document doc) {
		if (doc != null) {
			try {
				NodeList cmdlist = doc.getElementsByTagName("Report");
				// The inbox refresh is broadcast once after the loop, whenever at least one Report
				// node exists.
				if (cmdlist != null && cmdlist.getLength() > 0) {
					for (int i = 0; i < cmdlist.getLength(); i++) {
						try {
							Node node = cmdlist.item(i);
							String msgID = node.getAttributes().getNamedItem("MsgId").getNodeValue();
							String status = node.getAttributes().getNamedItem("Status").getNodeValue();
							TTMessage msg = TTMsgManager.getMessagebyMsgID(context, msgID, false);
							if (msg != null) {
								// Compares the stored int status as text, so Status "2" against
								// stored 2 writes nothing.
								if (!status.equalsIgnoreCase(msg.getStatus() + "")) {
									TTMsgManager.updateMessageById(context, msg.getId(), "status", status);
								}
							}
						} catch (Exception ex) {
						}
					}
					// 发送刷新界面消息
					context.sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
				}
			} catch (Exception ex) {

			}
		}
	}
}
