/*
 * A ListView subclass that adds only the three standard view constructors, each passing its
 * arguments straight to ListView.
 */
package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件：用于布局中的ListView。
 */
public class TTListView extends ListView {

	public TTListView(Context context) {
		super(context);
	}

	public TTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
