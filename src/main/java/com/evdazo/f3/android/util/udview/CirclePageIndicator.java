/*
 * Draws a row of dots centred in the view, with the dot for the current page in the selected
 * colour. Binding a ViewPager makes this view its page-change listener, so onPageSelected stores
 * each position and redraws. onMeasure sizes the view to the row plus padding, and onDraw folds
 * the stored position onto the dot count.
 */
package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.evdazo.f3.ec602935.android.R;

/**
 * 翻页圆点：ViewPager下方的一排圆点，当前页的圆点高亮。
 * <p>
 * setViewPager makes it follow the pager's page changes (it becomes the pager's
 * OnPageChangeListener). setItemCount gives the number of dots, which may be smaller than the
 * adapter's page count: a looping adapter that reports Integer.MAX_VALUE pages shows page
 * position % itemCount. setCurrentItem moves the pager to that page at once.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float gap;

	private ViewPager viewPager;
	private int itemCount = 0;
	private int currentPage = 0;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paintNormal.setStyle(Paint.Style.FILL);
		paintNormal.setColor(getResources().getColor(R.color.udview_indicator_normal));
		paintSelected.setStyle(Paint.Style.FILL);
		paintSelected.setColor(getResources().getColor(R.color.udview_indicator_selected));
		radius = getResources().getDimension(R.dimen.udview_indicator_radius);
		gap = getResources().getDimension(R.dimen.udview_indicator_gap);
	}

	/** 绑定ViewPager */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		// Takes the pager's page at binding time, since onPageSelected only reports later changes.
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	/** 设置圆点个数（真实的页数） */
	public void setItemCount(int count) {
		// Negative counts become 0, which draws nothing; layout is requested because the measured
		// width depends on the count.
		itemCount = Math.max(0, count);
		requestLayout();
		invalidate();
	}

	/** 翻到指定页 */
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item, false);
			currentPage = viewPager.getCurrentItem();
		} else {
			currentPage = item;
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dots = Math.max(itemCount, 0);
		// Width is the dots' diameters plus one gap between each pair: radius 4, gap 6 and 3 dots
		// give 24 + 12 = 36, plus horizontal padding.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dots * 2 * radius
				+ Math.max(0, dots - 1) * gap);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemCount <= 0) {
			return;
		}
		// Maps a pager position onto a dot: page 7 with 3 dots lights dot 1; Java's % keeps the
		// sign, so -1 gives -1, which is lifted to 2 below.
		int selected = currentPage % itemCount;
		if (selected < 0) {
			selected += itemCount;
		}
		float rowWidth = itemCount * 2 * radius + (itemCount - 1) * gap;
		float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Centre of the first dot, with the row centred in the content area: content width 100 and
		// row width 36 put it at paddingLeft + 32 + 4.
		float x = getPaddingLeft() + (contentW - rowWidth) / 2f + radius;
		float y = getPaddingTop() + contentH / 2f;
		for (int i = 0; i < itemCount; i++) {
			canvas.drawCircle(x, y, radius, i == selected ? paintSelected : paintNormal);
			x += 2 * radius + gap;
		}
	}
}
