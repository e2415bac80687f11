/*
 * A list that consumes its own touches and turns a horizontal swipe of more than 70 pixels into
 * ParentView openMenu (rightward) or closeMenu (leftward). setParentView must be called before any
 * swipe completes.
 */
package com.bribetia.comp;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustListView extends ListView {
	ParentView pView;
	private int startX;
	private int endX;

	public CustListView(Context context) {
		super(context);
	}

	public void setParentView(ParentView pView) {
		this.pView = pView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = endX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();
			break;
		}

		if (startX - endX > 70 || startX - endX < -70) {
			if (startX > endX) {
				pView.closeMenu();
			} else if (startX < endX) {
				pView.openMenu();
			}
		}

		// Because super is never called, the list's own scrolling and item clicks never receive
		// these events.
		return true;
	}

}
