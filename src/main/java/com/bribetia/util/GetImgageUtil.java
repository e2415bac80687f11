/*
 * Loads network images into ImageViews through AQuery. The height is derived from a given width so
 * the image keeps its aspect ratio, and corners are rounded when is_round is set. getImage is the
 * direct path: it may show a loading dialog, fetches the image, and in the callback resizes the
 * view and sets the bitmap. A second path has ImageThread download and decode with
 * HttpURLConnection, then post a map to mHandler, which resizes the view and requests the same URL
 * through AQuery again. Both paths cast the view's layout params to LinearLayout.LayoutParams, so
 * the ImageView must sit in a LinearLayout.
 */
package com.bribetia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.xy.ycb.dialog.DlgLoading;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片显示和获取的工具类
 * 
 */
public class GetImgageUtil {
	private AQuery aq;
	private Activity act;
	/**
	 * Set only through the constructors. It is read in every callback to choose between rounded
	 * and plain display.
	 */
	private boolean is_round = false;// 是否圆角框
	private int round = 10;// 圆角半径(大小默认为10)

	/**
	 * Builds its own AQuery bound to the activity when the caller does not pass one.
	 */
	public GetImgageUtil(Activity act) {
		this.aq = new AQuery(act);
		this.act = act;
	}

	public GetImgageUtil(AQuery aq, Activity act) {
		this.aq = aq;
		this.act = act;
	}

	/**
	 * aq:
	 * 在list中的时，需要注意的图片显示时候，可以在传入前，使用这个方式(aq.recycle(convertView);即可解决复用后图片一闪而过的问题
	 * act：传入的参数
	 * is_round：是否圆角
	 */
	public GetImgageUtil(AQuery aq, Activity act, boolean is_round) {
		this.aq = aq;
		this.act = act;
		this.is_round = is_round;
	}

	/**
	 * aq:
	 * 在list中的时，需要注意的图片显示时候，可以在传入前，使用这个方式(aq.recycle(convertView);即可解决复用后图片一闪而过的问题
	 * act：传入的参数 is_round：是否圆角
	 * round:圆角半径
	 */
	public GetImgageUtil(AQuery aq, Activity act, boolean is_round, int round) {
		this.aq = aq;
		this.act = act;
		this.is_round = is_round;
		this.round = round;
	}

	/**
	 * 获取图片的方式，根据参数确定显示的样式
	 * 
	 * @param img_url
	 *            :地址
	 * @param img_view
	 *            :显示的图片
	 * @param img_width
	 *            :显示图片的宽度 （默认高度为自适应，根据宽度自动缩放）
	 * @param is_show_loading
	 *            ：是否显示加载框
	 * @return
	 */
	public ImageView getImage(String img_url, ImageView img_view, int img_width,
			boolean is_show_loading) {
		final int width = img_width;
		final DlgLoading loading = new DlgLoading(act);
		final ImageView imageView = img_view;
		final boolean isimg = is_show_loading;

		if (isimg)
			// 显示加载对话框
			loading.show();
		// The flags skip the memory cache and use the file cache. The callback below replaces the
		// default display so the view can be resized first.
		aq.id(img_view).image(img_url, false, true, 0, -1,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// When the fetch gives no bitmap, neither the layout nor the image is
						// changed.
						if (bm != null && iv != null) {
							// 确定了图片的宽了，根据比例，自动确定图片的高度
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
									.getLayoutParams();

							double bmWidth = bm.getWidth();
							double bmHeight = bm.getHeight();
							double ratio = bmWidth / bmHeight;
							// Height = width / (bitmap width / bitmap height). For example, an
							// 800x400 bitmap and a width of 600 give a ratio of 2 and a height of
							// 300.
							double temp = width / ratio;
							lp.height = (int) temp;
							// The height comes from the width argument, so it matches the bitmap's
							// ratio only when that argument equals the width the view is laid out
							// at.
							lp.width = LinearLayout.LayoutParams.MATCH_PARENT;// 设置为二个参数，-1维满屏，-2为原始宽度
							imageView.setLayoutParams(lp);
							if (is_round)
								aq.id(imageView).image(toRoundCorner(bm, round));// 设置顶尖图片显示
							else
								aq.id(imageView).image(bm);// 普通显示,异步网络图片的方式

							if (is_round)
								imageView.setImageBitmap(toRoundCorner(bm,
										round));// 设置顶尖图片显示
							else
								imageView.setImageBitmap(bm);// 正常显示宽高图片显示
							// The loading dialog is closed only after a bitmap has been shown.
							if (isimg)
								loading.dismiss();
						}
					}
				});

		// Returns the same view at once, before the image has arrived, since the fetch is
		// asynchronous.
		return img_view;

	}

	/**
	 * 获取手机屏幕的宽度
	 */
	private int getScreenWidth() {
		@SuppressWarnings("deprecation")
		int screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		return screenWidth;

	}

	/**
	 * Bound to the looper of the thread that creates this object. It expects the map ImageThread
	 * builds, with the keys imageView, bitmap, imageUrl and width.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 显示图片
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			ImageView imageView = (ImageView) map.get("imageView");
			Bitmap bitmap = (Bitmap) map.get("bitmap");
			final String imageUrl = (String) map.get("imageUrl");

			// Stored as an Integer in the map, so it is unboxed here.
			int width = (Integer) map.get("width");

			// 确定图片的宽了，根据比例，自动确定图片的高度
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();

			// If decoding gave a null bitmap, the layout is left alone, but the AQuery request
			// below still runs.
			if (bitmap != null) {
				double bmWidth = bitmap.getWidth();
				double bmHeight = bitmap.getHeight();
				double ratio = bmWidth / bmHeight;
				double temp = width / ratio;
				lp.height = (int) temp;
				lp.width = LinearLayout.LayoutParams.MATCH_PARENT;// 设置为二个参数，-1维满屏，-2为原始宽度
				imageView.setLayoutParams(lp);

				if (is_round)// 是否加框
					imageView.setImageBitmap(toRoundCorner(bitmap, round));// 设置顶尖图片显示
				else
					imageView.setImageBitmap(bitmap);// 正常显示宽高图片显示
			}

			// 后台异步获取图片显示
			aq.id(imageView).image(imageUrl, false, true, 0, -1,
					new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							// This second fetch only swaps the bitmap. The view keeps the size set
							// above.
							if (bm != null && iv != null) {
								if (is_round)// 是否加框
									iv.setImageBitmap(toRoundCorner(bm, round));// 设置顶尖图片显示
								else
									iv.setImageBitmap(bm);// 正常显示宽高图片显示
							}
						}
					});

		}
	};

	/**
	 * 把图片变成圆角
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @param pixels
	 *            圆角的弧度
	 * @return 圆角图片
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws a filled rounded rectangle on a transparent ARGB_8888 canvas of the same size,
		// then draws the bitmap with SRC_IN. Only pixels inside the rounded shape keep the
		// bitmap's colour, and the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// With SRC_IN only this colour's alpha matters, so being fully opaque keeps the bitmap
		// pixels unchanged inside the shape.
		final int color = 0xff424242;// 框的颜色
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);// 设置底色为0,透明色
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the destination already has alpha, which is the
		// rounded rectangle just drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Fetches and decodes one image off the main thread, then hands the result to mHandler so the
	 * view is only touched on that handler's thread.
	 */
	private class ImageThread extends Thread {

		private String imageUrl;
		private ImageView imageView;
		private int width;

		public ImageThread(String imageUrl, ImageView imageView, int width) {
			this.imageUrl = imageUrl;
			this.imageView = imageView;
			this.width = width;
			Log.i("tag", "imageUrl--->2222" + imageUrl);
		}

		@Override
		public void run() {

			try {
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.setRequestMethod("GET");

				Log.i("tag", "imageUrl--->3333" + imageUrl);

				// The response status is not checked, so an error body reaches the decoder. A
				// decode that yields null is handled by the null check in mHandler.
				InputStream is = conn.getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(is);
				// 发送消息，让主线程更新UI
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("imageView", imageView);
				map.put("bitmap", bm);
				map.put("imageUrl", imageUrl);
				Log.i("tag", "imageUrl--->" + imageUrl);
				map.put("width", width);

				Message msg = new Message();
				msg.obj = map;

				mHandler.sendMessage(msg);

			} catch (Exception e) {
				// A failure is only printed and no message is sent, so mHandler does nothing for
				// this image.
				e.printStackTrace();
			}
		}

	}

}
