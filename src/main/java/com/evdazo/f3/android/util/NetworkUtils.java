/*
 * Downloads one URL to a local file with HttpURLConnection. The body is streamed into a sibling
 * ".tmp" file and renamed into place only after all of it is written, so the method returns true
 * only when the full body was received and the rename succeeded.
 */
package com.evdazo.f3.android.util;

import com.evdazo.f3.android.util.base.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具。
 */
public class NetworkUtils {

	/**
	 * 下载 url 到 filePath (上级目录自动创建；先写临时文件，成功后替换目标)。
	 *
	 * @return true when the file was saved
	 */
	public static boolean getRemoteFile(String url, String filePath) {
		HttpURLConnection conn = null;
		File target = new File(filePath);
		// The temporary file sits next to the target (for example a/b.png gives a/b.png.tmp), so
		// renameTo moves it within the same directory.
		File temp = new File(filePath + ".tmp");
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			// Any status other than 200, including 204 or 206, returns false before any file is
			// opened, so nothing at filePath changes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(NetworkUtils.class, url + " -> HTTP " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			if (target.exists()) {
				// The old file stays untouched until the new body has been written completely, and
				// is removed just before the rename.
				target.delete();
			}
			return temp.renameTo(target);
		} catch (Exception e) {
			LogUtil.e(NetworkUtils.class, "getRemoteFile " + url + ": " + e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
