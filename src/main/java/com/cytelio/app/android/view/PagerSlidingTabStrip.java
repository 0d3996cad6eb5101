/*
 * A horizontally scrolling tab bar kept in sync with a ViewPager. setViewPager builds one
 * clickable TextView per adapter page and installs an internal page listener. That listener
 * records the scroll position and selection, scrolls the strip so the active tab stays in view,
 * restyles the tabs, and forwards each event to an optional delegate. onDraw paints an indicator
 * that slides between tabs by the recorded offset, plus an underline and dividers. Each style
 * setter either restyles the tab views or only triggers a redraw.
 */
package com.cytelio.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytelio.app.android.R;

/**
 * ViewPager上方的标签栏，标题取自adapter的getPageTitle
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	/**
	 * setViewPager replaces the pager's listener, so callers register here to receive each page
	 * event after the strip has updated itself.
	 */
	private ViewPager.OnPageChangeListener mDelegatePageListener;

	private int mTabCount;
	/**
	 * Together with mCurrentPositionOffset, this records the page being scrolled from and the
	 * fraction moved toward the next page; both drive the indicator.
	 */
	private int mCurrentPosition = 0;
	private float mCurrentPositionOffset = 0f;
	/**
	 * The selected page, which decides the highlighted text color; during a swipe it can differ
	 * from mCurrentPosition.
	 */
	private int mSelectedPosition = 0;

	private Paint mRectPaint;
	private Paint mDividerPaint;

	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;
	private int mScrollOffset;
	private int mTabBackgroundResId = 0;
	private boolean mShouldExpand = false;
	private boolean mTextAllCaps = true;

	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;

	/**
	 * The last scroll position applied, used to skip scrollTo calls that would not move anything.
	 */
	private int mLastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the tab container to at least the strip's width, which gives weighted tabs
		// room to share.
		setFillViewport(true);
		// View groups skip onDraw by default; this is needed for the indicator, underline and
		// dividers to appear.
		setWillNotDraw(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		mIndicatorHeight = dip(8);
		mUnderlineHeight = dip(2);
		mDividerPadding = dip(12);
		mTabPadding = dip(24);
		mScrollOffset = dip(52);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources()
				.getDisplayMetrics());

		// Attributes absent from the XML keep the defaults just computed; text size and text
		// colors are not read here.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
		mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight,
				mIndicatorHeight);
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight,
				mUnderlineHeight);
		mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding,
				mDividerPadding);
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight,
				mTabPadding);
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
		mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground,
				mTabBackgroundResId);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
		mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
		a.recycle();

		mRectPaint = new Paint();
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);

		mDividerPaint = new Paint();
		mDividerPaint.setAntiAlias(true);
		mDividerPaint.setStrokeWidth(dip(1));
	}

	/**
	 * Converts dp to pixels with truncation, so 8 dp at density 1.5 gives 12.
	 */
	private int dip(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	/**
	 * 绑定ViewPager，按adapter的页数生成标签。ViewPager须已设置adapter
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new PageListener());

		mTabsContainer.removeAllViews();
		// The adapter must already be set; calling this again discards the old tabs and rebuilds
		// them.
		mTabCount = pager.getAdapter().getCount();
		for (int i = 0; i < mTabCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Starting both positions on the pager's current item keeps the indicator and the
		// highlighted text on the same tab.
		mCurrentPosition = mSelectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the page triggers PageListener, which updates the selection and the
				// styles.
				mPager.setCurrentItem(position);
			}
		});
		// Each tab is inserted at its page index, so child i belongs to page i, which the drawing
		// and scrolling code relies on.
		mTabsContainer.addView(tab, position);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabCount; i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// Expanded tabs get zero width with equal weight, so they share the width evenly;
			// otherwise each tab is as wide as its text plus padding.
			tab.setLayoutParams(mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(mTabBackgroundResId);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setAllCaps(mTextAllCaps);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (mTabCount == 0) {
			return;
		}
		// Scrolls so that the tab's left edge, shifted by the swipe offset, sits mScrollOffset in
		// from the strip's left. For example, a tab at x 400 with offset 0 and mScrollOffset 78
		// scrolls to 322, while the first tab at rest scrolls to its own left edge.
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Edit mode and an empty strip draw nothing beyond the default, and skip the child lookups
		// below.
		if (isInEditMode() || mTabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 指示条，滑动时在当前标签和下一个标签之间插值
		mRectPaint.setColor(mIndicatorColor);
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Blends the indicator edges toward the next tab: offset 0.25, current left 0 and next
			// left 200 give lineLeft 50.
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

		// 底线
		mRectPaint.setColor(mUnderlineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// 分隔线
		mDividerPaint.setColor(mDividerColor);
		// Draws one divider at the right edge of each tab except the last.
		for (int i = 0; i < mTabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			if (mTabCount > 0) {
				// Converts the page fraction into pixels of the current tab's width; for example,
				// 0.5 of a 160 px tab is 80.
				scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the swipe settles, the strip snaps to the final page's tab with no offset.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		// Drawing-only properties just invalidate, while the setters that affect tab views call
		// updateTabStyles instead.
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		mDividerColor = dividerColor;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * 选中标签的文字颜色
	 */
	public void setSelectedTextColor(int textColor) {
		mSelectedTextColor = textColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		mTabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		mTabPadding = paddingPx;
		updateTabStyles();
	}

}
