/*
 * Uploads user logs to the module server in the background. doInBackground builds one XML request
 * holding either the report string given at construction or the stored logs LogManager returns for
 * the construction-time cutoff. It posts that request through sendMessage up to three times,
 * waiting five seconds after each failed try. Only a successful upload without a report deletes
 * the stored logs for the same cutoff and records today's date as the last upload time.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Context;
import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.OUserLog;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SendLogTask extends AsyncTask<Object, Object, Object>
{
	private Context context;
	private PreferencesManager pre;
	private String report = "";
	/**
	 * Captured once at construction and used both to read and to delete logs, so both calls share
	 * one cutoff.
	 */
	private long dateNow;

	public SendLogTask(Context context)
	{
		this.context = context;

		pre = new PreferencesManager(context);

		dateNow = System.currentTimeMillis();
		report = "";
	}
	
	public SendLogTask(Context context,String report)
	{
		this.context = context;

		pre = new PreferencesManager(context);

		dateNow = System.currentTimeMillis();
		this.report = report;
	}

	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		try
		{
			StringBuilder xmlSb = new StringBuilder();
			xmlSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			xmlSb.append("<Request>");

			xmlSb.append("<LoginMsisdn>"
					+ Constants.userId + "</LoginMsisdn>");
			xmlSb.append("<ECID>602935</ECID>\r\n");

			xmlSb.append("<Logs>\r\n");
			// A null or empty report means the stored logs are sent. The deletion check further
			// down matches only the empty string, so a null report sends the logs without deleting
			// them.
			if (report!=null&&!"".equalsIgnoreCase(report))
			{
				xmlSb.append("<Log>");
				xmlSb.append(report);
				xmlSb.append("</Log>\r\n");
			}
			else
			{
				List<OUserLog> logsList = LogManager.getUserLog(context,
						dateNow);
				if (logsList != null && logsList.size() > 0)
				{

					// Each entry is one line of bracketed fields: time, ACTION or VIEW, the
					// platform, msisdn, message id, push id and link. Only the link goes through
					// getSafeXmlString.
					for (OUserLog log : logsList)
					{
						xmlSb.append("<Log>");
						String strDate = "[" + getDateTime(log.getLogTime()) + "]";
						xmlSb.append(strDate);
						// log type 1 is an action, everything else a view
						String strType = "["
								+ ((1 == log.getLogType()) ? "ACTION"
										: "VIEW") + "][Android]";
						xmlSb.append(strType);
						String strMsisdn = "[" + log.getMisdn() + "]";
						xmlSb.append(strMsisdn);
						String strMsgId = "[" + log.getMsgId() + "]";
						xmlSb.append(strMsgId);
						String strPushId = "[" + log.getPushId() + "]";
						xmlSb.append(strPushId);
						String strLink = "[" + StringUtil.getSafeXmlString(log.getLink()) + "]";
						xmlSb.append(strLink);
						xmlSb.append("</Log>\r\n");
					}
				}
			}
			xmlSb.append("</Logs>\r\n");
			xmlSb.append("<MD5Verify>YOUR_MD5_VERIFY</MD5Verify>");
			xmlSb.append("</Request>");

			// An exception, a null document or a failed result each fall through to the
			// five-second sleep. The sleep also runs after the last try, so a fully failed upload
			// spends about fifteen seconds asleep.
			for (int i = 0; i < 3; i++)
			{

				// parseXML fills a fresh Response from the reply's default nodes and logs the
				// upload URL with its result and notice. On a parse error it logs the error and
				// still returns the partly filled Response.
				Response response = new Response()
				{
					@Override
					public Response parseXML(Document document)
					{
						Response res = new Response();
						try
						{
							this.getDefaultNode(document, res);
							if (res.isResult())
							{

							}
							LogManager.logSysConnect(Constants
									.getModuleInterfaceServer(SendLogTask.this.context)
									+ Constants.PUSHB_INTERFACE_UPLOADUSERLOG, res
									.isResult(), res.getNotice());
						}
						catch (Exception e)
						{
							LogManager.logEx(e);
						}
						
						return res;
					}

				};

				Response res;

				try
				{
					Document document = sendMessage(xmlSb.toString());
					if (document != null)
					{
						res = response.parseXML(document);

						if (res != null && res.isResult())
						{
							if ("".equalsIgnoreCase(report))
							{
								LogManager.deleteUserLog(context, dateNow);
								LogManager.logSysInfo("删除日志成功");
								pre.setLastUploadUserlogTime(StringUtil.getCurrentTime("yyyy-MM-dd"));
	
							}
							// Returning here ends the retry loop on the first success; the task
							// yields null in every case.
							return null;
						}
						else
						{
							LogManager.logSysInfo("删除日志失败");
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// An interrupt during this sleep lands in the outer catch, which logs it and skips
				// the remaining tries.
				Thread.sleep(5000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogManager.logEx(e);
		}

		return null;
	}

	/**
	 * Posts the XML as UTF-8 and parses the reply into a DOM with entity reference expansion
	 * turned off. The body is written and closed before getInputStream reads the reply. Any
	 * failure is logged and yields null, and the connection is disconnected in every case.
	 */
	private Document sendMessage(String httpData)
	{
		HttpURLConnection connection = null;
		Document document = null;
		try
		{
			URL url = new URL(Constants.getModuleInterfaceServer(context)
					+ Constants.PUSHB_INTERFACE_UPLOADUSERLOG);

			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestProperty("content-type",
					"text/xml; charset=utf-8");
			connection.setRequestProperty("user-agent", "J2me/MIDP2.0");
			connection.setRequestProperty("accept-language", "zh-cn");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			OutputStreamWriter out = new OutputStreamWriter(connection
					.getOutputStream(), "utf-8");
			out.write(httpData);

			out.flush();
			out.close();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(connection.getInputStream());
			document.getDocumentElement().normalize();
			
		}
		catch (Exception e)
		{
			LogManager.logEx(e);
			e.printStackTrace();
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return document;
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone. A new formatter is made for
	 * each call, so no SimpleDateFormat instance is shared.
	 */
	private String getDateTime(long dateLong)
	{
		Date date = new Date(dateLong);

		SimpleDateFormat simpleDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		return simpleDate.format(date);
	}
}
