/*
 * Brings the local message-type store in line with the list the server returns, running on a
 * background thread. async posts the user id and fixed fields to the module server, and its
 * parseXML override fills listMsgType as a side effect; run then merges that list into the store
 * held by TTMsgTypeManager. New types are added, and types with an equal or newer server version
 * overwrite the local row. Local types the server no longer lists are deleted when they have no
 * messages. After a successful response the sync date is recorded and, if the list was non-empty,
 * a success broadcast is sent.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SynMsgTypeThread extends Thread {
	private Context context;
	private PreferencesManager preferenceManager;
	private Response response;
	/**
	 * Filled by parseXML during async and read by run afterwards; it stays null when the server
	 * sends no MsgType elements.
	 */
	private List<TTMessageType> listMsgType;

	public SynMsgTypeThread(Context context) {
		this.context = context;
		this.preferenceManager = new PreferencesManager(this.context);
	}

	public void run() {
		try {
			this.response = async();
			// Any exception in this block is caught below, so a failed sync leaves the last sync
			// date unchanged.
			if ((this.response != null) && (this.response.isResult())) {
				if ((this.listMsgType != null)
						&& (this.listMsgType.size() > 0)) {
					Hashtable<String, TTMessageType> localTable = TTMsgTypeManager
							.getMsgTypeTable(this.context);
					Iterator<TTMessageType> itera = this.listMsgType.iterator();
					TTMessageType msgType = null;
					while (itera.hasNext()) {
						msgType = itera.next();
						// The local table is keyed by the type id as a string, hence the + "" on
						// each lookup.
						if ((localTable == null) || (localTable.size() <= 0)
								|| (!localTable.containsKey(msgType.getTypeId()+ ""))) {
							saveMessageType(msgType);
							continue;
						}
						TTMessageType localMsgType = localTable.get(msgType.getTypeId()+ "");
						// Equal versions also overwrite, and copying the local row id makes the
						// save update that row instead of adding one. Example: local version 2 and
						// server version 4 update; local 5 and server 4 keep the local row.
						if (localMsgType.getVersion() <= msgType.getVersion()) {
							msgType.setId(localMsgType.getId());
							saveMessageType(msgType);
						}
						// Every matched id is removed whether or not it was saved. Example: local
						// {3, 7} and server {3, 9} leave only 7 here.
						localTable.remove(msgType.getTypeId() + "");
					}
					// remaining local types are no longer on the server; drop those without messages
					if (localTable != null && localTable.size() > 0) {
						Collection<TTMessageType> values = localTable.values();
						Iterator<TTMessageType> it = values.iterator();
						while (it.hasNext()) {
							msgType = it.next();
							if (msgType != null && !TTMsgTypeManager.hasAnyMsg(context, msgType.getTypeId())) {
								TTMsgTypeManager.deleteMsgType(context, msgType.getId());
							}
						}
					}
					
					this.context.sendBroadcast(new Intent(
							"com.evdazo.tt.ec602935.pushb.broadcast_get_msgtype_success"));
				}
				// Recorded whenever the response reports success, even when the server listed no
				// types.
				String currentTime = StringUtil.getCurrentTime("yyyy-MM-dd");
				this.preferenceManager.setLastSynMsgTypeTime(currentTime);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}
		super.run();
	}

	/**
	 * Protected, so a subclass can override how each merged type is stored.
	 */
	protected void saveMessageType(TTMessageType type) {
		TTMsgTypeManager.saveMsgType(this.context, type);
	}

	private Response async() {
		Response request = new Response() {
			public Response parseXML(Document document) {
				Response parsed = new Response();
				try {
					getDefaultNode(document, parsed);
					if (parsed.isResult()) {
						NodeList msgTypeNodes = document.getElementsByTagName("MsgType");
						if ((msgTypeNodes != null) && (msgTypeNodes.getLength() > 0)) {
							SynMsgTypeThread.this.listMsgType = new ArrayList<TTMessageType>();
							// Each MsgType element becomes one TTMessageType; elements without
							// children are skipped, and child names are matched
							// case-insensitively.
							for (int i = 0;; i++) {
								if (i >= msgTypeNodes.getLength()) {
									break;
								}
								Node msgTypeNode = msgTypeNodes.item(i);
								NodeList childNodes = msgTypeNode.getChildNodes();
								if ((childNodes == null) || (childNodes.getLength() <= 0)) {
									continue;
								}
								TTMessageType msgType = new TTMessageType();
								for (int j = 0; j < childNodes.getLength(); j++) {
									Node childNode = childNodes.item(j);
									String nodeName = childNode.getNodeName();
									if("MsgTypeID".equalsIgnoreCase(nodeName)){
										// A non-numeric id throws here; the catch below logs it,
										// and the types already parsed stay in listMsgType.
										msgType.setTypeId(Integer.parseInt(childNodes.item(j).getFirstChild().getNodeValue()));
									} else if ("Name".equalsIgnoreCase(nodeName)) {
										msgType.setTypeName(childNodes.item(j).getFirstChild().getNodeValue());
									} else if ("ECID".equalsIgnoreCase(nodeName)) {
										msgType.setEcId(childNodes.item(j).getFirstChild().getNodeValue());
									} else if ("IconKey".equalsIgnoreCase(nodeName)) {
										msgType.setIconKey(childNodes.item(j).getFirstChild().getNodeValue());
									} else if ("Version".equalsIgnoreCase(nodeName)) {
										msgType.setVersion(StringUtil.convertToInt(childNodes.item(j).getFirstChild().getNodeValue(), 0));
									} else if ("Status".equalsIgnoreCase(nodeName)) {
										// Status 1 maps to blocked, 0 or a missing value maps to
										// open, and any other value maps to deleted.
										String status = SynMsgTypeThread.this.getNodeValue(childNodes.item(j), "0");
										if("1".equalsIgnoreCase(status)){
											msgType.setStatus(Constants.MSGTYPE_STATUS_BLOCK);
										} else if("0".equalsIgnoreCase(status)){
											msgType.setStatus(Constants.MSGTYPE_STATUS_OPEN);
										} else {
											msgType.setStatus(Constants.MSGTYPE_STATUS_DELETE);
										}
									} else if ("Order".equalsIgnoreCase(nodeName)) {
										// An empty, missing or non-numeric order becomes 0.
										String sortIndex = SynMsgTypeThread.this.getNodeValue(childNodes.item(j), "0");
										if(sortIndex.equalsIgnoreCase("")){
											msgType.setOrder(0);
										} else {
											msgType.setOrder(StringUtil.convertToInt(sortIndex, 0));
										}
									}
								}
								SynMsgTypeThread.this.listMsgType.add(msgType);
							}
						}
					}
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				return parsed;
			}
		};
		// Request fields posted to the module server; the fixed values are sent as they stand.
		ContentValues values = new ContentValues();
		values.put("LoginMsisdn",	this.preferenceManager.getUserId(""));
		values.put("ECID", "602935");
		values.put("MD5Verify", "602935");
		try {
			// If execute throws, the exception is logged and the original request object is
			// returned for run to check.
			request = request
					.execute(Constants.getModuleInterfaceServer(this.context)
							+ Constants.PUSHB_INTERFACE_ASYNC_MSGTYPE,
							values);
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		return request;
	}
	
	/**
	 * Returns the text of the node's first child, or defaultValue when the node is null, has no
	 * children or reading it throws a DOMException.
	 */
	public String getNodeValue(Node node, String defaultValue) {
		try {
			if ((node != null) && (node.hasChildNodes())) {
				defaultValue = node.getFirstChild().getNodeValue();
			}
		} catch (DOMException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}
		return defaultValue;
	}
}
