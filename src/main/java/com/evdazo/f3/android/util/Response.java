package com.evdazo.f3.android.util;

import com.evdazo.f3.android.util.base.FileUtils;
import android.content.ContentValues;

import com.evdazo.f3.android.util.base.HttpUtils;
import com.evdazo.f3.android.util.base.StringUtil;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步接口调用 (在后台线程中使用)。
 * <p>
 * XML 接口: {@link #execute(String, ContentValues)} POSTs the values as a form
 * (application/x-www-form-urlencoded, UTF-8) and parses the reply with DOM:
 * {@code <Response><Result>true|false</Result><Notice>..</Notice>...</Response>}. The document is
 * handed to {@link #parseXML(Document)}, which subclasses override to read their own nodes; the
 * default fills result and notice through {@link #getDefaultNode(Document, Response)}. A reply
 * that is not HTTP 200 or not XML is handed over as a null document; a connection failure throws.
 * <p>
 * JSON 接口: {@link #execute(String, JSONObject)} POSTs the object as the body
 * (application/json, UTF-8) to url + "Md5Verify=" + {@link #getVerify(JSONObject)}, and
 * {@link #execute(String, byte[])} POSTs raw bytes (application/octet-stream); both return the
 * JSON object of the reply, or null on any failure.
 */
public class Response {

	/**
	 * Used for both the connect and the read timeout (20 s each).
	 */
	private static final int DEFAULT_TIMEOUT = 20000;

	private boolean result = false;
	private String notice = "";
	private Object tag;

	public Response() {
	}

	// ------------------------------------------------------------ XML

	public Response execute(String url, ContentValues params) throws Exception {
		return execute(url, params, DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout connect and read timeout in milliseconds
	 * @return what parseXML made of the reply
	 * @throws IOException when the server cannot be reached
	 */
	public Response execute(String url, ContentValues params, int timeout) throws Exception {
		byte[] reply = post(url, "application/x-www-form-urlencoded; charset=UTF-8",
				encodeForm(params).getBytes("UTF-8"), timeout);
		Document document = null;
		// A non-200 reply (null) or an empty body leaves document null, and parseXML turns that
		// into result false with the notice "服务器无响应".
		if (reply != null && reply.length > 0) {
			try {
				document = HttpUtils.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
			} catch (Exception e) {
				// A parse error is only logged, so an HTML error page is handled the same way as
				// no reply.
				LogManager.d("Response", url + ": reply is not XML: " + e);
			}
		}
		return parseXML(document);
	}

	/** 解析应答；默认只读取 Result 与 Notice */
	public Response parseXML(Document document) {
		// Builds a new Response; this instance and its tag are left unchanged.
		Response response = new Response();
		getDefaultNode(document, response);
		return response;
	}

	/**
	 * 读取公共应答头 (Result, Notice) 到 response。
	 *
	 * @return the result; false when there is no document
	 */
	public boolean getDefaultNode(Document document, Response response) {
		if (document == null) {
			response.setResult(false);
			response.setNotice("服务器无响应");
			return false;
		}
		String result = getNodeByTagName(document, "Result");
		// "true" in any letter case, or "1", means success. Anything else, including a missing
		// Result node, is false.
		response.setResult("true".equalsIgnoreCase(result) || "1".equals(result));
		response.setNotice(getNodeByTagName(document, "Notice"));
		return response.isResult();
	}

	/** 第一个名为 tagName 的节点的文本 (去掉首尾空白)；没有该节点时返回 "" */
	public String getNodeByTagName(Document document, String tagName) {
		if (document == null) {
			return "";
		}
		NodeList nodes = document.getElementsByTagName(tagName);
		// Takes the first match in document order anywhere in the tree, so an earlier nested node
		// with the same name wins.
		if (nodes == null || nodes.getLength() == 0 || nodes.item(0) == null) {
			return "";
		}
		String text = nodes.item(0).getTextContent();
		return text == null ? "" : text.trim();
	}

	// ------------------------------------------------------------ JSON

	/** POST JSON；返回应答的 JSON 对象，失败返回 null */
	public JSONObject execute(String url, JSONObject request) {
		try {
			// A null request is sent as "{}", and the hash below covers exactly the text that is
			// sent.
			String body = request == null ? "{}" : request.toString();
			String verify = StringUtil.toMD5(body);
			String fullUrl = url + (url.contains("?") ? "&" : "?") + "Md5Verify=" + verify;
			byte[] reply = post(fullUrl, "application/json; charset=UTF-8", body.getBytes("UTF-8"),
					DEFAULT_TIMEOUT);
			return toJson(reply);
		} catch (Exception e) {
			LogManager.d("Response", url + ": " + e);
			return null;
		}
	}

	/** POST 二进制数据 (如图片、语音)；返回应答的 JSON 对象，失败返回 null */
	public JSONObject execute(String url, byte[] data) {
		try {
			byte[] reply = post(url, "application/octet-stream", data == null ? new byte[0] : data,
					DEFAULT_TIMEOUT);
			return toJson(reply);
		} catch (Exception e) {
			LogManager.d("Response", url + ": " + e);
			return null;
		}
	}

	/** 请求校验码: the MD5 (32 lower-case hex digits) of the request's JSON text */
	public static String getVerify(JSONObject request) {
		return StringUtil.toMD5(request == null ? "{}" : request.toString());
	}

	private static JSONObject toJson(byte[] reply) throws Exception {
		if (reply == null) {
			return null;
		}
		String text = new String(reply, "UTF-8").trim();
		if (text.length() == 0) {
			return null;
		}
		return new JSONObject(text);
	}

	// ------------------------------------------------------------ HTTP

	/** @return the body of an HTTP 200 reply, null for any other status */
	private static byte[] post(String url, String contentType, byte[] body, int timeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Sends a Content-Length header instead of chunked encoding. It must be set before
			// getOutputStream, and it must equal the number of bytes written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
			} finally {
				os.close();
			}
			int code = conn.getResponseCode();
			// A non-200 status returns null instead of throwing. Failures to connect, write or
			// read still propagate as IOException.
			if (code != HttpURLConnection.HTTP_OK) {
				LogManager.d("Response", url + " -> HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				FileUtils.copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String encodeForm(ContentValues params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs come out in ContentValues iteration order. A null value is sent as "key=" with
			// an empty value.
			for (Map.Entry<String, Object> entry : params.valueSet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object value = entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------ 属性

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/** 调用者附带的数据，在 parseXML 中读取 */
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "Response{result=" + result + ", notice=" + notice + "}";
	}
}
