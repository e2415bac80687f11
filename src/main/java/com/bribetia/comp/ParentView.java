/*
 * A horizontal two-pane container whose menu pane, a third of the screen width wide, slides in
 * from the left. When closed, a negative left margin pushes the menu off screen. When open, that
 * margin is zero and the full-width content pane gets a negative right margin instead. A
 * horizontal swipe of more than 70 pixels opens or closes it, and CustListView forwards its swipes
 * to the same calls.
 */
package com.bribetia.comp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ParentView extends LinearLayout
{
	/**
	 * Static, so the open state is shared by every instance.
	 */
	public static boolean isMeuuOpen = false;
	private int startX;
	private int endX;

	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private Context context;
	private int screenWidth;
	private int screenHeight;

	public ParentView(Context context)
	{
		super(context);
		this.context = context;
		this.initParentView();
	}

	/**
	 * setClosedLayout and setOpenLayout compute their widths from these values, so call this
	 * before opening or closing.
	 */
	public void setScreen(int screenWidth, int screenHeight)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void initParentView()
	{
		leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(VERTICAL);
		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(VERTICAL);
		setClosedLayout();
		this.addView(leftLayout);
		this.addView(rightLayout);
	}

	public void setMenuContainer(View v)
	{
		leftLayout.addView(v);
	}

	public void setContentContainer(View v)
	{
		rightLayout.addView(v);
	}

	public void openMenu()
	{
		isMeuuOpen = true;
		setOpenLayout();
	}

	public void closeMenu()
	{
		isMeuuOpen = false;
		setClosedLayout();
	}

	private void setClosedLayout()
	{
		LayoutParams leftLayoutParams = new LayoutParams(screenWidth / 3, LayoutParams.MATCH_PARENT);
		// With a width of 1080, the menu is 360 wide with a left margin of -360, which places it
		// just off the left edge.
		leftLayoutParams.leftMargin = -screenWidth / 3;
		leftLayout.setLayoutParams(leftLayoutParams);
		LayoutParams rightLayoutParams = new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT);
		rightLayoutParams.leftMargin = 0;
		rightLayout.setLayoutParams(rightLayoutParams);
	}

	private void setOpenLayout()
	{
		LayoutParams leftLayoutParams = new LayoutParams(screenWidth / 3, LayoutParams.MATCH_PARENT);
		leftLayoutParams.leftMargin = 0;
		leftLayout.setLayoutParams(leftLayoutParams);
		LayoutParams rightLayoutParams = new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT);
		rightLayoutParams.rightMargin = -screenWidth / 3;
		rightLayout.setLayoutParams(rightLayoutParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A down event sets both ends equal, and move events leave them unchanged, so only the up
		// event can pass the threshold. Down at 300 and up at 150 is a difference of 150, which
		// closes the menu.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startX = endX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();
			break;
		}

		if (startX - endX > 70 || startX - endX < -70)
		{
			if (startX > endX)
			{
				this.closeMenu();
			}
			else if (startX < endX)
			{
				this.openMenu();
			}
		}

		return true;
	}
}
