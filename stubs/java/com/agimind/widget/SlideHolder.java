package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding menu library's SlideHolder, written from the app's calls: a layout
 * whose first child is the menu and whose second child is the content. Opened, the menu shows
 * and the content moves aside by the menu's width; closed, only the content shows.
 */
public class SlideHolder extends FrameLayout {

	private boolean opened;
	private boolean allowInterceptTouch = true;

	public SlideHolder(Context context) {
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	public boolean isOpened() {
		return opened;
	}

	public void openImmediately() {
		setOpened(true);
	}

	public boolean toggle() {
		setOpened(!opened);
		return opened;
	}

	private void setOpened(boolean open) {
		opened = open;
		applyState();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyState();
	}

	private void applyState() {
		if (getChildCount() < 2) {
			return;
		}
		View menu = getChildAt(0);
		View content = getChildAt(1);
		menu.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
		content.setTranslationX(opened ? menu.getWidth() : 0);
	}
}
