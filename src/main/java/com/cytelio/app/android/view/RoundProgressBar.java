/*
 * Draws a ring with either an animated progress arc and percentage, or a fixed centre text.
 * setTargetProgress restarts the animation from 0. While showing progress, each onDraw advances
 * the current value by one and schedules the next frame 20 ms later until it reaches the target.
 * setTargetTxt switches to text mode, where only the ring and the text are drawn. Colors, ring
 * width, text size, maximum and style come from XML attributes, with fallbacks.
 */
package com.cytelio.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cytelio.app.android.R;

/**
 * 圆环进度条，中间显示百分比或一段文字
 */
public class RoundProgressBar extends View {

	/**
	 * Delay between animation frames, in milliseconds.
	 */
	private static final int INVALIDATE_DURATION = 20;

	/**
	 * Values for the style attribute: STROKE draws the arc along the ring, and FILL draws a filled
	 * wedge.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint mPaint;
	private RectF mOval = new RectF();
	/**
	 * 圆环的颜色
	 */
	private int mRoundColor;
	/**
	 * 进度的颜色
	 */
	private int mRoundProgressColor;
	/**
	 * 圆环的宽度
	 */
	private float mRoundWidth;
	/**
	 * 中间文字的颜色
	 */
	private int mTextColor;
	/**
	 * 中间文字的大小
	 */
	private float mTextSize;
	/**
	 * 最大进度
	 */
	private int mMax;
	/**
	 * 是否显示中间的百分比
	 */
	private boolean mTextIsDisplayable;
	/**
	 * 进度的风格，实心或者空心
	 */
	private int mStyle;

	/**
	 * The value shown now; it climbs by one per frame toward mTargetProgress.
	 */
	private int mCurrentProgress;
	private int mTargetProgress;
	/**
	 * 不为空时中间显示这段文字，不画进度
	 */
	private String mTargetTxt;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = typeArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDBDBDB);
		mRoundProgressColor = typeArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00AAEE);
		// Missing dimensions fall back to raw pixel values: 5 for the ring and 15 for the text.
		mRoundWidth = typeArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		mTextColor = typeArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00AAEE);
		mTextSize = typeArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		mMax = typeArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = typeArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = typeArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		typeArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		// The radius comes from the width alone and keeps the stroke inside: width 100 and ring
		// width 10 give radius 45, with the outer edge at 50.
		float radius = centre - mRoundWidth / 2;

		// 圆环
		mPaint.setColor(mRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		canvas.drawCircle(centre, getHeight() / 2f, radius, mPaint);

		// 中间文字
		String text = mTargetTxt;
		if (text == null && mTextIsDisplayable) {
			// An integer percent, truncated, so 33 of a max of 200 shows 16%.
			text = mCurrentProgress * 100 / mMax + "%";
		}
		if (text != null) {
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			float textWidth = mPaint.measureText(text);
			// Centres the text horizontally by its measured width and vertically by shifting the
			// baseline by the midpoint of ascent and descent.
			canvas.drawText(text, centre - textWidth / 2,
					getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}

		// Text mode skips the arc and the animation step.
		if (mTargetTxt != null) {
			return;
		}
		// 进度，从顶部顺时针
		mPaint.setColor(mRoundProgressColor);
		mPaint.setStrokeWidth(mRoundWidth);
		mOval.set(centre - radius, getHeight() / 2f - radius, centre + radius, getHeight() / 2f + radius);
		// The sweep is proportional, so 25 of 100 gives 90 degrees, starting at -90, the top.
		float sweep = 360f * mCurrentProgress / mMax;
		if (mStyle == FILL) {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}

		// Each frame adds one, so a target of 50 takes about one second.
		if (mCurrentProgress < mTargetProgress) {
			mCurrentProgress++;
			postInvalidateDelayed(INVALIDATE_DURATION);
		}
	}

	/**
	 * 从0开始动画到指定进度，并清掉中间文字
	 */
	public void setTargetProgress(int progress) {
		mTargetTxt = null;
		mCurrentProgress = 0;
		// Clamped to the range 0 to mMax; for example, 150 with max 100 becomes 100.
		mTargetProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	/**
	 * 中间显示文字，不显示进度
	 */
	public void setTargetTxt(String txt) {
		// With text set, onDraw returns before the increment, so any running animation stops.
		mTargetTxt = txt;
		mCurrentProgress = 0;
		mTargetProgress = 0;
		invalidate();
	}

}
