/*
 * An input field that opens a 24-hour time picker when tapped and writes the chosen time back as
 * zero-padded "HH:mm" text. The last picked hour and minute are kept in fields, so the dialog
 * reopens at the previous choice, or at the clock time read at construction.
 */
package com.bribetia.comp;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

public class CustEditTextTimepicker extends EditText
{

	/**
	 * 记录当前小时，分钟
	 */
	private int hourOfDay = 0;
	private int minute = 0;
	private Calendar calendar;
	/**
	 * The context is kept because the dialog is only built later, on a click.
	 */
	private Context context;

	
	// 点击控件，显示时间选择器
	private OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showTimePicker();
		}
	};

	/**
	 * Field initializers run before the constructor body, so listener is already set when it is
	 * registered here.
	 */
	public CustEditTextTimepicker(Context context)
	{
		super(context);
		this.context = context;
		initTime();
		setOnClickListener(listener);
	}

	public CustEditTextTimepicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initTime();
		setOnClickListener(listener);
	}

	public CustEditTextTimepicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initTime();
		setOnClickListener(listener);
	}

	/**
	 * 记录并初始化当前小时，分钟
	 */
	private void initTime()
	{
		calendar = Calendar.getInstance();
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * 显示时间拾取器对话框
	 */
	private void showTimePicker()
	{

		// 参数分别是上下文，监听器，初始小时数，初始分钟数，是否是24小时显示
		new TimePickerDialog(context, new TimeSetListener(), hourOfDay, minute, true).show();
	}

	private class TimeSetListener implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public void onTimeSet(TimePicker view, int hour, int min)
		{
			// The fields are updated first because the padding below reads them. Hour 9 and minute
			// 5 give "09:05"; 14 and 30 give "14:30".
			CustEditTextTimepicker.this.hourOfDay = hour;
			CustEditTextTimepicker.this.minute = min;
			String h = "";
			String m = "";
			if (hourOfDay < 10)
			{
				h = "0" + hourOfDay;
			}
			else
			{
				h = hourOfDay + "";
			}
			if (minute < 10)
			{
				m = "0" + minute;
			}
			else
			{
				m = minute + "";
			}
			setText(h + ":" + m);
		}
	}
}
