package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片。
 * <p>
 * The image starts fitted and centred in the view. Two fingers zoom it (up to 4 times), one
 * finger drags it while it is zoomed, a double tap switches between fitted and 2 times. While the
 * zoomed image can still move sideways it keeps the drag from a surrounding ViewPager; at its
 * edge the pager may page on.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/**
	 * Maps drawable pixels into the content area, whose origin is the top-left inside the padding.
	 */
	private Matrix matrix;
	/** Zoom relative to the fitted image: 1 = fitted. */
	private float zoom = 1f;
	private float lastX;
	private float lastY;
	private int activePointers;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin lets float drift after pinching back to 1 still count as fitted.
				// For example, at zoom 2.5 the factor is 0.4; at zoom 1 it is 2.
				float target = zoom > 1.01f ? 1f : DOUBLE_TAP_ZOOM;
				zoomBy(target / zoom, e.getX(), e.getY());
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits the image and drops any zoom.
		fitImage();
	}

	/** Fits the whole image into the view, centred, and forgets any zoom. */
	private void fitImage() {
		// ImageView's constructor may set a drawable before this class is initialised.
		if (matrix == null) {
			return;
		}
		zoom = 1f;
		Drawable d = getDrawable();
		int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable or an unmeasured view, the matrix is the identity; onSizeChanged fits
		// again once the view has a size.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewW <= 0 || viewH <= 0) {
			matrix.reset();
			setImageMatrix(matrix);
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// For example, a 1000x500 image in a 400x400 area gets scale min(0.4, 0.8) = 0.4, so it is
		// drawn 400x200 and shifted down by 100.
		float scale = Math.min(viewW / dw, viewH / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewW - dw * scale) / 2f, (viewH - dh * scale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		// Zoom stays within 1 to 4, and the factor is recomputed so the matrix scales only by the
		// allowed part. For example, zoom 3 times factor 2 gives a new zoom of 4 and an applied
		// factor of about 1.33.
		float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		factor = newZoom / zoom;
		zoom = newZoom;
		// Touch points include the padding; the matrix space does not.
		matrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
		keepInView();
		setImageMatrix(matrix);
	}

	/** The bounds of the image inside the content area, as currently drawn. */
	private RectF imageRect() {
		Drawable d = getDrawable();
		// Callers must check for a drawable first; this method assumes one.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Centres an image smaller than the view and keeps a larger one from leaving gaps. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = imageRect();
		float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		// An axis narrower than the view is centred. On a wider axis, an edge that moved inside
		// the view is pulled back to the view's edge, so no gap shows.
		if (rect.width() <= viewW) {
			dx = (viewW - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewW) {
			dx = viewW - rect.right;
		}
		if (rect.height() <= viewH) {
			dy = (viewH - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewH) {
			dy = viewH - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || zoom <= 1.01f) {
			return false;
		}
		RectF rect = imageRect();
		float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		if (direction < 0) {
			// The half-pixel margin stops rounding at an edge from counting as room to scroll. A
			// ViewPager asks this before it takes a drag.
			return rect.left < -0.5f;
		}
		return rect.right > viewW + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, before the bookkeeping below.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			activePointers = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			activePointers = event.getPointerCount();
			// A second finger keeps the parent out for the whole pinch.
			disallowParentIntercept(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			activePointers = event.getPointerCount() - 1;
			// Continue the drag from the finger that stays.
			int up = event.getActionIndex();
			// Picks the index of a finger that remains: 1 if the first finger lifted, otherwise 0.
			int stay = up == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging needs exactly one finger, no pinch in progress, and a zoomed image.
			// Otherwise the last position is still tracked, so a later drag does not jump.
			if (activePointers == 1 && !scaleDetector.isInProgress() && zoom > 1.01f) {
				float x = event.getX();
				float y = event.getY();
				float dx = x - lastX;
				// At the edge the drag is left to a surrounding pager.
				disallowParentIntercept(canScrollHorizontally(dx > 0 ? -1 : 1) || Math.abs(dx) < 1f);
				matrix.postTranslate(dx, y - lastY);
				keepInView();
				setImageMatrix(matrix);
				lastX = x;
				lastY = y;
			} else {
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointers = 0;
			disallowParentIntercept(false);
			break;
		}
		// super keeps normal click handling. Returning true keeps the rest of the gesture coming
		// here.
		super.onTouchEvent(event);
		return true;
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
