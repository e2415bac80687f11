/*
 * Fits decoding to the target view. getImageViewSize estimates how big an ImageView will draw,
 * falling back step by step, and caculateInSampleSize turns an image's bounds and that size into
 * the shrink factor ImageLoader gives BitmapFactory.
 */
package com.zhy.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 图片压缩用的尺寸计算
 */
public class ImageSizeUtil
{

	public static class ImageSize
	{
		public int width;
		public int height;
	}

	/**
	 * 取 ImageView 要显示的大小：实际大小，否则布局参数，否则最大值，否则屏幕大小
	 */
	public static ImageSize getImageViewSize(ImageView imageView)
	{
		ImageSize size = new ImageSize();
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();

		size.width = imageView.getWidth();
		// getWidth is 0 before layout, and MATCH_PARENT and WRAP_CONTENT are negative, so both
		// fall through to the next source.
		if (size.width <= 0 && lp != null) size.width = lp.width;
		if (size.width <= 0) size.width = imageView.getMaxWidth();
		// getMaxWidth is Integer.MAX_VALUE when no maximum is set, so that case also falls back to
		// the screen width.
		if (size.width <= 0 || size.width == Integer.MAX_VALUE) size.width = dm.widthPixels;

		size.height = imageView.getHeight();
		if (size.height <= 0 && lp != null) size.height = lp.height;
		if (size.height <= 0) size.height = imageView.getMaxHeight();
		if (size.height <= 0 || size.height == Integer.MAX_VALUE) size.height = dm.heightPixels;
		return size;
	}

	/**
	 * 按要求的宽高算采样率：图片比要求大时取宽、高比例中较大的一个
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		if (options.outWidth > reqWidth || options.outHeight > reqHeight)
		{
			// Rounded ratios, e.g. a 4000x3000 image for 1080x1920 gives 3.70 rounded to 4 and
			// 1.56 rounded to 2, so the result is 4.
			int widthRatio = Math.round(options.outWidth * 1.0f / reqWidth);
			int heightRatio = Math.round(options.outHeight * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRatio, heightRatio);
		}
		return inSampleSize;
	}

}
