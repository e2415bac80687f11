/*
 * An input field that opens a date picker through Util.showDatePicker4ET, passing its context and
 * the field itself so the helper can fill in the chosen date.
 */
package com.bribetia.comp;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.bribetia.util.Util;

public class CustEditTextDatepicker extends EditText
{
	private Paint mPaint;

	
	public CustEditTextDatepicker(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		showDatePicker(context);
	}
	
	public CustEditTextDatepicker(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		showDatePicker(context);
	}
	
	public CustEditTextDatepicker(final Context context)
	{
		super(context);
		showDatePicker(context);
	}
	
	/**
	 * Every constructor calls this right after the base constructor, so each instance gets both
	 * listeners. A tap and gaining focus both lead to the same helper call.
	 */
	private void showDatePicker(final Context context)
	{
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Util.showDatePicker4ET(context, CustEditTextDatepicker.this);
			}

		});
		this.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					Util.showDatePicker4ET(context, CustEditTextDatepicker.this);
				}
			}

		});

	}
}
