/*
 * Base activity whose left title-bar button is restyled, made visible and, on each click,
 * broadcasts an "ACTION_SLIDER" intent for a receiver to act on.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evdazo.f3.ec602935.android.R;

public class SlideBaseActivity extends UI {

	@Override
	public void initUIResource() {
		super.initUIResource();
		this.tbShowButtonLeft(false);
		Button menuButton = this.tbGetButtonLeft();
		menuButton.setBackgroundResource(R.drawable.framework_btn_commen_bg);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("ACTION_SLIDER"));
			}
		});
	}

}
