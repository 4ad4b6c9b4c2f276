/*
 * Builds indeterminate spinner progress dialogs. The caller must show the dialog and dismiss it.
 */
package com.evdazo.f3.android.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 对话框工具。
 */
public class DialogUtils {

	/** 进度对话框 (不自动显示) */
	public static ProgressDialog getProgressDialog(Context context, String message,
			boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// A touch outside never closes the dialog; only the back key can, and only when cancelable
		// is true.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static ProgressDialog getProgressDialog(Context context, int messageResId,
			boolean cancelable) {
		// Resolves the resource text and then delegates, so both variants get identical dialog
		// settings.
		return getProgressDialog(context, context.getString(messageResId), cancelable);
	}
}
