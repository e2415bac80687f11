package com.bribetia.comp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal two-pane layout: a left menu one third of the screen wide and a full-width content
 * pane, shown or hidden by changing margins.
 */
public class ParentView extends LinearLayout
{
	/**
	 * Static, so the open state is shared by every ParentView instance.
	 */
	public static boolean isMeuuOpen = false;
	private int startX;
	private int endX;

	private LinearLayout leftLatout;
	private LinearLayout rightLayout;
	private Context context;
	private int screenWidth;
	private int screenHeight;

	public ParentView(Context context)
	{
		super(context);
		this.context = context;
		// Runs before setScreen, so the first layout uses width 0; setScreen followed by closeMenu
		// or openMenu is needed for real sizes.
		this.initParentView();
	}

	public void setScreen(int screenWidth, int screenHeight)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void initParentView()
	{
		leftLatout = new LinearLayout(context);
		leftLatout.setOrientation(VERTICAL);
		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(VERTICAL);
		layoutParams1();
		this.addView(leftLatout);
		this.addView(rightLayout);
	}

	public void setMenuContainer(View v)
	{
		leftLatout.addView(v);
	}

	public void setContentContainer(View v)
	{
		rightLayout.addView(v);
	}

	public void openMenu()
	{
		isMeuuOpen = true;
		layoutParams2();
	}

	public void closeMenu()
	{
		isMeuuOpen = false;
		layoutParams1();
	}

	/**
	 * Closed state: the menu is shifted left by its own width, e.g. 1080 px screen gives a 360 px
	 * menu at margin -360 and content at 0.
	 */
	private void layoutParams1()
	{
		LayoutParams leftLayoutParams = new LayoutParams(screenWidth / 3, LayoutParams.MATCH_PARENT);
		leftLayoutParams.leftMargin = -screenWidth / 3;
		leftLatout.setLayoutParams(leftLayoutParams);
		LayoutParams rightLayoutParams = new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT);
		rightLayoutParams.leftMargin = 0;
		rightLayout.setLayoutParams(rightLayoutParams);
	}

	/**
	 * Open state: the menu sits at margin 0 and the content gets a right margin of minus one
	 * third, pushing it partly off-screen.
	 */
	private void layoutParams2()
	{
		LayoutParams leftLayoutParams = new LayoutParams(screenWidth / 3, LayoutParams.MATCH_PARENT);
		leftLayoutParams.leftMargin = 0;
		leftLatout.setLayoutParams(leftLayoutParams);
		LayoutParams rightLayoutParams = new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT);
		rightLayoutParams.rightMargin = -screenWidth / 3;
		rightLayout.setLayoutParams(rightLayoutParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startX = endX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();
			break;
		}

		// Same 70-pixel threshold as CustListView so swipes act alike on the list and the
		// container.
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
