package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.List;

/**
 * Stand-in for the Umeng share controller. There are no share platforms here, so the content is
 * not kept: openShare offers the configured platforms in a chooser dialog and a chosen platform
 * (or postShare) is reported as shared (200).
 */
public class UMSocialService {

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent content) {
	}

	public void setShareContent(String text) {
	}

	public void openShare(Activity activity, final SnsPostListener listener) {
		final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).toString();
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(platforms.get(which), listener);
					}
				})
				.show();
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		report(platform, listener);
	}

	private void report(SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
