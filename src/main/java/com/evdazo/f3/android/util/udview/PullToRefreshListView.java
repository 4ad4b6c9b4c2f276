package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新列表。
 * <p>
 * Use it in a layout in place of a ListView and take the list with getRefreshableView(). The
 * refresh header is the list's first header row, so adapter positions of the list's own rows
 * start at 1 (position - 1 is the row's index in the data).
 */
public class PullToRefreshListView extends PullToRefreshBaseNew<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// With a fixed id, the list can save and restore its state, and lookups by
		// android.R.id.list find it.
		listView.setId(android.R.id.list);
		return listView;
	}

	/**
	 * Runs from the base constructor, so the header is added before any adapter is set, which
	 * older ListViews require.
	 */
	@Override
	protected void addRefreshHeader(ListView refreshableView, View header) {
		// Not selectable, and no divider under it while it is hidden.
		refreshableView.addHeaderView(header, null, false);
		refreshableView.setHeaderDividersEnabled(false);
	}
}
