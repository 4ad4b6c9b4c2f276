/*
 * Downloads one message in the background. doInBackground registers a key in DownloadTaskManager,
 * downloads, and on status 80 saves the message and logs the view. onPostExecute then broadcasts
 * the status and removes the key.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Context;
import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

public class GetMsgTask extends AsyncTask<TTMessage , Integer, TTMessage> {
	
	private Context context;
	
	public GetMsgTask(Context context){
		this.context = context;
	}
	
	@Override
    protected void onPreExecute() { 		
        super.onPreExecute();
    }
	
	@Override
	protected TTMessage doInBackground(TTMessage... message) {
		TTMessage msg = null;
		try {
			msg = message[0];
			
			// 在后台管理器中登记下载任务
			String currentKey = "download_ttmessage_thread" + msg.getId();
			// The key doubles as the value; a second task for the same message id leaves the first
			// entry in place.
			DownloadTaskManager.addTask(currentKey, currentKey);
			
			msg = TTMsgManager.downloadMessage(context, msg);
			
			// 80: 下载成功
			if (msg != null && msg.getStatus() == 80) {
				// 保存消息
				TTMsgManager.replaceMsgInfo(context, msg);
				
				if(msg.isReport()){
					// Builds "[time][VIEW][Android][user][ttId][mailId][1]" and sends it when the
					// message asks for a report; otherwise LogManager.logUserView records the
					// view.
					String log =  "[" + StringUtil.getCurrentTime(LogManager.dateFormat) + "]";
					log += "[VIEW][Android]";
					log += "[" + Constants.userId + "]";
					log += "[" + msg.getTtId() + "]";
					log += "[" + msg.getMailId() + "]";
					log += "[" + "1" + "]";
					new SendLogTask(context, log).execute("");
				}else{
					LogManager.logUserView(context, "1", msg.getMailId(), msg.getTtId());
				}
			}
		} catch(Exception ex) {
			LogManager.logEx(ex);
			if (msg != null) {
				// 60: 下载失败
				msg.setStatus(60);
			}
			ex.printStackTrace();
		}
		return msg;
	}
	
	@Override
    protected void onPostExecute(TTMessage result) { 
		TTMsgManager.broadcastReceiveStatus(context, result);
		
		// A null result (no message handed in) registered no task. The key has to match the one
		// built in doInBackground.
		if (result != null)
			DownloadTaskManager.removeTask("download_ttmessage_thread" + result.getId());
    }

}
