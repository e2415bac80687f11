/*
 * Puts one 30 by 20 PNG into MediaStore, clicks the home logo, and checks that the ActPhotoManger
 * grid lists that one picture and decodes it. The insert only makes the provider row; the test
 * reads the file path from the row's _data column and writes the PNG bytes there itself.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActPhotoManger;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Job 14: the home logo opens ActPhotoManger, which shows the pictures MediaStore knows. */
public class PhotoTest extends AppTestBase {

	@Test
	public void logoOpensThePhonesPictures() throws IOException {
		ActHome home = start(ActHome.class, null);
		// a 30x20 picture in MediaStore; the provider names its file (_data), we write it
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "car.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = home.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// The path comes from the provider, so its directory is made before the file is written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		home.findViewById(R.id.ivLogo).performClick();
		ActPhotoManger photos = start(ActPhotoManger.class, next(home));
		GridView grid = (GridView) photos.findViewById(R.id.gv);
		// The grid counts exactly one entry, the picture inserted above.
		assertEquals(1, grid.getAdapter().getCount());
		final ImageView img = (ImageView) grid.getChildAt(0).findViewById(R.id.img);
		// Checking the width of 30 separates the decoded picture from any other drawable the view
		// holds while loading.
		waitFor("the picture", () -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 30);
	}
}
