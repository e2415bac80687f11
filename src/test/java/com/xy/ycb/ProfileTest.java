/*
 * Edits the member's profile through ActUserInfomation and the edit page each row opens, then
 * checks the values in three places: a new profile screen, the member saved through APPUserData,
 * and the server's first member row. The avatar tests play the system's part by hand: they click
 * the gallery entry in the chooser dialog, then answer the pick intent and then the crop intent
 * with receiveResult. The first avatar test then waits for the upload and reloads the picture from
 * its URL. The second avatar test checks that a cancelled crop leaves the stored picture as it was
 * and shows no toast.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.bribetia.util.APPUserData;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActUserInfomation;
import com.xy.ycb.act.ActUserInfomationUpdate;
import com.xy.ycb.entity.Member;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class ProfileTest extends AppTestBase {

	private static void shows(Activity act, String... values) {
		for (String v : values)
			assertTrue(v, text(act).contains(v + "\n"));
	}

	/** Opens the row's edit page. */
	private static ActUserInfomationUpdate edit(ActUserInfomation info, int row) {
		// row is the id of the profile row to click; the page it starts is opened for editing.
		info.findViewById(row).performClick();
		return start(ActUserInfomationUpdate.class, next(info));
	}

	@Test
	public void profileRowsEditedFromUserTab() {
		login("13800000001", "123456");
		ActHome home = start(ActHome.class, null);
		tab(home, 4).findViewById(R.id.user).performClick();
		ActUserInfomation info = start(ActUserInfomation.class, next(home));
		shows(info, "小明", "男", "1990-01-01", "工程师");

		ActUserInfomationUpdate up = edit(info, R.id.btn2);
		((EditText) up.findViewById(R.id.tv1)).setText("大明");
		save(up);
		up = edit(info, R.id.btn3);
		// sexsalf is the option the profile shows as 保密.
		up.findViewById(R.id.sexsalf).performClick();
		save(up);
		up = edit(info, R.id.btn4);
		up.findViewById(R.id.tv2).performClick();
		// The month argument 4 shows as 05, so 1991, 4, 20 becomes 1991-05-20.
		pickDate(1991, 4, 20);
		save(up);
		up = edit(info, R.id.btn5);
		((EditText) up.findViewById(R.id.tv3)).setText("设计师");
		save(up);

		// A new profile screen, so the values come from the saved member rather than the edited
		// views.
		info = start(ActUserInfomation.class, null);
		shows(info, "大明", "保密", "1991-05-20", "设计师");
		Member saved = new APPUserData(app()).getMember();
		assertEquals("大明 保密 1991-05-20 设计师", saved.getNick() + " " + saved.getSex() + " " + saved.getBirth() + " " + saved.getJob());
		JsonObject row = server.data().getAsJsonArray("members").get(0).getAsJsonObject();
		assertEquals("大明 保密 1991-05-20 设计师", row.get("nick").getAsString() + " " + row.get("sex").getAsString() + " "
				+ row.get("birth").getAsString() + " " + row.get("job").getAsString());
	}

	@Test
	public void avatarPickCropUpload() {
		login("13800000001", "123456");
		final ActUserInfomation info = start(ActUserInfomation.class, null);
		// Before any upload, the screen still sets a drawable.
		assertTrue(((ImageView) info.findViewById(R.id.img)).getDrawable() != null); // no picture yet: the default head
		info.findViewById(R.id.btn1).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.llDialogTake2).performClick();
		Intent pick = next(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result only needs a URI; the screen's next request is the crop.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = next(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		// The crop answer carries the bitmap under "data"; its 200-pixel width is checked again
		// once the picture has been loaded back.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		waitFor("uploaded", () -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		String pic = app().getMember().getPic();
		// The saved URL points at the server's upload path on this test's port.
		assertTrue(pic, pic.startsWith("http://127.0.0.1:" + server.getPort() + "/ycb/assets/up/"));
		assertEquals(new APPUserData(app()).getMember().getPic(), pic);
		// a new profile screen loads the uploaded picture from the server
		final ImageView img = (ImageView) start(ActUserInfomation.class, null).findViewById(R.id.img);
		// An intrinsic width of 200 shows that the uploaded picture replaced the default head.
		waitFor("new picture", () -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 200);
	}

	@Test
	public void aCancelledCropUploadsNothing() throws ReflectiveOperationException {
		login("13800000001", "123456");
		ActUserInfomation info = start(ActUserInfomation.class, null);
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A completed crop first gives the member a known picture to compare against.
		crop(info, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		toast("修改头像成功");
		JsonObject me = server.data().getAsJsonArray("members").get(0).getAsJsonObject();
		String pic = me.get("pic").getAsString();
		// Toasts are reset so that any toast from the cancelled crop would make the later check
		// non-null.
		ShadowToast.reset();
		crop(info, Activity.RESULT_CANCELED, null);
		replies();
		assertEquals(pic, me.get("pic").getAsString());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** Picks a gallery picture for the avatar and answers the crop with resultCode and data. */
	private static void crop(ActUserInfomation info, int resultCode, Intent data) {
		// Opens the chooser with btn1, picks the gallery entry, answers the pick with a fixed
		// image URI, then answers the crop started next with the given code and data.
		info.findViewById(R.id.btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llDialogTake2).performClick();
		Intent pick = next(info);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(info).receiveResult(next(info), resultCode, data);
	}
}
