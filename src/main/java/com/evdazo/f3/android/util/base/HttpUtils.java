package com.evdazo.f3.android.util.base;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * HTTP 与 XML 文件工具。
 */
public class HttpUtils {

	/**
	 * Timeouts in milliseconds, also used by HttpBreakpointOperater.
	 */
	static final int CONNECT_TIMEOUT = 20000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * 解析 XML 文件。
	 *
	 * @param charset the file's encoding, null to take the one the file declares
	 * @return the document, or null when the file is missing or not well-formed
	 */
	public static Document getXmlToDoc(String filePath, String charset) {
		InputStream in = null;
		try {
			File file = new File(filePath);
			if (!file.isFile()) {
				return null;
			}
			in = new FileInputStream(file);
			InputSource source;
			// With a charset the text is decoded here and the encoding the file declares is
			// ignored; without one the parser uses that declaration.
			if (charset != null) {
				Reader reader = new InputStreamReader(in, charset);
				source = new InputSource(reader);
			} else {
				source = new InputSource(in);
			}
			return newDocumentBuilder().parse(source);
		} catch (Exception e) {
			LogUtil.e(HttpUtils.class, "getXmlToDoc " + filePath + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * POST 表单参数 (UTF-8, application/x-www-form-urlencoded) 到 url，并把应答正文写入 filePath
	 * (覆盖，上级目录自动创建)。
	 *
	 * @return true when the server answered HTTP 200 and the body was saved
	 */
	public static boolean getHttpResponseToFile(String url, Map<String, String> params,
			String filePath) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting so its exact byte length is known for
			// fixed-length streaming.
			byte[] body = encodeForm(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body is sent unbuffered with a Content-Length of exactly body.length.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
			} finally {
				os.close();
			}
			// Only 200 counts; any other code returns false and writes nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(HttpUtils.class, url + " -> HTTP " + conn.getResponseCode());
				return false;
			}
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			try {
				// The file is opened only after a 200, so a failed request leaves an existing file
				// unchanged.
				OutputStream out = new FileOutputStream(file, false);
				try {
					FileUtils.copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(HttpUtils.class, "getHttpResponseToFile " + url + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** "a=1&b=2" (UTF-8 URL encoded); null gives "" */
	static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				// A null value is sent as an empty one, e.g. a=null gives "a="; pairs follow the
				// map's iteration order.
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * A DOM builder that reads no external entities or DTDs (parsers that do not know a feature
	 * keep their own default).
	 */
	public static DocumentBuilder newDocumentBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		// Entity references stay as nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		// Any failure is ignored so the builder is still created on parsers that lack the feature.
		try {
			factory.setFeature(feature, value);
		} catch (Throwable e) {
			// not supported by this parser
		}
	}
}
