/*
 * Drives the self-check screens with a running home screen and the test server. The third tab's
 * buttons lead to a symptom list, a symptom's fold-out panel holds its times and places, a time
 * row leads to its causes, and the phone buttons fire dial intents. Rows fill in asynchronously,
 * so each list is awaited with waitFor before it is read. server.data() is read to check what a
 * question posted, and is also edited mid-test. rows and open find a screen's row container and a
 * symptom's panel, so a test can tap a symptom and then wait on the panel returned.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xy.ycb.act.ActCSDetails;
import com.xy.ycb.act.ActCSList;
import com.xy.ycb.act.ActCSQusetion;
import com.xy.ycb.act.ActHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Job 12: the self-check tab (FmCS), its lists (ActCSList, ActCSDetails) and questions (ActCSQusetion). */
public class SelfCheckTest extends AppTestBase {

	@Test
	public void symptomLeadsToItsTimesPlacesAndCausesAndPhonesDial() {
		ActHome home = start(ActHome.class, null);
		// cs is kept so that the phone buttons can still be tapped on home after the list and
		// details screens have started.
		View cs = tab(home, 3);
		cs.findViewById(R.id.btn2).performClick(); // 听得见的故障
		// The list is started with the Intent the button sent from home, so its extras reach
		// ActCSList as they would in the app.
		final ActCSList list = start(ActCSList.class, next(home));
		waitFor("symptoms", () -> rows(list).getChildCount() == 2);
		// text ends each text view's text with a newline, so matching "刹车异响\n" pins a whole row
		// rather than part of a longer text.
		assertTrue(text(list).contains("刹车异响\n") && text(list).contains("方向盘跑偏\n"));

		final ViewGroup times = open(list, 0);
		waitFor("times", () -> times.getChildCount() == 3); // a heading and two rows
		// Each time row shows its time and then its place. The two rows give the four lines in
		// order, and the panel's text is the message if the assertion fails.
		assertTrue(text(times), text(times).contains("踩刹车时\n车轮\n倒车刹车时\n车轮"));
		// Child 0 is the heading, so child 1 is the first time row.
		times.getChildAt(1).performClick();
		final ActCSDetails details = start(ActCSDetails.class, next(list));
		waitFor("causes", () -> text(details).contains("刹车片磨损到极限"));
		assertTrue(text(details).contains("刹车异响\n") && text(details).contains("踩刹车时\n") && text(details).contains("刹车片\n"));
		// A cause text that must not appear for this row shows that details lists only what
		// belongs to the tapped time.
		assertFalse(text(details).contains("刹车盘"));

		// The same cs view from home is used, so each click is followed by reading the Intent home
		// sent and checking it dials.
		for (int id : new int[] { R.id.phone1, R.id.phone2 }) {
			cs.findViewById(id).performClick();
			assertEquals(Intent.ACTION_DIAL, next(home).getAction());
		}
	}

	@Test
	public void symptomLoadsItsTimesOnceAndFoldsWhenAnotherOpens() {
		// Starts the list directly rather than through home, with the types extra passed as the
		// String "0".
		final ActCSList list = start(ActCSList.class, new Intent().putExtra("types", "0"));
		waitFor("symptoms", () -> rows(list).getChildCount() == 2);
		final ViewGroup shake = open(list, 0);
		waitFor("times", () -> shake.getChildCount() == 3);
		// A new time for the first symptom is added to the server only after its panel has loaded.
		// If a second tap fetched again, the panel would grow to four children and show 急刹车时.
		JsonObject late = new JsonObject();
		late.addProperty("id", 15);
		late.addProperty("types", 0);
		late.addProperty("sickshow", "发动机抖动");
		late.addProperty("sicktime", "急刹车时");
		late.addProperty("sickpos", "发动机舱");
		server.data().getAsJsonArray("selfchecks").add(late);

		open(list, 0); // again: its times are not asked for a second time
		final ViewGroup weak = open(list, 1);
		waitFor("times of the other", () -> weak.getChildCount() == 3);
		// Opening the second symptom folds the first: its cont view is GONE, yet its panel still
		// holds the three children loaded before.
		assertEquals(View.GONE, rows(list).getChildAt(0).findViewById(R.id.cont).getVisibility());
		assertEquals(3, shake.getChildCount());
		assertFalse(text(shake).contains("急刹车时"));
	}

	@Test
	public void questionIsSentWithItsPhoto() throws IOException {
		// Logs in first so the question carries this phone, which is checked at the end as
		// q.phone.
		login("13800000001", "123456");
		ActHome home = start(ActHome.class, null);
		tab(home, 3).findViewById(R.id.phone3).performClick(); // 我要提问
		final ActCSQusetion ask = start(ActCSQusetion.class, next(home));

		ask.findViewById(R.id.photo1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llDialogTake2).performClick(); // 相册
		Intent pick = next(ask);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real PNG is written to the cache so that the crop request and BitmapFactory.decodeFile
		// both have a file to read. A 24×24 bitmap of one colour is enough.
		File picture = new File(ask.getCacheDir(), "engine.png");
		Bitmap green = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xFF00AA00);
		FileOutputStream out = new FileOutputStream(picture);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// receiveResult answers the pick Intent as if the gallery had returned this file's Uri.
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = next(ask);
		// The crop must be asked for the same Uri that was just picked.
		assertEquals(Uri.fromFile(picture), crop.getData());
		// The crop result carries the bitmap under "data". Decoding the file again supplies that
		// bitmap.
		shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));
		assertTrue(((ImageView) ask.findViewById(R.id.photo1)).getDrawable() instanceof BitmapDrawable);

		((EditText) ask.findViewById(R.id.cont)).setText("冷车启动时发动机抖动");
		ask.findViewById(R.id.sumbit).performClick();
		// The screen finishes only after the submit succeeds, so waiting on isFinishing waits for
		// the server's reply.
		waitFor("sent", () -> ask.isFinishing());
		assertEquals("您的问题提交成功！", ShadowToast.getTextOfLatestToast());
		JsonArray asks = server.data().getAsJsonArray("asks");
		assertEquals(1, asks.size());
		JsonObject q = asks.get(0).getAsJsonObject();
		assertEquals("冷车启动时发动机抖动", q.get("cont").getAsString());
		assertEquals("13800000001", q.get("phone").getAsString());
		// pics is a comma-joined list: one photo gives exactly one entry.
		assertEquals(1, q.get("pics").getAsString().split(",").length);
		assertTrue(q.get("pics").getAsString().startsWith("assets/up/"));
	}

	@Test
	public void emptyQuestionIsRefused() {
		ActCSQusetion ask = start(ActCSQusetion.class, null);
		ask.findViewById(R.id.sumbit).performClick();
		// idle runs the posted main-thread work so that the toast, if one is made, has been shown
		// before it is read.
		idle();
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		// No entry in asks shows the empty question never reached the server.
		assertEquals(0, server.data().getAsJsonArray("asks").size());
	}

	private static ViewGroup rows(Activity act) {
		return (ViewGroup) act.findViewById(R.id.cont);
	}

	/** Taps symptom i; returns the panel its times and places go into. */
	private static ViewGroup open(ActCSList list, int i) {
		View item = rows(list).getChildAt(i);
		item.findViewById(R.id.btn).performClick();
		// conts is the panel that open's callers wait on until the times arrive.
		return (ViewGroup) item.findViewById(R.id.conts);
	}
}
