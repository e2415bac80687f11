/*
 * Shows in a grid every image the media store lists on external storage. dosth queries only the
 * file path column, once, and keeps one map per row under "path" in data. GlobalAdapter's execute
 * callback fills each cell: it shows a placeholder first, then asks the shared ImageLoader to
 * decode that local file, newest requests first.
 */
package com.xy.ycb.act;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.comp.GlobalAdapter;
import com.xy.ycb.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册：列出本机图片
 */
public class ActPhotoManger extends BaseHatActivity {
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.base_photo_manger);
		dosth();
	}

	public void dosth() {
		setTitleText("相册");
		data = new ArrayList<Map<String, Object>>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// query can return null; then the grid stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("path", cursor.getString(0));
				data.add(map);
			}
			cursor.close();
		}
		GlobalAdapter adapter = new GlobalAdapter(this, R.layout.base_photo_manger_item, data);
		adapter.setExecuteListener(new GlobalAdapter.ExecuteListener() {
			@Override
			public void execute(AQuery aq, int position, View view, ViewGroup parent) {
				// Placeholder first, so a reused cell does not keep the previous picture while its
				// file decodes.
				aq.id(R.id.img).image(R.drawable.unload_small);
				// LIFO makes the cells scrolled to last load first. ImageLoader is a singleton, so
				// 3 and LIFO only take effect if this is its first use.
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.get(position).get("path").toString(),
						aq.id(R.id.img).getImageView(), false);
			}
		});
		((GridView) aq.id(R.id.gv).getView()).setAdapter(adapter);
	}
}
