/*
 * Builds, in code, a vertical block of three centred horizontal rows holding two, three and two
 * ImageViews. Getters expose the rows and images so a caller can set pictures and click handlers.
 * Construction creates only empty views; resizeViews must be called afterwards to give every image
 * a square size and margins derived from the screen width.
 */
package com.evdazo.f3.android.module.shellh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 主页九宫格的一行：七个图标分三层，上层(head)两个、中层(middle)三个、下层(btm)两个，
 * 上下两层的图标落在中层图标之间。
 */
public class HomeItemView extends LinearLayout {

	private LinearLayout head;
	private LinearLayout middle;
	private LinearLayout btm;

	private ImageView image_one;
	private ImageView image_two;
	private ImageView image_three;
	private ImageView image_four;
	private ImageView image_five;
	private ImageView image_six;
	private ImageView image_seven;

	public HomeItemView(Context context) {
		super(context);
		init(context);
	}

	public HomeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Rows are added in call order, so head is on top and btm is at the bottom.
		head = addLine(context);
		middle = addLine(context);
		btm = addLine(context);

		// Images fill the rows in call order: one and two in head, three to five in middle, six
		// and seven in btm.
		image_one = addImage(context, head);
		image_two = addImage(context, head);
		image_three = addImage(context, middle);
		image_four = addImage(context, middle);
		image_five = addImage(context, middle);
		image_six = addImage(context, btm);
		image_seven = addImage(context, btm);
	}

	private LinearLayout addLine(Context context) {
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(HORIZONTAL);
		// Because all images get the same width, centring places each two-image row in the gaps of
		// the three-image row.
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(line, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return line;
	}

	private ImageView addImage(Context context, LinearLayout line) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// resizeViews later casts these LinearLayout.LayoutParams and edits them in place.
		line.addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return image;
	}

	/**
	 * 按屏幕宽度设置图标大小：图标边长为宽度的1/4，图标间距为宽度的1/16
	 */
	public void resizeViews(Context context, int screenWidth) {
		// A zero or negative width falls back to the display width.
		if (screenWidth <= 0) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		// Example: width 480 gives size 120 and gap 30, so margins are 15 left and right and 7 top
		// and bottom. The middle row then spans 3 × (120 + 30) = 450 px, which fits in 480.
		int size = screenWidth / 4;
		int gap = screenWidth / 16;
		ImageView[] images = { image_one, image_two, image_three, image_four, image_five, image_six, image_seven };
		for (ImageView image : images) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(gap / 2, gap / 4, gap / 2, gap / 4);
			// Setting the params again makes the view lay itself out with the new size.
			image.setLayoutParams(params);
		}
	}

	public LinearLayout getHead() {
		return head;
	}

	public LinearLayout getMiddle() {
		return middle;
	}

	public LinearLayout getBtm() {
		return btm;
	}

	public ImageView getImage_one() {
		return image_one;
	}

	public ImageView getImage_two() {
		return image_two;
	}

	public ImageView getImage_three() {
		return image_three;
	}

	public ImageView getImage_four() {
		return image_four;
	}

	public ImageView getImage_five() {
		return image_five;
	}

	public ImageView getImage_six() {
		return image_six;
	}

	public ImageView getImage_seven() {
		return image_seven;
	}
}
