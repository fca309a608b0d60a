/*
 * Two-way scrolling frame for one large child. The child is measured with no size limit, and a
 * drag moves the scroll position by the finger's travel. Drags, layout passes and the Scroller
 * animation in computeScroll all go through the overridden scrollTo, which clamps the position to
 * the child's size. lastX and lastY are shared between touch interception and touch handling.
 */
package com.cyterex.crazychina.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds one child, measured without limit both ways, and scrolls it both ways by drag.
 */
public class OmnidirectionalScrollView extends FrameLayout {
	private final Scroller scroller;
	private final int touchSlop;
	private float lastX, lastY;

	public OmnidirectionalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// UNSPECIFIED in both directions lets the child take its full natural size, larger than
		// this view if it needs to be. Margins and used space are ignored.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(spec, spec);
	}

	// A zoom changes the child's size: scrolling again applies scrollTo's bounds to the new size.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down point is recorded here because, once a move is intercepted, onTouchEvent gets
		// no ACTION_DOWN of its own and measures from these values.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		}
		// Takes over the gesture only once a move passes touchSlop on either axis. For example,
		// with a slop of 16 px a 10 px move still goes to the child, so taps reach the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Scroll moves opposite to the finger: dragging left by 30 px (lastX - x = 30) raises
			// scrollX by 30. The int cast drops the fraction at each step.
			scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
			lastX = ev.getX();
			lastY = ev.getY();
		}
		return true;
	}

	// Keeps the child within its bounds.
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// Clamps to the range from 0 to child size minus view size. When the child is smaller, the
		// upper bound is negative and max makes it 0. For example, with a child 2000 wide and a
		// view 800 wide, 1500 becomes 1200 and -50 becomes 0.
		x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
		y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		super.scrollTo(x, y);
	}

	public void smoothScrollTo(int x, int y) {
		// Starts an animation from the current position by the difference. computeScroll then
		// sends each step through the clamping scrollTo.
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller still has offsets, postInvalidate asks for another draw, which calls
		// computeScroll again until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
