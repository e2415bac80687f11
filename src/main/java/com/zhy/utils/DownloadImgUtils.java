package com.zhy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片
 */
public class DownloadImgUtils
{

	/**
	 * 下载图片到指定文件
	 * 
	 * @param urlStr
	 * @param file
	 * @return true：下载成功；false：下载失败
	 */
	public static boolean downloadImgByUrl(String urlStr, File file)
	{
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[512];
			int len = 0;
			// Copies the response in 512-byte chunks. true is returned only after the last chunk
			// is written and flushed.
			while ((len = is.read(buf)) != -1)
			{
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// Both streams are closed even on failure, and errors from close are ignored.
			try
			{
				if (is != null) is.close();
			} catch (IOException e)
			{
			}
			try
			{
				if (fos != null) fos.close();
			} catch (IOException e)
			{
			}
		}

		return false;
	}

	/**
	 * 下载图片，并根据ImageView的宽和高进行压缩
	 * 
	 * @param urlStr
	 * @param imageView
	 * @return 失败时返回null
	 */
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageView)
	{
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());
			// The mark lets reset() rewind, so the same stream is decoded twice: first for the
			// bounds, then for the pixels. Its limit covers the whole picture, however much the
			// first pass reads.
			is.mark(Integer.MAX_VALUE);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 只加载图片的边界
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
			// The sample size comes from the ImageView's measured or configured size.
			opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts,
					imageSize.width, imageSize.height);
			// The second pass decodes the pixels at the reduced sample size.
			opts.inJustDecodeBounds = false;
			is.reset();
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			conn.disconnect();
			return bitmap;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null) is.close();
			} catch (IOException e)
			{
			}
			try
			{
				if (fos != null) fos.close();
			} catch (IOException e)
			{
			}
		}

		return null;
	}

}
