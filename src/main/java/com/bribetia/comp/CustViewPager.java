/*
 * A ViewPager whose touch handling drops any exception thrown by the base implementation. After
 * such an exception it returns true, reporting the event as intercepted or handled.
 */
package com.bribetia.comp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustViewPager extends ViewPager {

	public CustViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
		}
		return true;
	}

}
