/*
 * Refreshes one message type from the server when the local copy is missing or its version is
 * below the one passed in. run compares the versions and calls async to post the request. During
 * execute, the anonymous parser fills the msgType field. On a true result, run saves msgType and
 * broadcasts an inbox refresh.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;

import org.w3c.dom.Document;

/**
 * 获取消息类型
 *
 */
public class GetMsgTypeThread extends Thread {
	
	private Context context;
	private int msgTypeID = 0;
	private int versionNum = 0;
	private PreferencesManager preferenceManager;
	private TTMessageType msgType;
	
	public GetMsgTypeThread(Context context, int msgTypeID, int version) {
		this.context = context;
		this.msgTypeID = msgTypeID;
		this.versionNum = version;
		preferenceManager = new PreferencesManager(this.context);
	}
	
	@Override
	public void run() {
		try {
			// 判断消息类型版本
			TTMessageType localMsgType = TTMsgTypeManager.getMsgTypeByTypeId(context, msgTypeID + "");
			if (localMsgType == null || localMsgType.getVersion() < versionNum)//本地消息类型版本低于服务器版本，进行更新
			{
				LogManager.d("本地消息类型版本低于服务器版本，进行更新");
				// 同步消息类型
				Response r = async();
				if (r != null && r.isResult()) {
					// 保存消息类型
					if (localMsgType != null) {
						// Carries the local row's id onto the fetched type before it is saved.
						msgType.setId(localMsgType.getId());
					}
					TTMsgTypeManager.saveMsgType(context, msgType);
					// 发送刷新消息列表广播
					context.sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
				}
			} else {
				LogManager.d("本地消息类型版本不低于服务器版本，不进行更新");
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * 同步消息类型
	 */
	private Response async() {
		
		Response response = new Response() {

			@Override
			public Response parseXML(Document doc) {
				Response r = new Response();
				try {
					getDefaultNode(doc, r);
					
					// A non-integer Version makes parseInt throw; the catch logs it, but r keeps
					// its true result, so run may save a partly filled msgType.
					if (r.isResult()) {
						msgType = new TTMessageType();
						msgType.setEcId(getNodeByTagName(doc, "ECID"));
						msgType.setIconKey(getNodeByTagName(doc, "IconKey"));
						msgType.setTypeId(msgTypeID);
						msgType.setTypeName(getNodeByTagName(doc, "Name"));
						msgType.setVersion(Integer.parseInt(getNodeByTagName(doc, "Version")));
						String order = getNodeByTagName(doc, "Order");
						// Empty Order gives 0; other text goes to convertToInt with 0 as the
						// fallback.
						if (order.equalsIgnoreCase("")) {
							msgType.setOrder(0);
						}
						else {
							msgType.setOrder(StringUtil.convertToInt(order, 0));
						}
					}
				} catch(Exception ex) {
					LogManager.logEx(ex);
				}
				
				return r;
			}
		};

		ContentValues values = new ContentValues();
		values.put("LoginMsisdn", preferenceManager.getUserId(""));
		values.put("MsgTypeID", msgTypeID);
		values.put("ECID", "602935");
		// 接口安全验证
		values.put("MD5Verify", "abc");
		
		try {
			// Unlike the notify request, no timeout is passed; if execute throws, the parser
			// object itself is returned.
			response = response.execute(Constants.getModuleInterfaceServer(context)
				+ Constants.PUSHB_INTERFACE_GET_MSGTYPE, values);
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		return response;
	}

}
