/*
 * A ListView with a stretchable header for pull-to-refresh and a footer for loading more.
 * onTouchEvent turns finger movement at the top into header height and at the bottom into an
 * upward-pull distance. On release it may start a refresh or a load and notify the listener, if
 * one is set. The caller ends each operation with stopRefresh or stopLoadMore, which clear the
 * busy flags that block repeats. A Scroller animates the header back through computeScroll.
 */
package com.cytelio.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.cytelio.app.android.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class PullUpDownListView extends ListView {

	/**
	 * 回弹动画时长，毫秒
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * 手指移动距离与头部拉伸距离的比例
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * 上拉超过这个距离（px）松开即加载更多
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int HEADER_STATE_NORMAL = 0;
	private static final int HEADER_STATE_READY = 1;
	private static final int HEADER_STATE_REFRESHING = 2;

	private static final int FOOTER_STATE_NORMAL = 0;
	private static final int FOOTER_STATE_READY = 1;
	private static final int FOOTER_STATE_LOADING = 2;

	private IListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 means no gesture position is recorded; onTouchEvent reseeds it from the next event.
	 */
	private float mLastY = -1;
	/**
	 * Upward finger travel accumulated while the last row is visible; it is cleared on down and on
	 * release.
	 */
	private float mPullUpDistance = 0;

	// 头部
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The full header content height: pulling past it arms a refresh, and a refreshing header
	 * rests at it.
	 */
	private int mHeaderHeight;
	private int mHeaderState = HEADER_STATE_NORMAL;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private TextView mFooterNoMore;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public PullUpDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullUpDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullUpDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层LinearLayout的高度即可见高度，内容贴底显示
		mHeaderContainer = inflater.inflate(R.layout.listview_header, null);
		LinearLayout headerView = new LinearLayout(context);
		// Starts at height 0, which hides the header; setHeaderVisibleHeight later changes this
		// same height.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// 高度取自布局里的固定值，未测量前（startPullRefresh在布局前调用）也可用
		mHeaderHeight = headerContent.getLayoutParams().height;
		// 头部和底部不可选，点击不会回调onItemClick（其id为-1）
		addHeaderView(headerView, null, false);

		// 底部
		View footerView = inflater.inflate(R.layout.listview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterNoMore = (TextView) footerView.findViewById(R.id.xlistview_footer_no_more_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content stays hidden until setPullLoadEnable(true) or setNoMoreEnable(true)
		// is called.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);
	}

	public void setListViewListener(IListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 显示刷新中的头部并回调onRefresh
	 */
	public void startPullRefresh() {
		mPullRefreshing = true;
		setHeaderState(HEADER_STATE_REFRESHING);
		// Stops any running bounce so it cannot overwrite the height set next.
		mScroller.forceFinished(true);
		setHeaderVisibleHeight(mHeaderHeight);
		// Scrolls to the top so the opened header is on screen.
		setSelection(0);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(HEADER_STATE_NORMAL);
			// With mPullRefreshing now false, this animates the header back to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			if (mEnablePullLoad) {
				setFooterState(FOOTER_STATE_NORMAL);
			}
		}
	}

	/**
	 * 显示或隐藏“查看更多”，同时隐藏“没有更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterNoMore.setVisibility(View.GONE);
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Shows the spinner again if a load is still running.
			setFooterState(mPullLoading ? FOOTER_STATE_LOADING : FOOTER_STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏“没有更多”
	 */
	public void setNoMoreEnable(boolean enable) {
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.GONE);
			mFooterNoMore.setVisibility(View.VISIBLE);
		} else {
			mFooterNoMore.setVisibility(View.GONE);
			// Restores the footer to what the current load-enabled flag calls for.
			setPullLoadEnable(mEnablePullLoad);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// 刷新中、未设置数据时不加载更多
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || getAdapter() == null) {
			return;
		}
		// Blocks further loads until stopLoadMore is called.
		mPullLoading = true;
		setFooterState(FOOTER_STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		// Requests for the current state are ignored, so move events do not reset the text and
		// rotation each time.
		if (state == mHeaderState) {
			return;
		}
		if (state == HEADER_STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 箭头向下：下拉刷新；向上：松开刷新
			mHeaderArrow.setRotation(state == HEADER_STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == HEADER_STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Every footer state change hides the no-more text.
		mFooterNoMore.setVisibility(View.GONE);
		if (state == FOOTER_STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == FOOTER_STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Pushing up past a closed header clamps the height at 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * 松手后回弹：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// A refreshing header at or below full height is left where it is.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		// Animates from the current height to the target; for example, while refreshing, 150 goes
		// to 100, a change of -50 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each step applies the scroller's height and requests another frame until the animation
		// ends.
		if (mScroller.computeScrollOffset()) {
			setHeaderVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position when no down event was recorded, so the first move has a zero
		// delta.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Stretches the header only at the top, and only while it is open or the finger moves
			// down; pushing up on an open header shrinks it before the list scrolls.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉伸头部
				mScroller.forceFinished(true);
				// Finger travel is damped by 1.8, so a 90 px move grows the header by 50 px.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? HEADER_STATE_READY
							: HEADER_STATE_NORMAL);
				}
				// Keeps the list pinned to its first row while the header stretches.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad
					&& !mPullLoading) {
				// 在底部上拉
				mPullUpDistance -= deltaY;
				setFooterState(mPullUpDistance > PULL_LOAD_MORE_DELTA ? FOOTER_STATE_READY
						: FOOTER_STATE_NORMAL);
			}
			break;
		// Any other action, including up and cancel, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release beyond full height while not refreshing starts a refresh.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(HEADER_STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// startLoadMore repeats its own enable and busy checks.
			if (mPullUpDistance > PULL_LOAD_MORE_DELTA && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			} else if (mEnablePullLoad && !mPullLoading) {
				setFooterState(FOOTER_STATE_NORMAL);
			}
			mPullUpDistance = 0;
			break;
		}
		// Passes every event on so ordinary scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
