/*
 * Writes bitmaps to JPEG files. prossFile stores the bitmap a crop result carries in its "data"
 * extra as a new file in external storage, and Util also uses saveJpeg to write rotated images
 * back.
 */
package com.bribetia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理系统裁剪返回的图片。
 */
public class ImageUtil {

	/** 把裁剪结果（extra "data" 里的 Bitmap）存到外部存储 ycb/imgs/ 下，返回该文件 */
	public static File prossFile(Activity act, Intent data) {
		Bitmap bmp = data.getParcelableExtra("data");
		File dir = new File(Environment.getExternalStorageDirectory(), "ycb/imgs/");
		dir.mkdirs();
		// Named by the current millisecond, so each call normally makes a new file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		saveJpeg(bmp, file);
		return file;
	}

	/** 以 JPEG 写入 file */
	static void saveJpeg(Bitmap bmp, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the most detail at the largest size.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
