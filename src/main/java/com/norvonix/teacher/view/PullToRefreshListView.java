/*
 * Thin wrapper that splits XListView's single listener into separate refresh and load-more
 * listeners, with completion calls that reset the header and footer.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh list of the class space. It is an XListView (one header row, "load more"
 * footer shown from the start) with separate refresh and load-more listeners. Its rows carry
 * their own positions, so the header offset does not matter to the caller.
 */
public class PullToRefreshListView extends XListView {
	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Shows the footer from the start.
		setPullLoadEnable(true);
		// Each event goes only to its own listener; a missing listener makes it a no-op.
		setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (mOnLoadMoreListener != null) {
					mOnLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	/**
	 * Must be called after each refresh, or the header stays open at the refresh height.
	 */
	public void onRefreshComplete() {
		stopRefresh();
	}

	/**
	 * @param hasMore false hides the "load more" footer
	 */
	public void onLoadMoreComplete(boolean hasMore) {
		// Resets the footer text and loading flag before hiding or showing it, so a footer shown
		// again can be tapped.
		stopLoadMore();
		setPullLoadEnable(hasMore);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
