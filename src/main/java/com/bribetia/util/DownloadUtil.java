/*
 * Downloads a URL into a file on a worker thread and reports progress in a horizontal progress
 * dialog through a Handler. The worker never touches the dialog itself; it sends message codes 0
 * (show the dialog), 1 (percent done), 2 (finished, with the File) and 3 (failure text). On code 2
 * the dialog is dismissed and the success listener, if one is set, receives the file. setTitle and
 * setIcon must be called before startDownload, because the dialog is built from them when the
 * download starts.
 */
package com.bribetia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
	private OnSuccessCallBackListener success;

	private ProgressDialog progressDialog;

	private String path = "";

	private String title = "下载";

	private int icon = 0;

	private Activity context;

	/**
	 * Created with no Looper argument, so it runs on the thread that built this object. The
	 * worker's messages are then handled there, which is why every dialog call lives here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 让进度条显示
				progressDialog.setMax(100);
				progressDialog.show();
				break;
			case 1:
				// sendMsg boxes the int percent as an Integer, so it is unboxed back here.
				int result = (Integer) msg.obj;
				progressDialog.setMessage("正在下载...");
				progressDialog.setProgress(result);
				break;
			case 2:
				// 进度条完成
				progressDialog.setMessage("下载完成");
				// The dialog closes before the listener runs, so the listener sees no dialog still
				// open.
				progressDialog.dismiss();
				if (success != null) {
					File file = (File) msg.obj;
					success.callback(file);
				}
				break;
			case 3:
				// For code 3 the object carries the failure text, and that text is what the Toast
				// shows.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	public DownloadUtil(Activity act) {
		context = act;
	}

	/**
	 * Builds a new dialog for each download from the current title and icon. An icon of 0 means no
	 * icon is set.
	 */
	private void initDialog() {
		progressDialog = new ProgressDialog(context);
		// 设置图标
		if (icon != 0)
			progressDialog.setIcon(icon);
		// 设置进度条标题
		progressDialog.setTitle(title);
		// 设置进度条的样式
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 进度条不可取消
		progressDialog.setCancelable(false);
		// 默认是0
		progressDialog.setProgress(0);
	}

	/**
	 * 设置对话框标题
	 * @param title
	 */
	public void setTitle(String title){
		this.title=title;
	}
	
	/**
	 * 设置对话框的icon
	 * @param icon
	 */
	public void setIcon(int icon){
		this.icon=icon;
	}
	/**
	 * 下载文件的路径
	 * @return
	 */
	public String path() {
		return path;
	}

	/**
	 * 下载文件需要；两个参数 网络路径，下载文件的
	 * 
	 * @param url
	 * @param file
	 */
	public void startDownload(String url, File file) {
		initDialog();
		// Kept so that path() can return where the latest download is written.
		this.path = file.getAbsolutePath();
		// The thread's constructor creates any missing parent folders on the calling thread before
		// the network work starts.
		new DownlaoThread(url, file).start();
	}

	private void sendMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		// With a null object msg.obj stays unset. Only code 0 is sent that way, and its handler
		// does not read obj.
		if (obj != null)
			msg.obj = obj;
		handler.sendMessage(msg);
	}

	// 下载成功后回调
	public interface OnSuccessCallBackListener {
		public void callback(File file);
	}

	/**
	 * 下载成功后的接口
	 * 
	 * @param success
	 */
	public void setOnSuccessCallBackListener(OnSuccessCallBackListener success) {
		this.success = success;
	}

	class DownlaoThread extends Thread {
		private String url;
		private long fileSize;
		private int count, result;
		private File file;

		public DownlaoThread(String url, File file) {
			this.url = url;
			this.file = file;
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
		}

		public void run() {
			try {
				URL myURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myURL
						.openConnection();
				// The connect attempt gives up after 5000 ms, and that ends in the failure
				// message.
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Only HTTP 200 counts as success. Any other status ends with code 3 and leaves
				// the file unopened.
				if (conn.getResponseCode() == 200) {
					// 总大小
					fileSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buf = new byte[4096];
					// 让进度条显示
					sendMsg(0, null);
					while (true) {
						int len = is.read(buf);
						// The buffered bytes are flushed before completion is sent, so the
						// listener gets the whole file.
						if (len == -1) {
							// Progress percent is count / fileSize * 100 computed in float, so the
							// ratio is not truncated to 0. For example, 2048 of 4096 bytes gives
							// 50.
							bos.flush();
							// 发送信息：进度条完成
							sendMsg(2, file);
							break;
						}
						// 已经读取的大小
						bos.write(buf, 0, len);
						count += len;
						result = (int) (((float) count / fileSize) * 100);
						sendMsg(1, result);
					}
					// The streams are closed only after the loop finishes. A close failure is only
					// logged and does not change the completion already sent.
					try {
						bos.close();
						fos.close();
						is.close();
					} catch (Exception e) {
						Log.e("tag", "error: " + e.getMessage(), e);
					}
				} else
					sendMsg(3, "下载失败");
			} catch (IOException e) {
				sendMsg(3, "下载失败");
			} catch (Exception e) {
				sendMsg(3, "下载失败");
				e.printStackTrace();
			}
		}
	}

}
