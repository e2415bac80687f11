/*
 * Static helpers for screens. Two of them size child views to a fraction of the display, one
 * rotates an image file by quarter turns, shows it and can write it back through ImageUtil, and
 * one fills an EditText from a date dialog.
 */
package com.bribetia.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 界面小工具：按窗口大小调整控件，旋转图片，日期选择。
 */
public class Util {

	/** ids 指定的控件高度设为窗口高度的 1/part */
	public static void changeViewWithWindowHeight(Activity act, View view, int part, int... ids) {
		// Integer division, e.g. a 1920 px display with part 3 gives 640. part must not be 0.
		changeViewWithWindowHeight(view, act.getWindowManager().getDefaultDisplay().getHeight() / part, ids);
	}

	/** ids 指定的控件高度设为 height */
	public static void changeViewWithWindowHeight(View view, int height, int... ids) {
		for (int id : ids) {
			// Each id must name a view inside view that already has layout params, or this throws.
			View v = view.findViewById(id);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	/** ids 指定的控件宽度设为窗口宽度的 1/part */
	public static void changeViewWithWindowWeight(Activity act, View view, int part, int... ids) {
		int width = act.getWindowManager().getDefaultDisplay().getWidth() / part;
		for (int id : ids) {
			View v = view.findViewById(id);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = width;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * 把图片文件旋转 num 个 90 度后显示在 iv 上；save 为 true 时写回文件。file 为 null 时不做。
	 */
	public static void rotateNSaveImgFile(File file, int num, boolean save, ImageView iv) {
		if (file == null) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bmp == null) {
			return;
		}
		Matrix matrix = new Matrix();
		// The angle is num quarter turns, clockwise for positive num; e.g. num 1 gives 90 and num
		// -1 gives -90.
		matrix.postRotate(num * 90);
		// A new, filtered bitmap. Width and height swap for odd num.
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		if (save) {
			// Overwrites the same file as JPEG, whatever its format was before.
			ImageUtil.saveJpeg(bmp, file);
		}
		iv.setImageBitmap(bmp);
	}

	/** 弹出日期选择框，选中的日期以 yyyy-MM-dd 写入 et */
	public static void showDatePicker4ET(Context context, final EditText et) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, hence +1; e.g. month 0, day 5 is written as
				// "-01-05". Locale.US keeps the digits ASCII.
				et.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
