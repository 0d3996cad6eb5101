/*
 * Draws a line chart from string arrays: horizontal grid lines with Y labels on the left, X labels
 * below, and one dot per value joined by a polyline. init must supply sizes and tick counts and
 * setInfo the labels and values; until both are valid, onDraw returns early. onDraw also computes
 * the point positions it stores in mPointX and mPointY. onTouchEvent later reads those positions
 * to find the tapped point and report it to the registered listener.
 */
package com.cytelio.app.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 折线图：左边是Y轴刻度，下边是X轴刻度，每个X刻度上画一个点并连成折线
 */
public class ChartView extends View {

	private static final int AXIS_COLOR = 0xFFDBDBDB;
	private static final int TEXT_COLOR = 0xFF888888;
	private static final int LINE_COLOR = 0xFF00AAEE;

	private int mWidth;
	private int mHeight;
	private int mTextSize;
	/**
	 * Y轴刻度文字所占的宽度
	 */
	private int mYTextWidth;
	private int mYCount;
	private int mXCount;

	private String[] mXLabels;
	private String[] mYLabels;
	private String[] mValues;
	private String mTitle;

	private Paint mAxisPaint;
	private Paint mTextPaint;
	private Paint mLinePaint;
	private Path mPath = new Path();

	/**
	 * 每个点的坐标，setInfo后在onDraw里算出
	 */
	private float[] mPointX = new float[0];
	/**
	 * Kept in step with mPointX; both start empty, so a tap before the first complete draw reports
	 * nothing.
	 */
	private float[] mPointY = new float[0];
	private float mPointRadius;

	private IPointClickListener mPointClickListener;

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAxisPaint = new Paint();
		mAxisPaint.setAntiAlias(true);
		mAxisPaint.setColor(AXIS_COLOR);
		mAxisPaint.setStrokeWidth(1);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(TEXT_COLOR);

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(LINE_COLOR);

		// The dot radius is 4 dp in pixels, for example 8 px at density 2.
		mPointRadius = 4 * getResources().getDisplayMetrics().density;
	}

	/**
	 * 设置图表的尺寸，可重复调用
	 * 
	 * @param width 图表宽度px
	 * @param height 图表高度px
	 * @param txtSize 刻度文字大小px
	 * @param yTxtWidth Y轴刻度文字的宽度px
	 * @param yCount Y轴刻度个数
	 * @param xCount X轴刻度个数
	 */
	public void init(int width, int height, int txtSize, int yTxtWidth, int yCount, int xCount) {
		mWidth = width;
		mHeight = height;
		mTextSize = txtSize;
		mYTextWidth = yTxtWidth;
		mYCount = yCount;
		mXCount = xCount;
		mTextPaint.setTextSize(txtSize);
		// The line stroke scales with the label size, so 24 px text gives a 4 px line.
		mLinePaint.setStrokeWidth(txtSize / 6f);
	}

	/**
	 * @param xLabels X轴刻度文字
	 * @param yLabels Y轴刻度，从下到上递增的数字
	 * @param values 每个点的值，个数可少于X刻度
	 * @param title 标题，为空时不画
	 */
	public void setInfo(String[] xLabels, String[] yLabels, String[] values, String title) {
		mXLabels = xLabels;
		mYLabels = yLabels;
		mValues = values;
		mTitle = title;
	}

	public void setPointClickListener(IPointClickListener listener) {
		mPointClickListener = listener;
	}

	/**
	 * A label or value that fails to parse, including null, counts as 0 instead of aborting the
	 * draw.
	 */
	private static float parse(String s) {
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// init和setInfo之前不画
		if (mXLabels == null || mYLabels == null || mYLabels.length == 0 || mValues == null || mYCount < 2
				|| mXCount < 1) {
			return;
		}
		// 上留一行给标题，下留两行给X轴文字
		float top = mTextSize * 2;
		float bottom = mHeight - mTextSize * 2;
		float left = mYTextWidth;
		// Each X tick owns a slot xStep wide, and its point sits in the middle of that slot. For
		// example, width 600, left 100 and 5 ticks give xStep 100 and put the first point at x
		// 150.
		float xStep = (mWidth - left) / mXCount;
		// The early return guarantees mYCount is at least 2, so this never divides by zero.
		float yStep = (bottom - top) / (mYCount - 1);

		if (mTitle != null && mTitle.length() > 0) {
			canvas.drawText(mTitle, left, mTextSize, mTextPaint);
		}

		// Y轴刻度和横线，刻度文字右对齐
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < mYCount; i++) {
			float y = bottom - yStep * i;
			canvas.drawLine(left, y, mWidth, y, mAxisPaint);
			// Y labels are matched from the bottom line upward; lines beyond the label count are
			// drawn without text.
			if (i < mYLabels.length) {
				canvas.drawText(mYLabels[i], left - mTextSize / 2, y + mTextSize / 3, mTextPaint);
			}
		}
		canvas.drawLine(left, top, left, bottom, mAxisPaint);

		// X轴刻度，文字在点的正下方
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mXCount && i < mXLabels.length; i++) {
			if (mXLabels[i] != null) {
				canvas.drawText(mXLabels[i], left + xStep * i + xStep / 2, bottom + mTextSize * 3 / 2,
						mTextPaint);
			}
		}
		mTextPaint.setTextAlign(Paint.Align.LEFT);

		// 值按第一个到最后一个Y刻度线性映射
		float yMin = parse(mYLabels[0]);
		float yMax = parse(mYLabels[mYLabels.length - 1]);
		// Values past the last X tick are not plotted.
		int count = Math.min(mValues.length, mXCount);
		mPointX = new float[count];
		mPointY = new float[count];
		mPath.reset();
		for (int i = 0; i < count; i++) {
			mPointX[i] = left + xStep * i + xStep / 2;
			// Values map linearly between the first and last Y labels. With labels 0 to 100, a
			// value of 25 gives ratio 0.25, a quarter of the way up from the bottom; equal end
			// labels put every point at mid-height.
			float ratio = yMax == yMin ? 0.5f : (parse(mValues[i]) - yMin) / (yMax - yMin);
			mPointY[i] = bottom - ratio * (bottom - top);
			if (i == 0) {
				mPath.moveTo(mPointX[i], mPointY[i]);
			} else {
				mPath.lineTo(mPointX[i], mPointY[i]);
			}
		}
		mLinePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(mPath, mLinePaint);
		mLinePaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(mPointX[i], mPointY[i], mPointRadius, mLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mPointClickListener != null && mPointX.length > 0) {
			// 取横向最近的点，落在该点的一格之内才算点中
			float halfStep = (mWidth - mYTextWidth) / (float) mXCount / 2;
			for (int i = 0; i < mPointX.length; i++) {
				if (Math.abs(event.getX() - mPointX[i]) <= halfStep) {
					mPointClickListener.onPointClick(i, mPointX[i], event.getY(), mPointY[i]);
					break;
				}
			}
		}
		// Consuming every event, including ACTION_DOWN, is what lets the view receive the later
		// ACTION_UP.
		return true;
	}

	/**
	 * 点击折线上的点
	 */
	public interface IPointClickListener {
		/**
		 * @param index 点的序号
		 * @param x 点的x，相对本View
		 * @param y 手指的y，相对本View
		 * @param pY 点的y，相对本View
		 */
		public void onPointClick(int index, float x, float y, float pY);
	}
}
