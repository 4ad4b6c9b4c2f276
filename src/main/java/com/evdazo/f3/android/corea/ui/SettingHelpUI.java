/*
 * Shows the help pictures in a swipeable Gallery fed by an ImageAdapter, which is handed both this
 * activity and the Gallery itself; onClick is overridden to do nothing.
 */
package com.evdazo.f3.android.corea.ui;

import android.view.View;
import android.widget.Gallery;

import com.evdazo.f3.ec602935.android.R;

/**
 * 帮助页面：左右滑动的帮助图片，滑过最后一页即关闭（由 ImageAdapter 完成）。
 */
public class SettingHelpUI extends UI {
	private Gallery gallery;
	private ImageAdapter adapter;

	@Override
	public void initUIResource() {
		setContentView(R.layout.framework_setting_help);
		super.initUIResource();
		gallery = (Gallery) findViewById(R.id.framework_help_gallery);
		adapter = new ImageAdapter(this, gallery);
		gallery.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}
}
