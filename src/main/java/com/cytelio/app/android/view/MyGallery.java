/*
 * A Gallery that advances one item at a time on a timer, using a self-repeating runnable posted to
 * the view's message queue. startTimerPeriod schedules the first step 4 seconds out, and
 * rebuildTimer cancels any pending step.
 */
package com.cytelio.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页广告图Gallery，可定时自动切换到下一张
 */
public class MyGallery extends Gallery {

	/**
	 * 自动切换的间隔，毫秒
	 */
	private static final int TIMER_PERIOD = 4000;

	private Runnable mNextRunnable = new Runnable() {
		@Override
		public void run() {
			// 选中下一张：每张图占满Gallery，旁边没有已布局的图，按右键不会移动；适配器数量近乎无限
			setSelection(getSelectedItemPosition() + 1);
			// Re-posts itself, so stepping continues until rebuildTimer removes it.
			postDelayed(this, TIMER_PERIOD);
		}
	};

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始定时自动切换，重复调用不会叠加
	 */
	public void startTimerPeriod() {
		removeCallbacks(mNextRunnable);
		postDelayed(mNextRunnable, TIMER_PERIOD);
	}

	/**
	 * 停止自动切换，之后需重新调用startTimerPeriod
	 */
	public void rebuildTimer() {
		removeCallbacks(mNextRunnable);
	}

}
