/*
 * Asks the central server for the latest client version on a background thread, then offers the
 * download on the UI thread when the server's version code is higher than the installed one.
 * During doInBackground the anonymous parser fills the four fields from the reply, and
 * onPostExecute reads them afterwards, so they only mean something after a successful result. A
 * non-null progress dialog marks a check the user started. It is shown and dismissed around the
 * request, and the user is told about a failure or about already being up to date.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;

import org.w3c.dom.Document;

/**
 * 版本更新检测：向中心服务器询问客户端的最新版本，有更新的版本时提示下载。
 * With a progress dialog (the user asked, e.g. from the personal centre) the outcome is always
 * told; without one (the check the home shell makes on start) only a newer version is offered.
 */
public class CheckVersionTask extends AsyncTask<String, Void, Response> {

	private Context context;
	private ProgressDialog progressDialog;

	/** 服务器上的最新版本 */
	private int newVersionCode = 0;
	private String newVersionName = "";
	private String downloadUrl = "";
	private String description = "";

	public CheckVersionTask(Context context, ProgressDialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressDialog != null) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Response doInBackground(String... params) {
		Response response = new Response() {
			@Override
			public Response parseXML(Document doc) {
				Response res = super.parseXML(doc);
				try {
					if (res.isResult()) {
						// A non-numeric Version throws and is only logged. newVersionCode then
						// stays 0 and the fields after it stay empty, so no update is offered.
						newVersionCode = Integer.parseInt(this.getNodeByTagName(doc, "Version").trim());
						newVersionName = this.getNodeByTagName(doc, "VersionName");
						downloadUrl = this.getNodeByTagName(doc, "DownloadUrl");
						description = this.getNodeByTagName(doc, "Description");
					}
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				return res;
			}
		};
		ContentValues values = new ContentValues();
		values.put("ECID", "602935");
		values.put("Platform", "a");
		values.put("Version", Engine.getVersionCode(context));
		try {
			response = response.execute(Constants.getCentralInterfaceServer(context)
					+ Constants.INTERFACE_CHECKVERSION, values);
		} catch (Exception e) {
			LogManager.logEx(e);
			// null tells onPostExecute that the request or parsing failed.
			return null;
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the presence of the dialog separates a check the user started from a silent one.
		boolean userAsked = progressDialog != null;
		if (result == null || !result.isResult()) {
			if (userAsked) {
				Toast.makeText(context, "检查更新失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Example: installed code 12 and server code 13 with a download URL shows the dialog.
		// Server code 13 without a URL, or server code 12, shows only the up-to-date toast, and
		// only when the user asked.
		if (newVersionCode > Engine.getVersionCode(context) && !StringUtil.isNullOrEmpty(downloadUrl)) {
			showUpdateDialog();
		} else if (userAsked) {
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示下载新版本。“以后再说”记下不再自动检测（主页启动时读同一项，个人中心的检查更新将其清零）
	 */
	private void showUpdateDialog() {
		// A dialog needs a live Activity, so with an application context or a finishing activity
		// the offer is silently dropped.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		StringBuilder msg = new StringBuilder("发现新版本");
		if (!StringUtil.isNullOrEmpty(newVersionName)) {
			msg.append(" ").append(newVersionName);
		}
		if (!StringUtil.isNullOrEmpty(description)) {
			msg.append("\n").append(description);
		}
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage(msg.toString())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
							// The download URL opens in its own task. Any failure to start it,
							// such as no app handling the URL, becomes a toast.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new PreferencesManager(context).savePreference("", 1);
					}
				}).show();
	}
}
