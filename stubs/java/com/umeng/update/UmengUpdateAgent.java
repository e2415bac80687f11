package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update service. There is no update server here: update() answers
 * "no update" (1) unless a test has set a pending response with setPendingResponse, then "update"
 * (0) with that response. The answer goes on the main thread to the listener set before update().
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static UpdateResponse pending;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** This stand-in never pops up a dialog by itself; callers show it with showUpdateDialog. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** For tests: the response that later update() calls report (null = no update). */
	public static void setPendingResponse(UpdateResponse response) {
		pending = response;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		final UpdateResponse response = pending;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only 0 or 1 comes back here; the Umeng service also answers 2 (no Wi-Fi) and 3
				// (timeout).
				l.onUpdateReturned(response == null ? 1 : 0, response);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("确定", null)
				.show();
	}
}
