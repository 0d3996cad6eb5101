/*
 * A two-state switch view that draws a track and a square or round thumb, whose left edge
 * mThumbLeft runs from 0 to width minus height. Touch events move the thumb only once a drag has
 * passed the touch slop. On release, a tap flips the state and a drag settles on whichever half
 * the thumb ended in. setState then snaps the thumb to an end, and SlideListener hears open or
 * close only when the committed state changed. onSizeChanged places the thumb from mIsOpen once
 * the width is known, and onDraw reads mThumbLeft for both the track color and the thumb
 * rectangle.
 */
package com.cytelio.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cytelio.app.android.R;

/**
 * 开关控件：点击或滑动切换，切换后回调SlideListener
 */
public class SlideSwitch extends View {

	/**
	 * Values read from the shape attribute; any value other than SHAPE_CIRCLE is drawn with square
	 * corners.
	 */
	public static final int SHAPE_RECT = 1;
	public static final int SHAPE_CIRCLE = 2;

	/**
	 * Opaque ARGB colors for the track while the thumb sits in the left half and for the thumb
	 * itself.
	 */
	private static final int COLOR_CLOSE = 0xFFCCCCCC;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private Paint mPaint;
	private RectF mRect = new RectF();
	private int mThemeColor;
	/**
	 * The committed state; during a drag mThumbLeft can sit anywhere between the two ends while
	 * this stays unchanged.
	 */
	private boolean mIsOpen;
	private int mShape;
	private SlideListener mListener;

	/**
	 * 滑块左边的位置，拖动时跟随手指
	 */
	private float mThumbLeft;
	/**
	 * Where the gesture began, so each move is measured from the down point rather than from the
	 * previous move event.
	 */
	private float mDownX;
	private float mDownThumbLeft;
	private boolean mDragging;
	/**
	 * Distance in pixels the finger may travel before a move counts as a drag; below it an up is
	 * treated as a tap.
	 */
	private int mTouchSlop;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Unset attributes fall back to the default theme color, closed, and SHAPE_RECT.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		mThemeColor = typeArray.getColor(R.styleable.slideswitch_themeColor, 0xFF00AAEE);
		mIsOpen = typeArray.getBoolean(R.styleable.slideswitch_isOpen, false);
		mShape = typeArray.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
		typeArray.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The open position depends on the width, so it can only be set once the size is known; a
		// 100x40 view puts an open thumb at 60.
		mThumbLeft = mIsOpen ? getMaxThumbLeft() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float max = getMaxThumbLeft();
		// 背景颜色跟随滑块位置：在右边为主题色，在左边为灰色
		mPaint.setColor(max > 0 && mThumbLeft > max / 2 ? mThemeColor : COLOR_CLOSE);
		mRect.set(0, 0, width, height);
		if (mShape == SHAPE_CIRCLE) {
			canvas.drawRoundRect(mRect, height / 2f, height / 2f, mPaint);
		} else {
			canvas.drawRect(mRect, mPaint);
		}

		// 滑块，宽为控件高度，四周留2px
		mPaint.setColor(COLOR_THUMB);
		// The thumb is a height-sized square inset by 2px; with height 40 and mThumbLeft 60 it
		// spans 62 to 98 horizontally and 2 to 38 vertically.
		mRect.set(mThumbLeft + 2, 2, mThumbLeft + height - 2, height - 2);
		if (mShape == SHAPE_CIRCLE) {
			canvas.drawOval(mRect, mPaint);
		} else {
			canvas.drawRect(mRect, mPaint);
		}
	}

	private float getMaxThumbLeft() {
		// Clamped at 0 so a view taller than wide has no travel; onDraw then always shows the
		// close color because max > 0 fails.
		return Math.max(0, getWidth() - getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownThumbLeft = mThumbLeft;
			mDragging = false;
			// Keeps parent views from taking over the gesture, so a horizontal drag inside a
			// scrolling container still reaches the move and up cases.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			// Once set, mDragging stays true for the rest of the gesture, even if the finger
			// returns within the slop.
			if (Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Clamped to the track: starting at 0 with dx 80 and a maximum of 60 gives 60, and
				// dx -20 gives 0.
				mThumbLeft = Math.max(0, Math.min(mDownThumbLeft + dx, getMaxThumbLeft()));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 点击时切换；拖动时按滑块停在哪一半决定开关
			boolean open = mDragging ? mThumbLeft > getMaxThumbLeft() / 2 : !mIsOpen;
			// Taken before setState overwrites mIsOpen; a drag that ends back on the starting half
			// changes nothing and calls no listener.
			boolean changed = open != mIsOpen;
			setState(open);
			if (changed && mListener != null) {
				if (open) {
					mListener.open();
				} else {
					mListener.close();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps the thumb back to the committed state without calling the
			// listener.
			setState(mIsOpen);
			break;
		}
		// Returning true for every action, including down, is what keeps later move and up events
		// coming to this view.
		return true;
	}

	/**
	 * 设置开关状态，不回调监听
	 */
	public void setState(boolean isOpen) {
		mIsOpen = isOpen;
		// Callers of setState get no listener call; only a finished touch gesture reports open or
		// close.
		mThumbLeft = isOpen ? getMaxThumbLeft() : 0;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
	}

	public interface SlideListener {
		public void open();

		public void close();
	}
}
