/*
 * Follows one touch gesture at a time: ACTION_DOWN records the start y only when the first row is
 * visible and no refresh runs, ACTION_MOVE switches the header text once the finger is more than
 * pullDistance below that start, and ACTION_UP starts a refresh if the distance still exceeds it.
 * refreshing stays true until the owner calls onRefreshComplete, and while it holds, no new pull
 * is tracked.
 */
package de.ralberex.az;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with one header row. Pulled down from the top by more than the pull distance and let
 * go, it calls the OnRefreshListener and shows that it refreshes until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String TEXT_PULL = "Zum Aktualisieren ziehen";
	private static final String TEXT_RELEASE = "Loslassen zum Aktualisieren";
	private static final String TEXT_REFRESHING = "Lade...";

	private OnRefreshListener onRefreshListener;
	private TextView headerView;
	private boolean refreshing = false;
	/**
	 * -1 marks that no pull is being tracked.
	 */
	private float pullStartY = -1;
	private float pullDistance;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp converted to pixels, for example 120 px at density 2, which gives the header a
		// padding of 30 px.
		pullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		int padding = (int) (pullDistance / 4);
		headerView.setPadding(padding, padding, padding, padding);
		headerView.setText(TEXT_PULL);
		// Passing false for isSelectable keeps the header row from taking item clicks.
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * The owner must call this once the work started by onRefresh is done; until then, new pulls
	 * are ignored.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		headerView.setText(TEXT_PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = (getFirstVisiblePosition() == 0 && !refreshing) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullStartY >= 0) {
				headerView.setText(event.getY() - pullStartY > pullDistance ? TEXT_RELEASE : TEXT_PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The top is checked again because the list may have scrolled during the move.
			if (pullStartY >= 0 && event.getY() - pullStartY > pullDistance
					&& getFirstVisiblePosition() == 0) {
				refreshing = true;
				headerView.setText(TEXT_REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (!refreshing) {
				headerView.setText(TEXT_PULL);
			}
			pullStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			break;
		}
		// Every event still goes to ListView, so scrolling and clicks keep working; the pull is
		// watched, never consumed.
		return super.onTouchEvent(event);
	}
}
