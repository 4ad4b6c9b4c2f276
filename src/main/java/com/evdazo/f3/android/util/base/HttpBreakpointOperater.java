package com.evdazo.f3.android.util.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载：a file that is already partly on disk is continued with an HTTP Range request; a
 * server that ignores the range sends the whole file again, which then replaces the part.
 */
public class HttpBreakpointOperater {

	/**
	 * 下载 url 到 filePath。
	 *
	 * @param bufferSize read buffer in bytes (values below 1 KB use 8 KB)
	 * @return true when the whole file is on disk
	 */
	public boolean download(String url, String filePath, int bufferSize) {
		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			// The bytes already on disk are where the download resumes; a missing file starts from
			// zero.
			long done = file.isFile() ? file.length() : 0;

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HttpUtils.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpUtils.READ_TIMEOUT);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && done > 0) {
				// Requested range not satisfiable: the file on disk is already complete.
				return true;
			}
			long expected;
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				expected = contentLength(conn);
				// A 206 length covers only the rest, e.g. 4000 on disk + 6000 sent = 10000
				// expected; an unknown length stays -1.
				expected = expected < 0 ? -1 : done + expected;
			} else if (code == HttpURLConnection.HTTP_OK) {
				// A 200 carries the whole file, so the part on disk is dropped and writing starts
				// at zero.
				done = 0;
				expected = contentLength(conn);
			} else {
				LogUtil.e(HttpBreakpointOperater.class, url + " -> HTTP " + code);
				return false;
			}

			out = new RandomAccessFile(file, "rw");
			// setLength cuts the file at the resume point, so stale bytes beyond it are gone
			// before writing.
			out.setLength(done);
			out.seek(done);
			in = conn.getInputStream();
			byte[] buffer = new byte[bufferSize < 1024 ? 8192 : bufferSize];
			int read;
			long total = done;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
			}
			// Without a length the download counts as complete whenever the stream ends without
			// error.
			return expected < 0 || total == expected;
		} catch (Exception e) {
			LogUtil.e(HttpBreakpointOperater.class, "download " + url + ": " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static long contentLength(HttpURLConnection conn) {
		String value = conn.getHeaderField("Content-Length");
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
