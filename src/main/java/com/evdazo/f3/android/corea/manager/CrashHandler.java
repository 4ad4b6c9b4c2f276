/*
 * Keeps one process-wide handler that writes each uncaught exception as a text report into the
 * crash directory, then passes the exception on to the handler that was installed before it.
 * Report names are built from "crash-", a timestamp and the extension. The same name filter finds
 * them later, when callers check for pending reports, upload them on a background thread (deleting
 * each one the server accepts) or delete them all. The context set by init or
 * hasNoProcessCrashReports is needed for the report header and for the upload.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃处理：未捕获的异常写成崩溃报告存入 Constants.TT_CRASH，下次启动时由主页询问上传或删除。
 * init(Context) installs it as the default uncaught-exception handler; the handler that was there
 * before still runs after the report is saved.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 崩溃报告文件的扩展名 */
	public static final String CRASH_REPORTER_EXTENSION = ".log";

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static CrashHandler instance;

	/**
	 * The handler found at init time. After the report is saved the exception goes on to it, so
	 * the platform's usual crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init(Context ctx) {
		// Keeps the application context, so the stored reference does not hold an activity.
		context = ctx.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Installing twice must not make this handler call itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while saving is swallowed, so the previous handler still receives the
			// original exception.
			saveCrashReport(thread, ex);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存崩溃报告，返回报告文件，失败时返回 null
	 */
	private File saveCrashReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		pw.println("Time: " + time);
		if (context != null) {
			try {
				// Package details are best effort; if the lookup fails, only the package name is
				// written.
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				pw.println("Package: " + pi.packageName);
				pw.println("VersionName: " + pi.versionName);
				pw.println("VersionCode: " + pi.versionCode);
			} catch (Exception e) {
				pw.println("Package: " + context.getPackageName());
			}
		}
		pw.println("Model: " + Build.MANUFACTURER + " " + Build.MODEL);
		pw.println("Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
		pw.println("Thread: " + (thread != null ? thread.getName() : ""));
		pw.println();
		ex.printStackTrace(pw);
		pw.flush();

		File dir = new File(Constants.TT_CRASH);
		// If the directory is missing and cannot be created, the report is lost and null is
		// returned.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The seconds timestamp plus the last three digits of the millisecond clock keep two
		// crashes in the same second apart, e.g. crash-yyyyMMdd-HHmmss-457.log.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
				+ "-" + System.currentTimeMillis() % 1000 + CRASH_REPORTER_EXTENSION);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(sw.toString().getBytes("utf-8"));
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 取得保存的崩溃报告
	 */
	private File[] getCrashReportFiles() {
		File dir = new File(Constants.TT_CRASH);
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.startsWith("crash-") && name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		});
		// listFiles returns null when the directory is missing or unreadable; returning an empty
		// array lets callers loop without a null check.
		return files == null ? new File[0] : files;
	}

	/**
	 * 是否有未处理（未上传也未删除）的崩溃报告
	 */
	public boolean hasNoProcessCrashReports(Context ctx) {
		if (ctx != null) {
			// Also sets the context, so a later upload works even if init was not called in this
			// process.
			context = ctx.getApplicationContext();
		}
		return getCrashReportFiles().length > 0;
	}

	/**
	 * 在后台把保存的崩溃报告逐个上传到中心服务器，上传成功的报告即删除
	 */
	public void sendPreviousReportsToServer() {
		final File[] files = getCrashReportFiles();
		// Without a context the user id and server address cannot be read, so nothing is sent.
		if (files.length == 0 || context == null) {
			return;
		}
		new Thread("send_crash_reports") {
			@Override
			public void run() {
				// Files that fail to upload are kept and retried on the next call.
				for (File file : files) {
					if (postReport(file)) {
						file.delete();
					}
				}
			}
		}.start();
	}

	/**
	 * 上传一个报告（系统日志接口，表单参数与 UploadFileThread.async 相同）
	 */
	private boolean postReport(File file) {
		try {
			// Reads the whole file into memory. The loop repeats read until the buffer is full or
			// the stream ends, because a single read may return fewer bytes.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
					off += n;
				}
			} finally {
				in.close();
			}
			ContentValues values = new ContentValues();
			values.put("LoginMsisdn", new PreferencesManager(context).getUserId(""));
			values.put("ECID", "602935");
			values.put("FileData", Base64.encode(data));
			// Sends the extension without its dot, i.e. "log".
			values.put("FileExtension", CRASH_REPORTER_EXTENSION.substring(1));
			values.put("CmdID", "");
			values.put("MD5Verify", "MD5_VERIFY_PLACEHOLDER");
			Response response = new Response().execute(Constants.getCentralInterfaceServer(context)
					+ Constants.INTERFACE_SUBMITSYSTEMLOG, values);
			return response != null && response.isResult();
		} catch (Exception e) {
			LogManager.logEx(e);
			return false;
		}
	}

	/**
	 * 删除所有保存的崩溃报告
	 */
	public void delCrashReports() {
		for (File file : getCrashReportFiles()) {
			file.delete();
		}
	}
}
