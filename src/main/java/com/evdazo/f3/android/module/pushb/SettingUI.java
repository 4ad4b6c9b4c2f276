/*
 * Shows the push-message settings screen and keeps its checkboxes in step with PushbPreferences.
 * initUIResource inflates the layout, binds eight checkboxes to one shared listener and then sets
 * each box from the stored values, so every later tap is written straight back to the same
 * preferences. The listener maps a box's view id to one preference: it stores booleans directly
 * and stores the auto-push, auto-download and no-picture choices as integer flags under fixed
 * keys. SetItems reads the configured item list in ClientConfig and hides the rows, and whole
 * groups, whose keywords the list does not contain. initUIResource must run before SetItems,
 * because SetItems uses llMsg, which initUIResource assigns.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.ec602935.android.R;

public class SettingUI extends UI {
	
	private CheckBox chbSound;
	private CheckBox chbVibrate;
	private CheckBox chbReport;
	private CheckBox chbScreen;
	private CheckBox chbClear;
	/**
	 * Created in initUIResource before any listener is attached; the listener dereferences it on
	 * every change.
	 */
	private PushbPreferences preferencesManager;
	private CheckBox chbAutoPush;
	private CheckBox chbAutoDounload;
	private CheckBox chbNopicture;
	/**
	 * Container of the sound, vibrate and message-clear rows; SetItems hides it when none of those
	 * rows stays visible.
	 */
	View llMsg;

	/**
	 * One listener serves all eight boxes and dispatches on the view id; ids not listed here are
	 * ignored.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangelistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.setting_msg_chb_soundalert:
				preferencesManager.setSettingSoundAlert(isChecked);
				break;
			case R.id.setting_msg_chb_vibratelert:
				preferencesManager.setSettingVibrateAlert(isChecked);
				break;
			case R.id.setting_msg_chb_report:
				preferencesManager.setSendReportStatus(isChecked);
				// The box already has this state, so CompoundButton does not notify the listener
				// again and no loop occurs.
				chbReport.setChecked(isChecked);
				break;
			case R.id.setting_msg_chb_screen:
				preferencesManager.setViewMsgFullScreenStatus(isChecked);
				chbScreen.setChecked(isChecked);
				break;
			case R.id.setting_msg_chb_clear:
				// Stored as an int, 1 when checked and 0 otherwise; initUIResource treats only 1
				// as checked.
				if (isChecked) {
					preferencesManager.setSettingMessageClear(1);
				} else {
					preferencesManager.setSettingMessageClear(0);
				}
				break;
			case R.id.setting_msg_chb_auto_push:
				if(isChecked){
					preferencesManager.savePreference("AUTOPUSH_FLAG_PREFERENCE",1);
				}else{
					preferencesManager.savePreference("AUTOPUSH_FLAG_PREFERENCE",0);
				}
				// Only the auto-push case sends this settings-changed broadcast; every other case
				// only saves its value.
				SettingUI.this.sendBroadcast(new Intent("com.evdazo.tt.ec602935.BROADCAST_SETTING_CHANGED"));
				break;
			case R.id.setting_msg_chb_auto_download:
				if(isChecked){
					preferencesManager.savePreference("AUTODOWNLOAD_FLAG_PREFERENCE",1);
				}else{
					preferencesManager.savePreference("AUTODOWNLOAD_FLAG_PREFERENCE",0);
				}
				break;
			// Checked stores 5 and unchecked stores 2; initUIResource reads the box back as
			// checked only when the value equals 5, with 2 as the default.
			case R.id.setting_msg_chb_no_picture:
				if(isChecked){
					preferencesManager.savePreference("PACKAGETYPE_PREFERENCE",5);
				}else{
					preferencesManager.savePreference("PACKAGETYPE_PREFERENCE",2);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {

		// The layout must be set before the findViewById calls below, or they would return null.
		this.setContentView(R.layout.module_pushb_setting);
		
		preferencesManager = new PushbPreferences(getApplicationContext());

		llMsg = findViewById(R.id.setting_ll_msg);
		chbSound = (CheckBox) findViewById(R.id.setting_msg_chb_soundalert);
		chbVibrate = (CheckBox) findViewById(R.id.setting_msg_chb_vibratelert);
		chbReport = (CheckBox) findViewById(R.id.setting_msg_chb_report);
		chbScreen = (CheckBox) findViewById(R.id.setting_msg_chb_screen);
		chbClear = (CheckBox) findViewById(R.id.setting_msg_chb_clear);
		
		chbAutoPush = (CheckBox) findViewById(R.id.setting_msg_chb_auto_push);
		chbAutoDounload = (CheckBox) findViewById(R.id.setting_msg_chb_auto_download);
		chbNopicture = (CheckBox) findViewById(R.id.setting_msg_chb_no_picture);

		// The listeners are attached before the stored values are applied, so any setChecked below
		// that changes a box's state fires the listener, which writes the same value back; for
		// auto-push this also sends the settings-changed broadcast.
		chbSound.setOnCheckedChangeListener(checkedChangelistener);
		chbVibrate.setOnCheckedChangeListener(checkedChangelistener);
		chbReport.setOnCheckedChangeListener(checkedChangelistener);
		chbScreen.setOnCheckedChangeListener(checkedChangelistener);
		chbClear.setOnCheckedChangeListener(checkedChangelistener);
		chbAutoPush.setOnCheckedChangeListener(checkedChangelistener);
		chbAutoDounload.setOnCheckedChangeListener(checkedChangelistener);
		chbNopicture.setOnCheckedChangeListener(checkedChangelistener);

		if (preferencesManager.getSettingSoundAlert()) {
			chbSound.setChecked(true);
		} else {
			chbSound.setChecked(false);
		}

		if (preferencesManager.getSettingVibrateAlert()) {
			chbVibrate.setChecked(true);
		} else {
			chbVibrate.setChecked(false);
		}

		if (preferencesManager.getSendReportStatus()) {
			chbReport.setChecked(true);

		} else {
			chbReport.setChecked(false);
		}

		if (preferencesManager.getViewMsgFullScreenStatus()) {
			chbScreen.setChecked(true);
		} else {
			chbScreen.setChecked(false);
		}

		if (preferencesManager.getSettingMessageClear() == 1) {
			chbClear.setChecked(true);
		} else {
			chbClear.setChecked(false);
		}
		
		// Auto-push and auto-download default to 1, so with nothing saved yet both boxes start
		// checked.
		if (preferencesManager.getInt("AUTOPUSH_FLAG_PREFERENCE",1) == 1){
			chbAutoPush.setChecked(true);
		} else {
			chbAutoPush.setChecked(false);
		}
		
		if (preferencesManager.getInt("AUTODOWNLOAD_FLAG_PREFERENCE",1) == 1){
			chbAutoDounload.setChecked(true);
		} else {
			chbAutoDounload.setChecked(false);
		}
		
		if (preferencesManager.getInt("PACKAGETYPE_PREFERENCE",2) == 5){
			chbNopicture.setChecked(true);
		} else {
			chbNopicture.setChecked(false);
		}
		
		// The base initialisation runs only after every box holds its stored state.
		super.initUIResource();
	}

	@Override
	public void initUIData() {
		super.initUIData();
	}

	/**
	 * Hides each row whose keyword is absent from ClientConfig.Setting_SystemItems, matched as a
	 * case-insensitive substring. Example: "Sound,AutoPush" keeps the sound row and llMsg and
	 * hides the vibrate and message-clear rows; it also keeps the flow group but hides
	 * auto-download and no-picture inside it.
	 */
	public void SetItems() {
		// Becomes true if any of the three message rows stays visible; otherwise their whole
		// container is hidden.
		boolean show = false;
		if (!ClientConfig.Setting_SystemItems.toLowerCase().contains("sound")) {
			findViewById(R.id.setting_item_sound).setVisibility(View.GONE);
		} else {
			show = true;
		}
		if (!ClientConfig.Setting_SystemItems.toLowerCase().contains("vibrate")) {
			findViewById(R.id.setting_item_vibrate).setVisibility(View.GONE);
		} else {
			show = true;
		}
		if (!ClientConfig.Setting_SystemItems.toLowerCase().contains("messageclear")) {
			findViewById(R.id.setting_item_messageclear).setVisibility(
					View.GONE);
		} else {
			show = true;
		}
		if (!show) {
			llMsg.setVisibility(View.GONE);
		}
		
		// When none of the three flow keywords is present, the whole group is hidden at once;
		// otherwise each missing row is hidden on its own.
		if (!ClientConfig.Setting_SystemItems.toLowerCase().contains("autopush") && !ClientConfig.Setting_SystemItems.toLowerCase().contains("autodownload") && !ClientConfig.Setting_SystemItems.toLowerCase().contains("nopicture")) {
			findViewById(R.id.setting_ll_flow).setVisibility(View.GONE);
		} else {
			if(!ClientConfig.Setting_SystemItems.toLowerCase().contains("autopush")){
				findViewById(R.id.setting_item_auto_push).setVisibility(View.GONE);
			}
			if(!ClientConfig.Setting_SystemItems.toLowerCase().contains("autodownload")){
				findViewById(R.id.setting_item_auto_download).setVisibility(View.GONE);
			}
			if(!ClientConfig.Setting_SystemItems.toLowerCase().contains("nopicture")){
				findViewById(R.id.setting_item_no_picture).setVisibility(View.GONE);
			}
		}
		
	}
}
