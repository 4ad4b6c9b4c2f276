/*
 * Reads a local file on a background thread, Base64-encodes it and posts it in an XML request to
 * the central interface server's submit-system-log endpoint, then logs the outcome and asks the
 * outbox list to refresh. run() first fills fileData, then sendMessage() builds the body with
 * generateMessageXML(), posts it and parses the reply into a Document, which an anonymous Response
 * turns into a result. async() is a separate path that sends the same fields as ContentValues
 * through Response.execute and stores the returned FileID in fileId. Both senders read fileData,
 * so unless run() has filled it they send an empty string.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;

import com.evdazo.f3.android.util.BroadcastSender;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ThreadManager;
import com.evdazo.f3.android.util.base.Base64;
import com.evdazo.f3.android.util.base.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * 文件上传接口
 * 
 */
public class UploadFileThread extends Thread {
	/**
	 * Base64 text of the whole file; it stays "" when the path is missing, names a directory or
	 * reading throws, and run() then skips the upload.
	 */
	private String fileData = "";
	/**
	 * Set only by the parser inside async(), and only when the reply reports success; run() just
	 * prints it.
	 */
	private String fileId;
	private String fileName;
	private String commandId = "";
	private String fileExtension;
	private PreferencesManager preferenceManager;
	private Context context;

	public UploadFileThread(Context context, String fileName, String commandId,
			String fileExtension) {
		super();
		this.context = context;
		this.fileExtension = fileExtension;
		this.fileName = fileName;
		this.commandId = commandId;
		this.preferenceManager = new PreferencesManager(context);
	}

	@Override
	public void run() {

		try {
			File uploadFile = new File(fileName);
			// A missing path or a directory skips reading, leaving fileData "" so the empty check
			// below stops the upload.
			if (uploadFile.exists() && uploadFile.isFile()) {
				// The length is cast to int, so the whole file is read into one array; read() is
				// repeated until the array is full, since one call may return fewer bytes.
				int size = (int) uploadFile.length();
				FileInputStream inputStream = new FileInputStream(fileName);
				byte[] data = new byte[size];
				int off = 0, n;
				// If the stream ends before size bytes arrive, the rest of data stays zero and is
				// still encoded.
				while (off < size && (n = inputStream.read(data, off, size - off)) > 0)
					off += n;
				fileData = Base64.encode(data);
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		} catch (IOException e) {
			LogManager.logEx(e);
			e.printStackTrace();
		}

		if (fileData == null || "".equalsIgnoreCase(fileData)) {
			LogUtil.d(getClass(), "上传的文件有误");
		} else {
			// This anonymous subclass keeps the default parsing but also records the endpoint URL,
			// result flag and notice through LogManager.logSysConnect.
			Response response = new Response() {
				@Override
				public Response parseXML(Document document) {
					Response response = super.parseXML(document);
					LogManager.logSysConnect(Constants
							.getCentralInterfaceServer(UploadFileThread.this.context)
							+ Constants.INTERFACE_SUBMITSYSTEMLOG, response
							.isResult(), response.getNotice());
					return response;
				}
			};
			try {
				// If sending or parsing throws, response keeps the anonymous instance created
				// above, so it is not null here.
				response = response.parseXML(this.sendMessage());
			} catch (Exception ex) {
				LogManager.logEx(ex);
			}

			// Null only when parseXML itself returned null; a thrown exception above leaves a
			// non-null response.
			if (response == null) {
				LogUtil.d(getClass(), "发送失败，本地无网络");
			} else if (response.isResult()) {
				LogUtil.d(getClass(), response.getNotice() + " : fileId = "
						+ fileId);
			} else if (response.getNotice() != null) {
				LogUtil.d(getClass(), response.getNotice());
			} else {
				LogUtil.d(getClass(), "发送失败");
			}
			// Both deregistration by thread name and the outbox refresh broadcast happen only
			// after an upload attempt; the empty-data branch above does neither.
			ThreadManager.removeThread(Thread.currentThread().getName());
			new BroadcastSender(context).broadcast(Constants.BROADCAST_REFRESH_OUTBOX_LIST);
		}
	}

	/**
	 * Runs on the caller's thread and returns the parsed Response; if execute throws, the
	 * unexecuted anonymous instance is returned instead.
	 */
	public Response async() {
		Response response = new Response() {
			@Override
			public Response parseXML(Document document) {
				Response response = new Response();
				try {
					// FileID is read only after the default nodes mark this response as
					// successful; any parse exception is logged and the response is still
					// returned.
					this.getDefaultNode(document, response);
					if (response.isResult()) {
						UploadFileThread.this.fileId = this.getNodeByTagName(document, "FileID");
						LogUtil.d(this.getClass(), "fileID:" + UploadFileThread.this.fileId);
					}
				} catch (Exception ex) {
					LogManager.logEx(ex);
					LogUtil.e(this.getClass(), ex.toString());
				}

				return response;
			}
		};

		ContentValues values = new ContentValues();
		values.put("LoginMsisdn", preferenceManager.getUserId(""));
		values.put("ECID", "602935");
		values.put("FileData", fileData);
		values.put("FileExtension", fileExtension);
		values.put("CmdID", commandId);
		values.put("MD5Verify", "MD5_VERIFY_PLACEHOLDER");

		try {
			response = response.execute(Constants
					.getCentralInterfaceServer(context)
					+ Constants.INTERFACE_SUBMITSYSTEMLOG, values);
		} catch (Exception ex) {
			LogManager.logEx(ex);
			LogUtil.e(this.getClass(), ex.toString());
		}

		return response;
	}

	private Document sendMessage() {
		HttpURLConnection connection = null;
		Document document = null;
		try {
			String xmlInfo = this.generateMessageXML();
			OutputStreamWriter outputWriter;
			// Constants are initialised from the context when the module server string is still
			// empty, before the URL below is built from them.
			if ("".equalsIgnoreCase(Constants.MODULE_INTERFACE_SERVER)) {
				Constants.InitValue(context);
			}

			URL url = new URL(Constants.getCentralInterfaceServer(context)
					+ Constants.INTERFACE_SUBMITSYSTEMLOG);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("content-type",
					"text/xml; charset=utf-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			// The body is fully written and the writer closed before getInputStream, which sends
			// the request and waits for the reply.
			outputWriter = new OutputStreamWriter(
					connection.getOutputStream(), "utf-8");
			outputWriter.write(xmlInfo);
			outputWriter.flush();
			outputWriter.close();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Keep external entities in the server reply from being resolved
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// not every parser supports these features
			}
			document = factory.newDocumentBuilder().parse(
					connection.getInputStream());
			// normalize merges adjacent text nodes so each element's text reads as one value.
			document.getDocumentElement().normalize();
		} catch (Exception ex) {
			LogUtil.e(this.getClass(), ex.toString());
			LogManager.logEx(ex);
		} finally {
			// The connection is released on every path; document stays null if any step above
			// failed.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return document;
	}

	private String generateMessageXML() {
		// Field values are appended as they are into element text, with CRLF line breaks between
		// most elements.
		StringBuilder stringBuilder = new StringBuilder();
		try {
			stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			stringBuilder.append("<Request>\r\n");
			stringBuilder.append("	<LoginMsisdn>"
					+ preferenceManager.getUserId("") + "</LoginMsisdn>\r\n");
			stringBuilder.append("	<ECID>602935</ECID>\r\n");
			stringBuilder.append("	<FileData>" + fileData
					+ "</FileData>\r\n");
			stringBuilder.append("	<FileExtension>" + fileExtension
					+ "</FileExtension>\r\n");
			stringBuilder.append("	<CmdID>" + commandId + "</CmdID>");
			stringBuilder.append("	<MD5Verify>MD5_VERIFY_PLACEHOLDER</MD5Verify>\r\n");
			stringBuilder.append("</Request>");
		} catch (Exception e) {
			LogManager.logEx(e);
			LogUtil.e(this.getClass(), e.toString());
		}
		return stringBuilder.toString();
	}

}
