package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.f3.ec602935.android.R;

/**
 * 下拉刷新控件的基类。
 * <p>
 * A vertical container holding one list (the "refreshable view", see {@link #getRefreshableView()})
 * whose first row is a refresh header. While the list is at its top, pulling down reveals the
 * header; releasing it once it is fully shown starts a refresh and calls the
 * {@link OnRefreshListener}. The owner ends the refresh with {@link #onRefreshComplete()}.
 * {@link #setRefreshing()} only shows the refreshing header; it does not call the listener.
 */
public abstract class PullToRefreshBaseNew<T extends AbsListView> extends LinearLayout {

	/** 下拉刷新的回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * IDLE means the header is hidden. PULL_TO_REFRESH means it is dragged short of headerHeight.
	 * RELEASE_TO_REFRESH means it is fully shown. REFRESHING lasts until onRefreshComplete().
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private View headerView;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerUpdated;
	private int headerHeight;
	private int touchSlop;

	private int state = STATE_IDLE;
	private boolean pullToRefreshEnabled = true;
	private boolean isBeingDragged = false;
	private float initialMotionY;

	private OnRefreshListener onRefreshListener;

	public PullToRefreshBaseNew(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBaseNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Moves up to the slop stay with the list, so taps and small scrolls are not taken as
		// pulls.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = getResources().getDimensionPixelSize(R.dimen.udview_refresh_header_height);

		// Inflated without a parent, so list layout params are set by hand below.
		headerView = LayoutInflater.from(context).inflate(R.layout.udview_pull_to_refresh_header, null, false);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.udview_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.udview_refresh_text);
		headerUpdated = (TextView) headerView.findViewById(R.id.udview_refresh_updated);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Hidden until pulled: the header row keeps position 0 of the list with a height of 0.
		setHeaderHeight(0);

		// Called from this constructor, before a subclass's own field initialisers have run.
		refreshableView = createRefreshableView(context, attrs);
		addRefreshHeader(refreshableView, headerView);
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Creates the list this view wraps. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the refresh header in front of the list's rows. */
	protected abstract void addRefreshHeader(T refreshableView, View header);

	/** 获得被包装的列表 */
	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	/**
	 * Allows or forbids pulling. A refresh already running keeps its header until
	 * onRefreshComplete().
	 */
	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
		// Only a pull in progress is cancelled. IDLE has nothing to hide, and a running refresh
		// keeps its header.
		if (!enabled && state != STATE_REFRESHING && state != STATE_IDLE) {
			isBeingDragged = false;
			resetHeader();
		}
	}

	/** Shows the refreshing header at the top of the list; the listener is not called. */
	public void setRefreshing() {
		isBeingDragged = false;
		showRefreshing();
		// Jumps the list to its first row so the refreshing header is on screen.
		refreshableView.setSelection(0);
	}

	/** 刷新结束：收起刷新头 */
	public void onRefreshComplete() {
		isBeingDragged = false;
		resetHeader();
	}

	/** Shows "最后更新: label" under the header text; an empty label hides that line. */
	public void setLastUpdatedLabel(CharSequence label) {
		if (label == null || label.length() == 0) {
			headerUpdated.setVisibility(View.GONE);
		} else {
			headerUpdated.setText(getResources().getString(R.string.udview_last_updated, label));
			headerUpdated.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing or disabled, every touch goes to the list untouched.
		if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialMotionY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop, with the list at its top, starts a pull.
			// Resetting initialMotionY makes the header grow from 0 instead of jumping by the
			// slop.
			if (!isBeingDragged && event.getY() - initialMotionY > touchSlop && isReadyForPull()) {
				// From here on the gesture belongs to this view; the list gets a cancel.
				initialMotionY = event.getY();
				isBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Once true, the rest of the gesture comes to onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the list did not take the touch (e.g. it is empty).
			if (isReadyForPull()) {
				initialMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged && event.getY() - initialMotionY > touchSlop && isReadyForPull()) {
				initialMotionY = event.getY();
				isBeingDragged = true;
			}
			if (isBeingDragged) {
				// Pulling back above the start gives 0, never a negative height. For example, the
				// finger 300 px down gives 150 px; with a headerHeight of 120, that already means
				// release-to-refresh.
				int pulled = (int) (Math.max(0f, event.getY() - initialMotionY) / FRICTION);
				setHeaderHeight(pulled);
				setState(pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
				return true;
			}
			// MOVEs before the drag starts are still consumed, so this view keeps receiving the
			// gesture it took on DOWN.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// A CANCEL never starts a refresh, even when the header is fully pulled.
				if (state == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
					// The header is set up before the listener runs, so a listener that calls
					// onRefreshComplete() at once leaves it hidden.
					showRefreshing();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
			}
			return true;
		}
		return false;
	}

	/** True when the list shows its first row from the top, so a pull can begin. */
	private boolean isReadyForPull() {
		if (refreshableView.getFirstVisiblePosition() != 0) {
			return false;
		}
		// An empty list counts as being at its top.
		if (refreshableView.getChildCount() == 0) {
			return true;
		}
		// The first row must not be scrolled up under the list's top padding.
		return refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	private void showRefreshing() {
		setHeaderHeight(headerHeight);
		setState(STATE_REFRESHING);
	}

	private void resetHeader() {
		setHeaderHeight(0);
		setState(STATE_IDLE);
	}

	/**
	 * Shows the bottom `height` pixels of the header. A list measures a header row by its content,
	 * so the row is shortened with a negative top padding rather than with its layout height.
	 */
	private void setHeaderHeight(int height) {
		// For example, with headerHeight 120, a height of 50 gives a top padding of -70 and a
		// height of 0 gives -120, which hides the header. A height above 120 gives positive
		// padding, so the header shows extra space above.
		int top = height - headerHeight;
		if (headerView.getPaddingTop() != top) {
			headerView.setPadding(0, top, 0, 0);
		}
	}

	private void setState(int newState) {
		// MOVEs repeat the same state; skipping them avoids resetting the texts on every event.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (newState) {
		case STATE_RELEASE_TO_REFRESH:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.udview_release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.udview_refreshing);
			break;
		// Covers both IDLE and PULL_TO_REFRESH.
		default:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.udview_pull_to_refresh);
			break;
		}
	}
}
