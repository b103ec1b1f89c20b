/*
 * ListView with a pull-down header and a tappable "load more" footer, both reporting to one
 * IXListViewListener. onTouchEvent resizes the header by the drag distance while the list is at
 * the top and starts a refresh when it is released past mRefreshHeight. Refresh and loading flags
 * block repeated triggers until stopRefresh or stopLoadMore runs.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvonix.teacher.R;

/**
 * ListView with a pull-down refresh header and a "load more" footer.
 * The header is the only header view, so list positions run one ahead of adapter positions.
 * Header and footer are not selectable, so taps on them never reach the item listeners.
 */
public class XListView extends ListView {
	/** The header grows by the finger distance divided by this. */
	private final static float OFFSET_RATIO = 1.8f;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/** Header height that a release must pass to refresh; also the height kept while refreshing. */
	private int mRefreshHeight;
	/** Kept as a float so slow moves of less than OFFSET_RATIO pixels still add up. */
	private float mHeaderHeight = 0;
	/**
	 * -1 means no gesture start has been recorded yet.
	 */
	private float mLastY = -1;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private IXListViewListener mListener;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp, converted to pixels.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.pub_xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Added with isSelectable false.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.pub_xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// Only the footer's content area takes taps; hiding it also hides the tap target.
		mFooterContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added with isSelectable false.
		addFooterView(footer, null, false);
	}

	/**
	 * Shows or hides the "load more" footer. It starts hidden.
	 */
	public void setPullLoadEnable(boolean enable) {
		// Only the inner content is hidden, so the footer stays attached and the adapter's
		// position count does not change.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Closes the header after a refresh.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText("下拉刷新");
		// Collapses the header completely.
		setHeaderHeight(0);
	}

	/**
	 * Resets the footer after a load, so it can be tapped again.
	 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
	}

	private void startLoadMore() {
		// Repeated taps are ignored until stopLoadMore clears the flag.
		if (mLoading) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(float height) {
		// Never negative, so pushing up past a closed header leaves it at 0.
		mHeaderHeight = height < 0 ? 0 : height;
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// The float is truncated to whole pixels only for the layout; mHeaderHeight keeps the
		// fraction.
		lp.height = (int) mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down event can go to a clickable row child, so the start is taken from the first
		// move that reaches the list.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A 90px finger move grows the header by 90 / 1.8 = 50px. With a 120px threshold (60dp
			// at density 2), more than 216px of pull is needed before release starts a refresh.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only while the first row is the header, and only when pulling down or when the
			// header is already open, so an upward move can shrink it.
			if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				setHeaderHeight(mHeaderHeight + deltaY / OFFSET_RATIO);
				if (!mRefreshing) {
					mHeaderHint.setText(mHeaderHeight > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				}
				// Keeps the list pinned to the top while the header height changes.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A header pulled past the threshold starts a refresh. The header then
			// stays open at the threshold height until stopRefresh, otherwise it closes.
			mLastY = -1;
			if (!mRefreshing && mHeaderHeight > mRefreshHeight) {
				mRefreshing = true;
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText("正在加载...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// Also runs when no refresh starts, closing a header released short of the threshold.
			setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
			break;
		default:
			break;
		}
		// The list still handles the event, so normal scrolling and flinging continue.
		return super.onTouchEvent(ev);
	}

	/**
	 * Receives pull-down refreshes and footer taps.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
