package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.evdazo.f3.ec602935.android.R;

/**
 * 开关按钮：点击在开、关之间切换。
 * <p>
 * A CompoundButton, so setChecked / toggle / setOnCheckedChangeListener work as usual and the
 * OnCheckedChangeListener receives this view. It shows 开 on green when checked and 关 on grey
 * when not.
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A layout may give its own look; otherwise 开 on green / 关 on grey.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.udview_switch_bg);
			setTextColor(Color.WHITE);
		}
		setGravity(Gravity.CENTER);
		setMinWidth(getResources().getDimensionPixelSize(R.dimen.udview_switch_min_width));
		setMinHeight(getResources().getDimensionPixelSize(R.dimen.udview_switch_min_height));
		// Clickable, so a tap reaches CompoundButton's click handling, which toggles the check and
		// calls setChecked.
		setClickable(true);
		setFocusable(true);
		updateText();
	}

	@Override
	public void setChecked(boolean checked) {
		// super first, so isChecked() already holds the new value when the text is set.
		super.setChecked(checked);
		// Also runs from CompoundButton's constructor, before init().
		updateText();
	}

	private void updateText() {
		setText(isChecked() ? R.string.udview_switch_on : R.string.udview_switch_off);
	}
}
