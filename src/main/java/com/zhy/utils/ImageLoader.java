/*
 * loadImage tags the view with the path and answers from the cache at once. Otherwise it queues a
 * decode or download task and submits one pool job, which takes whichever task Type picks when a
 * thread is free. Finished bitmaps go into the cache and are posted to the main thread, where the
 * tag check drops any result for a view that now shows another path. mTaskQueue is shared by the
 * calling thread and the pool threads, so every access holds its lock.
 */
package com.zhy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：内存 LruCache + 固定线程池。任务先进 LinkedList，空出的线程按 Type 取任务
 * （FIFO 取最早的，LIFO 取最新的）。
 */
public class ImageLoader
{
	public enum Type
	{
		FIFO, LIFO
	}

	/**
	 * One loader per process, created on first use under the class lock in getInstance.
	 */
	private static ImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Type mType;
	/**
	 * Bound to the main looper, so pool threads can hand bitmaps to views through it.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type)
	{
		mType = type;
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		// 用可用内存的 1/8 缓存图片
		mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return value.getByteCount();
			}
		};
	}

	/** 单例，参数只在第一次调用时起作用 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type)
	{
		if (mInstance == null)
		{
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * 加载 path 的图片到 imageView：isFromNet 为 true 时 path 是网址，否则是本地文件路径。
	 * 图片回来时 imageView 已改显示别的 path（tag 不同）就不设置。
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet)
	{
		// The tag is set before the cache check, so a pending task for an older path sees a
		// mismatch and leaves the view alone.
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null)
		{
			imageView.setImageBitmap(bm);
			return;
		}
		synchronized (mTaskQueue)
		{
			mTaskQueue.add(new Runnable()
			{
				@Override
				public void run()
				{
					final Bitmap b = isFromNet ? DownloadImgUtils.downloadImgByUrl(path, imageView)
							: decodeFile(path, imageView);
					// A failed load is neither cached nor posted, so the view keeps what it shows.
					if (b == null) return;
					// Keyed by path alone, so later views showing the same path get the bitmap at
					// the size first decoded.
					mLruCache.put(path, b);
					mUIHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (path.equals(imageView.getTag())) imageView.setImageBitmap(b);
						}
					});
				}
			});
		}
		// 每个任务配一次取任务，线程空出时才按 Type 决定取哪个
		mThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Runnable task;
				synchronized (mTaskQueue)
				{
					// Each task is queued before its job is submitted, so the queue holds at least
					// one task here.
					task = mType == Type.FIFO ? mTaskQueue.removeFirst() : mTaskQueue.removeLast();
				}
				task.run();
			}
		});
	}

	/** 按 ImageView 的大小采样读本地图片 */
	private Bitmap decodeFile(String path, ImageView imageView)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the bounds into opts, without decoding pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, size.width, size.height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
