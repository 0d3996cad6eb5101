/*
 * Draws an animated progress ring: a filled outer circle, a smaller filled inner circle, a stroked
 * arc that starts at the top, and a dot at the arc's end. Colors and radius come from XML
 * attributes or setters, and init copies them into the paints. onMeasure fixes a square size, the
 * center and the arc bounds, which onDraw then uses. After setTargetPercent, each onDraw grows the
 * arc by one percent and reschedules itself until the target is reached.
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
import com.cytelio.app.android.utils.DisplayUtil;

public class PercentageRing extends View {

	/**
	 * Delay in milliseconds between animation frames, so a full 100 percent sweep takes about 100
	 * frames of 20 ms each.
	 */
	private static final int INVALIDATE_DURATION = 20;

	/**
	 * 扇形RectF
	 */
	private RectF mArcRectF;
	/**
	 * 扇形Paint
	 */
	private Paint mArcPaint;
	/**
	 * 起始角度位置
	 */
	private float mStartSweepValue;
	/**
	 * 当前完成的角度
	 */
	private float mCurrentAngle;
	/**
	 * 当前的比例
	 */
	private float mCurrentPercent;
	/**
	 * 设置大圆背景
	 */
	private int mBigCircleBackground;
	/**
	 * 设置小圆背景
	 */
	private int mSmallCircleBackground;
	/**
	 * 小圆点画笔
	 */
	private Paint mPointPaint;
	/**
	 * 设置字体的颜色
	 */
	private int mTextColor;
	/**
	 * 设置字体的大小
	 */
	private int mTextSize;

	private Paint mBigCirclePaint;
	private Paint mSmallCirclePaint;
	
	/**
	 * Percent the animation runs toward; mCurrentPercent counts up to it by one each frame.
	 */
	private float mTargetPercent;

	private int mRingColor;

	private int mCircleX;

	private float mRadius;
	private int mPointRadius;

	private int mCircleY;
	private float mThumbPosY;
	private float mThumbPosX;

	public PercentageRing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PercentageRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init, which copies these colors and the radius into the
		// paints; the defaults apply when an attribute is missing.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.PercentageRing);
		mBigCircleBackground = typeArray.getColor(R.styleable.PercentageRing_circleBackgroundBig, 0xFFAFB4DB);
		mSmallCircleBackground = typeArray.getColor(R.styleable.PercentageRing_circleBackgroundSmall, 0xFFAFB4DB);
		mRingColor = typeArray.getColor(R.styleable.PercentageRing_ringColor, 0xFF6950A1);
		mRadius = typeArray.getFloat(R.styleable.PercentageRing_radius, 60);
		typeArray.recycle();
		init(context);
	}

	public PercentageRing(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		// -90 degrees puts the arc's start at the top, because Canvas angles start at three
		// o'clock and grow clockwise.
		mStartSweepValue = -90;
		mCurrentAngle = 0;
		mCurrentPercent = 0;

		// 大圆画笔
		mBigCirclePaint = new Paint();
		mBigCirclePaint.setAntiAlias(true);
		mBigCirclePaint.setColor(mBigCircleBackground);
		mBigCirclePaint.setStyle(Paint.Style.FILL);

		// 小圆画笔
		mSmallCirclePaint = new Paint();
		mSmallCirclePaint.setAntiAlias(true);
		mSmallCirclePaint.setColor(mSmallCircleBackground);
		mSmallCirclePaint.setStyle(Paint.Style.FILL);

		// 扇形的画笔
		mArcPaint = new Paint();
		mArcPaint.setAntiAlias(true);
		mArcPaint.setColor(mRingColor);
		mArcPaint.setStyle(Paint.Style.STROKE);
		// Stroke width scales with the radius; for example, a radius of 60 gives 4.5 px.
		mArcPaint.setStrokeWidth(0.075F * mRadius);

		// 小圆点画笔
		mPointPaint = new Paint();
		mPointPaint.setAntiAlias(true);
		mPointPaint.setColor(mRingColor);
		mPointPaint.setStyle(Paint.Style.FILL);

		mPointRadius = DisplayUtil.dip2px(getContext(), 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions come from the width spec, so the view is always square.
		setMeasuredDimension(measure(widthMeasureSpec), measure(widthMeasureSpec));

		this.mCircleX = getMeasuredWidth() / 2;
		this.mCircleY = getMeasuredHeight() / 2;

		// When the radius does not fit, it shrinks to 90 percent of half the width and the stroke
		// becomes 10 percent of that; for example, a width of 200 gives center 100, radius 90 and
		// stroke 9.
		if(mRadius> mCircleX) {
			mRadius = mCircleX;
			mRadius = (int) (mCircleX - mRadius * 0.1);
			mArcPaint.setStrokeWidth((float) (mRadius * 0.1));
		}
		mArcRectF = new RectF(mCircleX - mRadius, mCircleY - mRadius, mCircleX + mRadius, mCircleY + mRadius);
	}

	private int measure(int measureSpec) {
		int result;
		// 获得规格大小和模式
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// 如果是Exactly 就是一精确值,那么就使用测量值
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Wrap_Content 如果是AT_MOST 模式，就要取在SpecSize 与 mRadius
			// 中较小的一个，加上沿边宽度和抗锯齿宽度以使扇形可以完整显示
			result = (int) (2 * (mRadius) * 1.075);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制大圆
		canvas.drawCircle(mCircleX, mCircleY, mRadius, mBigCirclePaint);

		// 绘制小圆
		int smallCircleRadius = (int) (mRadius * 0.85);
		canvas.drawCircle(mCircleX, mCircleY, smallCircleRadius, mSmallCirclePaint);

		// 绘制扇形
		canvas.drawArc(mArcRectF, mStartSweepValue, mCurrentAngle, false, mArcPaint);

		// 绘制小圆点
		mThumbPosX = mCircleX + mRadius * (float) Math.sin(mCurrentAngle * Math.PI / 180);
		mThumbPosY = mCircleX - mRadius * (float) Math.cos(mCurrentAngle * Math.PI / 180);

		canvas.drawCircle(mThumbPosX, mThumbPosY, mPointRadius, mPointPaint);

		// Each frame adds one percent and 3.6 degrees (360 / 100), so a target of 50 ends at 180
		// degrees after 50 redraws.
		if (mCurrentPercent < mTargetPercent) {
			mCurrentPercent++;
			mCurrentAngle = (float) (mCurrentAngle + 3.6);
			postInvalidateDelayed(INVALIDATE_DURATION);
		}
	}

	/**
	 * Restarts the animation from zero, and the arc grows on the following draws.
	 */
	public void setTargetPercent(int percent) {
		mCurrentPercent = 0;
		mCurrentAngle = 0;
		mStartSweepValue = -90;
		this.mTargetPercent = percent;
	}

	/**
	 * The stored radius is 20 less than the argument, and it takes effect when onMeasure next
	 * builds the arc bounds.
	 */
	public void setRadius(int radius) {
		this.mRadius = radius - 20;
	}

	public void setBigCircleBackground(int backgroundColor) {
		mBigCircleBackground = backgroundColor;
		mBigCirclePaint.setColor(mBigCircleBackground);
	}

	public void setSmallCircleBackground(int backgroundColor) {
		mSmallCircleBackground = backgroundColor;
		mSmallCirclePaint.setColor(mSmallCircleBackground);
	}

	/**
	 * The arc and the dot share one color, so both paints are updated.
	 */
	public void setRingColor(int color) {
		this.mRingColor = color;
		mArcPaint.setColor(mRingColor);
		mPointPaint.setColor(mRingColor);
	}

}
