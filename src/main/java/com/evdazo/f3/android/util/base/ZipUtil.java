package com.evdazo.f3.android.util.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包工具。
 */
public class ZipUtil {

	/**
	 * 把 zip 文件解压到 destDir (目录自动创建，已有文件被覆盖)。
	 *
	 * @return false when the file is missing, is not a zip, or an entry would land outside
	 *         destDir
	 */
	public static boolean decompression(String zipPath, String destDir) {
		ZipInputStream zin = null;
		try {
			File dest = new File(destDir);
			FileUtils.createDirs(destDir, true);
			// The trailing separator stops a sibling such as "out2" passing the prefix check for
			// "out".
			String destRoot = dest.getCanonicalPath() + File.separator;
			zin = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			int count = 0;
			while ((entry = zin.getNextEntry()) != null) {
				count++;
				File target = new File(dest, entry.getName());
				// Canonical paths resolve ".." and links, so an entry like "../x" is refused
				// before anything is written; the added separator lets a directory entry for
				// destDir itself pass.
				if (!(target.getCanonicalPath() + (entry.isDirectory() ? File.separator : ""))
						.startsWith(destRoot)) {
					throw new IOException("entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					File parent = target.getParentFile();
					if (parent != null && !parent.isDirectory()) {
						parent.mkdirs();
					}
					OutputStream out = new FileOutputStream(target);
					try {
						// Copies only the current entry: the stream reports its end at the entry's
						// end.
						FileUtils.copy(zin, out);
					} finally {
						out.close();
					}
				}
				zin.closeEntry();
			}
			// An empty or non-zip file yields no entries.
			return count > 0;
		} catch (Exception e) {
			LogUtil.e(ZipUtil.class, "decompression " + zipPath + ": " + e);
			return false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
