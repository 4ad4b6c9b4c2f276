package com.evdazo.f3.android.corea.ui;

import android.content.Intent;

/**
 * 标记嵌入页面：由它发起 startForwardActivity 的请求。
 */
public interface IActivityForwarder {

	/** The home shell hands it the result of the request it forwarded. */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
