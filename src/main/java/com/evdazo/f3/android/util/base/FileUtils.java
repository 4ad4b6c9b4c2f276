package com.evdazo.f3.android.util.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具。
 */
public class FileUtils {

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 创建目录 (含上级目录)。
	 *
	 * @param ignoreExists true: an existing folder counts as success; false: an existing folder is
	 *            an error
	 * @throws IOException when the folder cannot be created
	 */
	public static void createDirs(String dirPath, boolean ignoreExists) throws IOException {
		if (dirPath == null) {
			throw new IOException("no folder given");
		}
		File dir = new File(dirPath);
		if (dir.isDirectory()) {
			if (!ignoreExists) {
				throw new IOException("folder exists: " + dirPath);
			}
			return;
		}
		// mkdirs also returns false when the folder appeared in between, so it is checked again
		// before failing.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create folder: " + dirPath);
		}
	}

	/**
	 * 创建目录 (含上级目录)，不抛出异常。
	 *
	 * @return true when the folder exists afterwards (and, if ignoreExists is false, was new)
	 */
	public static boolean createDir(String dirPath, boolean ignoreExists) {
		try {
			createDirs(dirPath, ignoreExists);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 复制文件。
	 *
	 * @param overwrite false keeps an existing target and returns false
	 */
	public static boolean copyFile(String srcPath, String destPath, boolean overwrite)
			throws IOException {
		File src = new File(srcPath);
		File dest = new File(destPath);
		if (!src.isFile()) {
			throw new IOException("no such file: " + srcPath);
		}
		if (dest.exists() && !overwrite) {
			return false;
		}
		File parent = dest.getParentFile();
		// A parent that cannot be created is not reported here; opening the target below then
		// throws.
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				// The nested blocks close both streams even when copy or the other close throws.
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}

	/** 删除文件或整个目录；不存在也算成功 */
	public static boolean deleteDir(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (!file.exists()) {
			// A missing path counts as deleted, so deleting twice returns true both times.
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				// Children's results are ignored; a child left behind makes the folder's own
				// delete return false.
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 把文本写入文件 (覆盖)，自动创建上级目录。
	 *
	 * @param charset null means UTF-8
	 */
	public static void writeFile(String content, String filePath, String charset)
			throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write((content == null ? "" : content)
					.getBytes(charset == null ? DEFAULT_CHARSET : charset));
		} finally {
			out.close();
		}
	}

	/**
	 * 读取整个文本文件。
	 *
	 * @param charset null means UTF-8
	 */
	public static String readFile(String filePath, String charset) throws IOException {
		return new String(getBytesFromFile(new File(filePath)),
				charset == null ? DEFAULT_CHARSET : charset);
	}

	/** 读取整个文件 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The file length only sizes the buffer, at least 32 bytes; the stream is still read
			// to its end.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 把输入流全部写到输出流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Writes only the bytes read; neither stream is closed here, that stays with the caller.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
